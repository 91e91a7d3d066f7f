/*
 * Builds a length-prefixed text from a snapshot's fields and hashes it with SHA-256. It returns a
 * copy of the snapshot that carries the 64-character hex digest, which the repository compares to
 * tell an unchanged save from an update.
 */
package dev.dravimex.storagelogger.util;

import dev.dravimex.storagelogger.model.ContainerSlotEntry;
import dev.dravimex.storagelogger.model.ContainerSnapshot;
import dev.dravimex.storagelogger.model.NestedItemEntry;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class SnapshotHasher {
    private SnapshotHasher() {
    }

    /**
     * The hash covers the key, slot count, name, area, every slot and every nested item, but not
     * the capture time, so saving the same contents again gives the same hash.
     */
    public static ContainerSnapshot withHash(ContainerSnapshot snapshot) {
        StringBuilder text = new StringBuilder();
        field(text, snapshot.key().id());
        field(text, String.valueOf(snapshot.slotCount()));
        field(text, snapshot.customName());
        field(text, snapshot.category());
        // The section markers keep slot fields and nested fields apart. No field text can look
        // like a marker, because each field starts with a digit or '-'.
        text.append("slots\n");
        // Slots are hashed in list order, so the same contents listed in another order give a
        // different hash.
        for (ContainerSlotEntry slot : snapshot.occupiedSlots()) {
            field(text, String.valueOf(slot.slotIndex()));
            field(text, slot.itemId());
            field(text, slot.displayName());
            field(text, String.valueOf(slot.count()));
            field(text, slot.iconData());
        }
        text.append("nested\n");
        for (NestedItemEntry nested : snapshot.nestedContents()) {
            field(text, String.valueOf(nested.parentSlotIndex()));
            field(text, String.valueOf(nested.nestedSlotIndex()));
            field(text, nested.itemId());
            field(text, nested.displayName());
            field(text, String.valueOf(nested.count()));
            field(text, nested.iconData());
        }

        return new ContainerSnapshot(
                snapshot.key(),
                snapshot.customName(),
                snapshot.category(),
                snapshot.capturedAt(),
                snapshot.slotCount(),
                snapshot.occupiedSlots(),
                snapshot.nestedContents(),
                sha256(text.toString())
        );
    }

    /**
     * Each value is written with its length, and null as "-", so no two different field lists
     * give the same text.
     */
    private static void field(StringBuilder text, String value) {
        if (value == null) {
            text.append("-;");
            return;
        }
        // For example "Diamond" becomes "7:Diamond;" and an empty string becomes "0:;", which
        // stays distinct from the "-;" written for null.
        text.append(value.length()).append(':').append(value).append(';');
    }

    private static String sha256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // With no range given, formatHex writes all 32 digest bytes as 64 lowercase hex
            // digits.
            return HexFormat.of().formatHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("Missing SHA-256 digest", exception);
        }
    }
}
