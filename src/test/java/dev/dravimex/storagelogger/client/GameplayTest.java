/*
 * Each test plays one feature through in a new world. It places and fills chests with typed
 * commands and presses buttons by their labels. It then checks the rendered text, the labels, the
 * last action-bar or chat message, or how many marker elements renderLevel returns.
 */
package dev.dravimex.storagelogger.client;

import static dev.dravimex.storagelogger.client.Game.MC;
import static dev.dravimex.storagelogger.client.Game.labels;
import static dev.dravimex.storagelogger.client.Game.lastMessage;
import static dev.dravimex.storagelogger.client.Game.press;
import static dev.dravimex.storagelogger.client.Game.run;
import static dev.dravimex.storagelogger.client.Game.text;
import static dev.dravimex.storagelogger.client.Game.trackedChest;
import static dev.dravimex.storagelogger.client.Game.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What the player does with the mod, one test each, driven as the player drives it. */
class GameplayTest {
    private String world;

    @BeforeEach
    void joinNewWorld() {
        world = Game.newWorld();
    }

    @Test
    void startAppendsTheSearchKeyOnce() {
        run("tick 3");
        // After a few ticks the search key must be listed exactly once among the options' key
        // mappings.
        assertEquals(1, Arrays.stream(MC.options.keyMappings).filter(key -> key.getName().equals("key.storagelogger.open_search")).count());
    }

    @Test
    void sidebarSummarisesTheClickedContainerAndSurvivesAResize() {
        run("place 0 64 0 chest", "put 0 64 0 0 diamond 12", "put 0 64 0 1 iron_ingot 30", "put 0 64 0 2 bread 2", "use 0 64 0");
        // 12 diamonds, 30 iron ingots and 2 bread make 44 items in 3 slots; Bread, the smallest
        // count, is not listed.
        assertTrue(text().containsAll(List.of("Storage Tracker", "44 items / 3 slots", "Iron Ingot", "Diamond")));
        assertFalse(text().contains("Bread"));
        assertTrue(labels().containsAll(List.of("Track", "See all", "Area: Other", "Mark location")));

        press("Track");
        // After a resize the sidebar is rebuilt rather than added twice, and it keeps the tracked
        // state.
        run("resize 1000 700");
        assertEquals(1, Collections.frequency(labels(), "See all"));
        assertTrue(labels().contains("Untrack"));
    }

    @Test
    void trackSavesAndUntrackRemoves() {
        run("place 0 64 0 chest", "put 0 64 0 0 diamond 12", "use 0 64 0");
        press("Track");
        assertEquals("[action bar] Container tracked.", lastMessage());
        press("Area: Other");
        // Choosing the current area saves again; with nothing changed the snapshot hash matches,
        // so the message is Container unchanged.
        press("> Other");
        assertEquals("[action bar] Container unchanged.", lastMessage());
        // A new stack in slot 1 changes the hash, so the same pick now reports Container updated.
        run("put 0 64 0 1 bread 3");
        press("Area: Other");
        press("> Other");
        assertEquals("[action bar] Container updated.", lastMessage());
        press("Untrack");
        assertEquals("[action bar] Container untracked.", lastMessage());

        run("key escape", "key o");
        // After untracking, the search opened with o finds nothing.
        assertTrue(text().contains("No items found."));
    }

    @Test
    void trackedContainerIsSavedSilentlyWhenItsScreenCloses() {
        run("place 0 64 0 chest", "put 0 64 0 0 diamond 12", "use 0 64 0");
        press("Track");
        run("put 0 64 0 1 diamond 8");
        // The 8 diamonds added after tracking are not stored yet, so See all still shows 12.
        press("See all");
        assertTrue(text().contains("12"));
        // Closing the chest saves it again, so the search shows 20, yet the tracked message is
        // still the only one shown.
        run("key escape", "key escape", "key o");
        assertTrue(text().contains("20"));
        assertEquals(1, MC.gui.messages().size());
    }

    @Test
    void areasArePickedAndCreatedFromTheSidebar() {
        run("place 0 64 0 chest", "put 0 64 0 0 diamond 12", "use 0 64 0");
        press("Area: Other");
        assertTrue(labels().contains("> Other"));
        press("Area");
        // Typing a new name and pressing Enter creates the area Mine, tracks the container in it
        // and lists Mine beside Other.
        run("type Mine", "key enter", "tick 2");
        assertEquals("[action bar] Container tracked.", lastMessage());
        assertTrue(labels().containsAll(List.of("Area: Mine", "> Mine", "Other")));

        int shown = MC.gui.messages().size();
        // Enter on an empty box adds no message.
        run("key enter", "tick 2");
        assertEquals(shown, MC.gui.messages().size());
        run("type All", "key enter", "tick 2");
        // All is refused, and the error goes to chat.
        assertTrue(lastMessage().startsWith("[chat] Storage Logger error") && lastMessage().contains("'All' is reserved"), lastMessage());

        // One escape only closes the area list and leaves the chest screen open.
        run("key escape");
        assertInstanceOf(ContainerScreen.class, MC.gui.screen());
        assertFalse(labels().contains("> Mine"));
    }

    @Test
    void sidebarSearchOpensTheSearchScreenOverTheContainer() {
        trackedChest(0, 0, "diamond 12");
        run("use 0 64 0");
        Screen container = MC.gui.screen();
        press("Search items");
        // With the box focused, e neither adds a letter nor closes the chest, and Enter opens the
        // search screen with the query diam.
        run("type diam", "key e", "key enter", "tick 2");
        assertInstanceOf(StorageSearchScreen.class, MC.gui.screen());
        assertEquals("diam", ((EditBox) widget("Search items")).getValue());
        assertTrue(text().contains("Diamond"));

        run("key escape");
        // Escape from the search returns to the very same container screen.
        assertSame(container, MC.gui.screen());
        press("Search items");
        run("key escape");
        assertNull(MC.gui.screen());
    }

