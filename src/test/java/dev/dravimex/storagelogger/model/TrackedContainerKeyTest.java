/*
 * Checks that TrackedContainerKey.canonical turns either half of a double chest into one key and
 * id, while a single chest at the same block or the same pair in another dimension gets another
 * id, and that encode and decode round-trip a position.
 */
package dev.dravimex.storagelogger.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class TrackedContainerKeyTest {
    @Test
    void bothHalvesOfADoubleChestGiveOneKey() {
        BlockPos west = new BlockPos(-3, 64, 10);
        BlockPos east = new BlockPos(-2, 64, 10);
        TrackedContainerKey fromWest = TrackedContainerKey.canonical("s", "minecraft:overworld", west, east, "chest");
        TrackedContainerKey fromEast = TrackedContainerKey.canonical("s", "minecraft:overworld", east, west, "chest");

        assertEquals(fromWest, fromEast);
        assertEquals(fromWest.id(), fromEast.id());
        // The display position is the half with the smaller x, here -3, whichever half was passed
        // first.
        assertEquals(west, fromEast.displayPos());
        // A single chest at the same block, or the same block in another dimension, is another container.
        assertNotEquals(fromWest.id(), TrackedContainerKey.canonical("s", "minecraft:overworld", west, null, "chest").id());
        assertNotEquals(fromWest.id(), TrackedContainerKey.canonical("s", "minecraft:the_nether", west, east, "chest").id());
    }

    @Test
    void encodeAndDecodeRoundTrip() {
        // Negative x and y with large magnitudes check that packing keeps both sign and range.
        BlockPos pos = new BlockPos(-30000000, -64, 29999999);
        assertEquals(pos, TrackedContainerKey.decode(TrackedContainerKey.encode(pos)));
    }
}
