/*
 * Checks SearchTokenizer.fuzzyScore over text from normalize(name, id): a lower score ranks first,
 * -1 means no match, and every query word must match the name or the id.
 */
package dev.dravimex.storagelogger.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SearchTokenizerTest {
    private static int score(String query, String name, String id) {
        return SearchTokenizer.fuzzyScore(query, SearchTokenizer.normalize(name, id));
    }

    @Test
    void betterMatchesRankFirstAndNonMatchesAreLeftOut() {
        int exact = score("Sand", "Sand", "minecraft:sand");
        int prefix = score("sand", "Sandstone", "minecraft:sandstone");
        int substring = score("sand", "Quicksand", "mod:quicksand");
        int loose = score("sand", "Smooth Andesite", "minecraft:smooth_andesite");
        // Expected order is exact, then prefix, then substring, then letters spread across words.
        assertTrue(exact >= 0 && exact < prefix && prefix < substring && substring < loose, exact + " " + prefix + " " + substring + " " + loose);
        assertEquals(-1, score("sand", "Oak Log", "minecraft:oak_log"));
    }

    @Test
    void everyQueryWordMustMatchNameOrId() {
        assertTrue(score("diamond sw", "Diamond Sword", "minecraft:diamond_sword") >= 0);
        // A full namespaced id also works as the query.
        assertTrue(score("minecraft:diamond_sword", "Diamond Sword", "minecraft:diamond_sword") >= 0);
        assertEquals(-1, score("diamond axe", "Diamond Sword", "minecraft:diamond_sword"));
    }
}