    @Test
    void markersAreDrawnListedAndCleared() {
        trackedChest(0, 0, "diamond 12");
        run("use 0 64 0");
        press("Mark location");
        assertEquals("[action bar] Location marked.", lastMessage());
        run("key escape");
        // A marked chest gives two rendered elements in its own dimension and none in another.
        assertEquals(2, MC.renderLevel().size());
        run("dimension minecraft:the_nether");
        assertEquals(0, MC.renderLevel().size());
        run("dimension minecraft:overworld");

        run("key o");
        assertTrue(text().contains("Marked"));
        // Fixed click points hit rows laid out for the 1280x720 window that newWorld sets.
        run("click 400 142");
        assertTrue(text().contains("CONTAINER SNAPSHOT"));
        press("Unmark");
        assertEquals(0, MC.renderLevel().size());
        press("Mark");
        run("key escape", "key o", "click 600 142");
        assertEquals(0, MC.renderLevel().size());

        run("key escape", "use 0 64 0");
        press("Mark location");
        run("key escape", "use 0 64 0");
        // Opening the marked chest again leaves no marker drawn.
        assertEquals(0, MC.renderLevel().size());
    }

    @Test
    void searchKeyOpensTheSearchScreenOnlyInAWorld() {
        run("disconnect", "key o");
        assertEquals("[action bar] Storage Logger: join a world or server first.", lastMessage());
        assertNull(MC.gui.screen());
        run("join world " + world, "key o");
        assertInstanceOf(StorageSearchScreen.class, MC.gui.screen());
    }

    @Test
    void searchFindsItemsTheirLocationsNewestFirstAndSnapshots() {
        trackedChest(0, 0, "diamond 3", "shulker_box contains=diamond*5");
        trackedChest(3, 0, "diamond 7");
        run("key o", "type dia", "tick 2");
        // The row sums 3 loose diamonds, 5 inside the shulker box and 7 in the second chest: 15.
        assertEquals(List.of("Diamond", "15"), text().subList(text().indexOf("Diamond"), text().indexOf("Diamond") + 2));
        assertFalse(text().contains("Shulker Box"));

        run("click 30 125", "tick 2");
        // Newest first: the chest at x 3, tracked last, is listed above the one at x 0.
        assertTrue(text().indexOf("Chest @ 3,64,0") < text().indexOf("Chest @ 0,64,0"));
        run("click 400 147", "tick 2");
        // The snapshot splits the diamonds as 3 top-level plus 5 nested.
        assertTrue(text().containsAll(List.of("CONTAINER SNAPSHOT", "Chest", "Other | 0,64,0", "3 + 5", "Shulker Box")));
        press("Back");
        assertTrue(text().contains("LOCATIONS"));
    }

    @Test
    void areasAreCreatedAndDeletedInTheSearchScreen() {
        trackedChest(0, 0, "diamond 12");
        run("key o");
        assertFalse(widget("Delete Area").active);
        press("New area");
        run("type Vault", "key enter", "tick 2");
        assertTrue(labels().contains("Area: Vault"));

        run("key escape", "use 0 64 0");
        press("Area: Other");
        press("Vault");
        run("key escape", "key o");
        press("Area: All");
        press("Area: Other");
        assertTrue(text().contains("Diamond"));
        // Deleting an area moves its containers to Other, so the diamond is still listed under
        // Area: Other.
        press("Delete Area");
        run("tick 2");
        assertTrue(labels().contains("Area: Other"));
        assertTrue(text().contains("Diamond"));
    }

    @Test
    void untrackFromTheSnapshotRefreshesTheSearch() {
        trackedChest(0, 0, "diamond 12");
        // The first click picks the diamond row and the second its only location, which opens the
        // snapshot with its Untrack button.
        run("key o", "click 30 125", "click 400 125");
        press("Untrack");
        run("tick 2");
        // Untracking from the snapshot reloads the search, which now finds nothing.
        assertTrue(text().contains("No items found."));
    }

    @Test
    void eachScopeHasItsOwnDatabaseThatSurvivesRejoining() throws Exception {
        trackedChest(0, 0, "diamond 12");
        run("disconnect", "join world " + world, "key o");
        assertTrue(text().contains("Diamond"));
        // A server is another scope with its own database, so the world's diamond is not found
        // there, while rejoining the world found it again.
        run("key escape", "join server localhost", "key o");
        assertTrue(text().contains("No items found."));
        try (Stream<java.nio.file.Path> files = Files.list(FabricLoader.getInstance().getConfigDir().resolve("storage-logger"))) {
            // At least two .mv.db files, one for each scope joined, sit in the storage-logger
            // config folder.
            assertTrue(files.filter(file -> file.toString().endsWith(".mv.db")).count() >= 2);
        }
    }

    @Test
    void itemVariantsGetTheirOwnNames() {
        trackedChest(0, 0, "potion potion=swiftness", "player_head head=Alex", "enchanted_book stored=sharpness:5", "diamond_sword ench=unbreaking:3,sharpness:5");
        run("key o");
        // Names follow the item's components, and a long name is cut off with three dots.
        assertTrue(text().containsAll(List.of("Potion of Swiftness", "Alex's Head", "Enchanted Book (Sharpness V)", "Diamond Sword (Sharpness V, Unbreakin...")), () -> text().toString());
    }
}
