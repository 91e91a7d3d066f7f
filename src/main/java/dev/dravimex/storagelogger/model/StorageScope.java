package dev.dravimex.storagelogger.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;

/**
 * A world directory or server address, seen by one player. Each scope has its own database file.
 */
public record StorageScope(StorageScopeType type, String location, String playerUuid) {
    private static final int READABLE_PART_LENGTH = 48;

    /**
     * The location goes last: the type and the UUID hold no '|', so two different scopes never
     * give the same id, whatever characters the location holds.
     */
    public String id() {
        return this.type.name().toLowerCase(Locale.ROOT) + "|" + this.playerUuid + "|" + this.location;
    }

    /**
     * Only [a-z0-9._-]: the type, the tail of the sanitized location (the world folder or server
     * name) and the first 16 hex digits of the SHA-256 of id(), which keeps scopes whose readable
     * parts collide apart. A world at "/saves/New World" gives
     * "singleplayer-saves_new_world-" followed by the 16 hex digits.
     */
    public String storageFileStem() {
        String readable = this.location == null ? "" : this.location.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9._-]+", "_")
                .replaceAll("^[_.]+|_+$", "");
        if (readable.length() > READABLE_PART_LENGTH) {
            readable = readable.substring(readable.length() - READABLE_PART_LENGTH);
        }
        String prefix = this.type.name().toLowerCase(Locale.ROOT) + "-";
        return prefix + (readable.isEmpty() ? "" : readable + "-") + shortHash(this.id());
    }

    private static String shortHash(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(value.getBytes(StandardCharsets.UTF_8)), 0, 8);
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("Missing SHA-256 digest", exception);
        }
    }
}
