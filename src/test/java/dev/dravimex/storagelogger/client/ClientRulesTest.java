/*
 * Each test starts in a fresh world and drives the game with typed commands. Most tests check
 * whether the current screen's visible labels include the sidebar's Track button; the head-icon
 * test instead calls TrackedItemIdentity.capture and SearchScreenViewModel.resolveIcon directly.
 */
package dev.dravimex.storagelogger.client;

import static dev.dravimex.storagelogger.client.Game.MC;
import static dev.dravimex.storagelogger.client.Game.labels;
import static dev.dravimex.storagelogger.client.Game.press;
import static dev.dravimex.storagelogger.client.Game.run;
import static dev.dravimex.storagelogger.client.Game.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Which screens get a sidebar, where the area panel opens, and how head icons are restored. */
class ClientRulesTest {
    @BeforeEach
    void joinNewWorld() {
        Game.newWorld();
    }

    @Test
    void onlyAFreshClickInThisDimensionBindsAScreen() {
        // A chest under a block does not open, so the click waits for the next container screen.
        run("place 0 64 0 chest", "place 0 65 0 stone", "use 0 64 0", "key e");
        assertTrue(labels().contains("Track"));
        // A click that is too old no longer binds: after a 4.2-second wait the inventory gets no
        // sidebar, and none appears after a dimension change either.
        run("key escape", "use 0 64 0", "wait 4.2", "key e");
        assertFalse(labels().contains("Track"));
        run("key escape", "use 0 64 0", "dimension minecraft:the_nether", "key e");
        assertFalse(labels().contains("Track"));

        // A click made at time 0 is still fresh at 4000 and expired at 4001, so the limit is
        // inclusive.
        assertFalse(new PendingContainerInteraction(null, "", "", 0).isExpired(4_000));
        assertTrue(new PendingContainerInteraction(null, "", "", 0).isExpired(4_001));
    }

    @Test
    void aBeaconGetsNoSidebar() {
        run("place 0 64 0 beacon", "use 0 64 0");
        // The title check proves the beacon screen really opened, so the missing Track label means
        // no sidebar rather than no screen.
        assertEquals("Beacon", MC.gui.screen().getTitle().getString());
        assertFalse(labels().contains("Track"));
    }

    @Test
    void areaPanelOpensOnTheOtherSideWhenItDoesNotFit() {
        run("place 0 64 0 chest", "use 0 64 0");
        press("Area: Other");
        // The sidebar's left edge is taken as 8 pixels left of See all. At 1280x720 the area list
        // opens to its left; at 1920x1080 it opens to the right of See all.
        int sidebarLeft = widget("See all").getX() - 8;
        assertTrue(widget("> Other").getX() < sidebarLeft);
        run("resize 1920 1080");
        press("Area: Other");
        assertTrue(widget("> Other").getX() > widget("See all").getX());
    }

    @Test
    void headIconIsRestoredFromStoredDataOrItsLegacyName() {
        ItemStack head = new ItemStack(Items.PLAYER_HEAD);
        head.set(DataComponents.PROFILE, ResolvableProfile.createUnresolved("Alex"));
        var captured = dev.dravimex.storagelogger.util.TrackedItemIdentity.capture(head, "minecraft:player_head");
        SearchScreenViewModel viewModel = new SearchScreenViewModel(MC, null);

        // Stored icon data wins over the display name: the profile name is Alex although the name
        // passed is Skull.
        ItemStack restored = viewModel.resolveIcon(captured.itemId(), "Skull", captured.iconData());
        assertEquals(List.of("Alex"), restored.get(DataComponents.PROFILE).name().stream().toList());
        // Without readable icon data the owner comes from the name, as in "Player Head (Steve)" or
        // "Notch's Head", even when the id carries a bracketed suffix.
        ItemStack legacy = viewModel.resolveIcon("minecraft:player_head", "Player Head (Steve)", "not json");
        assertEquals("Steve", legacy.get(DataComponents.PROFILE).name().orElseThrow());
        assertEquals("Notch", viewModel.resolveIcon("minecraft:player_head[x]", "Notch's Head", null).get(DataComponents.PROFILE).name().orElseThrow());
        // A diamond gets no profile despite the parentheses in its name, and an unknown id is
        // drawn as a barrier.
        assertEquals(null, viewModel.resolveIcon("minecraft:diamond", "Diamond (Bob)", null).get(DataComponents.PROFILE));
        assertEquals(Items.BARRIER, viewModel.resolveIcon("minecraft:no_such_item", "Gone", null).getItem());
    }
}
