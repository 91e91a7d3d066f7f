package dev.dravimex.storagelogger.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Turns item names and ids into lower-case words and scores a query against them.
 */
public final class SearchTokenizer {
    private static final int EXACT_WORD = 0;
    private static final int WORD_PREFIX = 100;
    private static final int SUBSTRING = 200;
    private static final int LOOSE = 300;
    private static final int MAX_PENALTY = 99;

    private SearchTokenizer() {
    }

    /**
     * The words of the name, then those of the id, each once and split at anything that is not a
     * letter or digit: "Diamond Sword" and "minecraft:diamond_sword" give
     * "diamond sword minecraft".
     */
    public static String normalize(String displayName, String itemId) {
        LinkedHashSet<String> words = new LinkedHashSet<>();
        words.addAll(tokens(displayName));
        words.addAll(tokens(itemId));
        return String.join(" ", words);
    }

    /**
     * -1 when a query word matches nothing, else the sum over the query words of their best match,
     * lower being better: a whole word scores 0, a word prefix 100, a substring of a word 200, and
     * the letters found in order anywhere 300. Within the last three, fewer extra characters
     * score better. A query without words matches everything with 0.
     */
    public static int fuzzyScore(String query, String normalized) {
        List<String> queryWords = tokens(query);
        if (queryWords.isEmpty()) {
            return 0;
        }
        List<String> words = tokens(normalized);
        String joined = String.join(" ", words);
        int total = 0;
        for (String queryWord : queryWords) {
            int best = -1;
            for (String word : words) {
                int score = wordScore(queryWord, word);
                if (score >= 0 && (best < 0 || score < best)) {
                    best = score;
                }
            }
            if (best < 0) {
                best = looseScore(queryWord, joined);
            }
            if (best < 0) {
                return -1;
            }
            total += best;
        }
        return total;
    }

    private static int wordScore(String queryWord, String word) {
        if (word.equals(queryWord)) {
            return EXACT_WORD;
        }
        int extra = Math.min(MAX_PENALTY, word.length() - queryWord.length());
        if (word.startsWith(queryWord)) {
            return WORD_PREFIX + extra;
        }
        if (word.contains(queryWord)) {
            return SUBSTRING + extra;
        }
        return -1;
    }

    /**
     * Finds the query letters in order, each as early as possible, and counts the characters
     * skipped between the first and the last one.
     */
    private static int looseScore(String queryWord, String text) {
        int start = -1;
        int position = 0;
        for (int index = 0; index < queryWord.length(); index++) {
            int found = text.indexOf(queryWord.charAt(index), position);
            if (found < 0) {
                return -1;
            }
            if (start < 0) {
                start = found;
            }
            position = found + 1;
        }
        int skipped = position - start - queryWord.length();
        return LOOSE + Math.min(MAX_PENALTY, skipped);
    }

    private static List<String> tokens(String text) {
        if (text == null || text.isBlank()) {
            return List.of();
        }
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
                .filter(word -> !word.isEmpty())
                .toList();
    }
}
