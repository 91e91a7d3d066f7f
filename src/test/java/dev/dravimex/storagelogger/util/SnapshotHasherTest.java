/*
 * Checks that SnapshotHasher.withHash fills snapshotHash from the area and the contents, down to a
 * nested entry's icon, but not from the capture time.
 */
package dev.dravimex.storagelogger.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import dev.dravimex.storagelogger.model.ContainerSlotEntry;
import dev.dravimex.storagelogger.model.ContainerSnapshot;
import dev.dravimex.storagelogger.model.NestedItemEntry;
import dev.dravimex.storagelogger.model.TrackedContainerKey;

import java.util.List;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class SnapshotHasherTest {
    private static final TrackedContainerKey KEY = TrackedContainerKey.canonical("s", "minecraft:overworld", new BlockPos(1, 2, 3), null, "barrel");

    /**
     * Builds one barrel snapshot with a diamond slot and a nested head, varying only the fields
     * under test.
     */
    private static String hash(String category, long capturedAt, long diamonds, String nestedIcon) {
        return SnapshotHasher.withHash(new ContainerSnapshot(KEY, "Barrel", category, capturedAt, 27,
                List.of(new ContainerSlotEntry(0, "minecraft:diamond", "Diamond", diamonds, null)),
                List.of(new NestedItemEntry(1, 0, "minecraft:player_head[profile=ab]", "Head", 1, nestedIcon)),
                "")).snapshotHash();
    }

    @Test
    void hashFollowsContentsAndAreaButNotCaptureTime() {
        String base = hash("Mine", 1_000L, 5, "{}");
        // The hash is a 64-character string.
        assertEquals(64, base.length());
        // Only the capture time differs here, so the hash matches.
        assertEquals(base, hash("Mine", 9_000L, 5, "{}"));
        assertNotEquals(base, hash("Farm", 1_000L, 5, "{}"));
        assertNotEquals(base, hash("Mine", 1_000L, 6, "{}"));
        // A null nested icon in place of {} changes the hash.
        assertNotEquals(base, hash("Mine", 1_000L, 5, null));
    }
}
