/*
 * Turns an item stack into a tracking key and a readable label, so that variants of one base item
 * are told apart. capture tests the stack's components in a fixed order and takes the first case
 * that applies: stored enchantments on an enchanted book, ordinary enchantments, potion contents,
 * a player profile, and otherwise the plain item. Variant details go in square brackets after the
 * base id, and baseItemId cuts them off again. For profiled items the profile is also encoded as
 * JSON icon data, which applyStoredIcon later puts back on a new stack.
 */
package dev.dravimex.storagelogger.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class TrackedItemIdentity {
    private static final Gson GSON = new Gson();
    /**
     * Takes the text of a final parenthesised group at the end of a name, so "Player Head (Alex)"
     * gives "Alex". [^()] skips groups that contain nested parentheses.
     */
    private static final Pattern PROFILE_SUFFIX_PATTERN = Pattern.compile("\\(([^()]+)\\)\\s*$");
    /**
     * The reluctant group takes everything before "'s Head", so "Alex's Head" gives "Alex".
     */
    private static final Pattern POSSESSIVE_HEAD_PATTERN = Pattern.compile("^(.+?)'s Head$");

    private TrackedItemIdentity() {
    }

    /**
     * Because the order decides the key, an enchanted player head gets an ench key and not a
     * profile key. An enchanted book with no stored enchantments falls through to the later
     * checks. Only the profile case sets iconData.
     */
    public static CapturedItem capture(ItemStack stack, String baseItemId) {
        if (stack.getItem() == Items.ENCHANTED_BOOK) {
            ItemEnchantments storedEnchantments = stack.get(DataComponents.STORED_ENCHANTMENTS);
            if (storedEnchantments != null && !storedEnchantments.isEmpty()) {
                return captureEnchantedBook(baseItemId, storedEnchantments);
            }
        }

        ItemEnchantments enchantments = stack.get(DataComponents.ENCHANTMENTS);
        if (enchantments != null && !enchantments.isEmpty()) {
            // Uses getItemName here, while every other case labels the stack with getHoverName.
            return captureEnchantedItem(baseItemId, stack.getItemName().getString(), enchantments);
        }

        PotionContents potionContents = stack.get(DataComponents.POTION_CONTENTS);
        if (hasPotionVariant(potionContents)) {
            return new CapturedItem(buildPotionKey(baseItemId, potionContents), stack.getHoverName().getString());
        }

        ResolvableProfile profile = stack.get(DataComponents.PROFILE);
        if (profile != null) {
            return captureProfiledItem(baseItemId, stack.getHoverName().getString(), profile);
        }

        return new CapturedItem(baseItemId, stack.getHoverName().getString());
    }

    /**
     * "minecraft:diamond_sword[ench=...]" becomes "minecraft:diamond_sword". An id with no '[' is
     * returned as it is.
     */
    public static String baseItemId(String trackedItemId) {
        int variantStart = trackedItemId.indexOf('[');
        return variantStart >= 0 ? trackedItemId.substring(0, variantStart) : trackedItemId;
    }

    private static CapturedItem captureEnchantedBook(String baseItemId, ItemEnchantments storedEnchantments) {
        List<EnchantmentEntry> enchantments = sortedEnchantments(storedEnchantments);
        String enchantmentKey = enchantmentKey(enchantments);
        String enchantmentLabel = enchantmentLabel(enchantments);
        // The "stored=" prefix keeps book keys apart from "ench=" keys, so the "[ench=" test in
        // applyStoredIcon never matches a book.
        String key = baseItemId + "[stored=" + enchantmentKey + "]";
        String displayName = "Enchanted Book (" + enchantmentLabel + ")";
        return new CapturedItem(key, displayName);
    }

    private static CapturedItem captureEnchantedItem(String baseItemId, String baseDisplayName, ItemEnchantments enchantments) {
        List<EnchantmentEntry> sortedEnchantments = sortedEnchantments(enchantments);
        String enchantmentKey = enchantmentKey(sortedEnchantments);
        String enchantmentLabel = enchantmentLabel(sortedEnchantments);
        return new CapturedItem(
                baseItemId + "[ench=" + enchantmentKey + "]",
                baseDisplayName + " (" + enchantmentLabel + ")"
        );
    }

    /**
     * A potion component whose potion, colour and custom effects are all empty counts as no
     * variant, so the stack is keyed as the plain item.
     */
    private static boolean hasPotionVariant(PotionContents potionContents) {
        return potionContents != null
                && (
                potionContents.potion().isPresent()
                        || potionContents.customColor().isPresent()
                        || !potionContents.customEffects().isEmpty()
        );
    }

    /**
     * Parts keep a fixed order of potion, colour, effects. With a potion and colour 0xFF0000 the
     * key is base + "[potion=<id>,color=ff0000]". A colour with the top bit set prints as eight
     * hex digits. Effects are sorted so the order of custom effects does not change the key.
     */
    private static String buildPotionKey(String baseItemId, PotionContents potionContents) {
        List<String> parts = new ArrayList<>();
        potionContents.potion().ifPresent(potion -> parts.add("potion=" + registryId(potion)));
        potionContents.customColor().ifPresent(color -> parts.add("color=" + Integer.toHexString(color)));
        List<String> effects = potionContents.customEffects().stream()
                .map(TrackedItemIdentity::effectKey)
                .sorted()
                .toList();
        if (!effects.isEmpty()) {
            parts.add("effects=" + String.join("+", effects));
        }
        return baseItemId + "[" + String.join(",", parts) + "]";
    }

    /**
     * A blank or absent profile name keeps the base display name unchanged.
     */
    static CapturedItem captureProfiledItem(String baseItemId, String baseDisplayName, ResolvableProfile profile) {
        String displayName = profile.name()
                .filter(name -> !name.isBlank())
                .map(name -> appendProfileName(baseDisplayName, name))
                .orElse(baseDisplayName);
        // The key uses a hash of the whole profile and not just the name, so heads with the same
        // name but different properties or skin patches stay apart.
        return new CapturedItem(baseItemId + "[profile=" + profileFingerprint(profile) + "]", displayName, serializeProfileIcon(profile));
    }

    /**
     * The profile decoded from iconData wins. The name-based fallback runs only when iconData is
     * null, blank or cannot be parsed.
     */
    public static void applyStoredIcon(ItemStack stack, String itemId, String displayName, String iconData) {
        ResolvableProfile profile = deserializeProfileIcon(iconData);
        if (profile != null) {
            stack.set(DataComponents.PROFILE, profile);
            return;
        }

        // Older entries only kept the display name, so try to recover the head owner from it; an
        // enchanted head's name holds its enchantments, not its owner
        if ("minecraft:player_head".equals(baseItemId(itemId)) && !itemId.contains("[ench=")) {
            String legacyName = inferLegacyHeadName(displayName);
            if (legacyName != null) {
                stack.set(DataComponents.PROFILE, ResolvableProfile.createUnresolved(legacyName));
            }
        }
    }

    /**
     * Sorting by registry id and then level makes the key independent of the component's iteration
     * order. Sharpness 5 with unbreaking 3 always gives
     * "minecraft:sharpness@5+minecraft:unbreaking@3".
     */
    private static List<EnchantmentEntry> sortedEnchantments(ItemEnchantments enchantments) {
        return enchantments.entrySet().stream()
                .map(entry -> new EnchantmentEntry(entry.getKey(), entry.getIntValue()))
                .sorted(Comparator.comparing((EnchantmentEntry entry) -> registryId(entry.enchantment()))
                        .thenComparingInt(EnchantmentEntry::level))
                .toList();
    }

    /**
     * An empty list gives "", but both callers reach this only with a non-empty component.
     */
    private static String enchantmentKey(List<EnchantmentEntry> enchantments) {
        return enchantments.stream()
                .map(entry -> registryId(entry.enchantment()) + "@" + entry.level())
                .reduce((left, right) -> left + "+" + right)
                .orElse("");
    }

    private static String enchantmentLabel(List<EnchantmentEntry> enchantments) {
        return enchantments.stream()
                .map(entry -> Enchantment.getFullname(entry.enchantment(), entry.level()).getString())
                .reduce((left, right) -> left + ", " + right)
                .orElse("");
    }

    private static String effectKey(MobEffectInstance effect) {
        return registryId(effect.getEffect())
                + "@" + effect.getAmplifier()
                + "@" + effect.getDuration()
                + "@" + bool(effect.isAmbient())
                + "@" + bool(effect.isVisible())
                + "@" + bool(effect.showIcon());
    }

    /**
     * A holder with no registry key falls back to its registered name, so this still returns a
     * string.
     */
    private static String registryId(Holder<?> holder) {
        return holder.unwrapKey()
                .map(key -> key.identifier().toString())
                .orElse(holder.getRegisteredName());
    }

    private static int bool(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * The match ignores case. "Alex's Head" with profile "alex" is kept unchanged, while "Player
     * Head" with "Alex" becomes "Player Head (Alex)". PROFILE_SUFFIX_PATTERN can read that form
     * back.
     */
    private static String appendProfileName(String displayName, String profileName) {
        String lowerDisplayName = displayName.toLowerCase(Locale.ROOT);
        String lowerProfileName = profileName.toLowerCase(Locale.ROOT);
        if (lowerDisplayName.contains(lowerProfileName)) {
            return displayName;
        }
        return displayName + " (" + profileName + ")";
    }

    /**
     * The first 12 bytes of the SHA-256 hash give a 24-character hex id. Java platforms must
     * provide SHA-256, so the checked exception is only rethrown unchecked.
     */
    private static String profileFingerprint(ResolvableProfile profile) {
        String descriptor = profileDescriptor(profile);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(descriptor.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hash, 0, 12);
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("Missing SHA-256 digest", exception);
        }
    }

    /**
     * Parts are joined with "|". Properties, including their signatures, are sorted so the
     * multimap's order cannot change the hash. "empty" stands in when the profile has nothing to
     * describe.
     */
    private static String profileDescriptor(ResolvableProfile profile) {
        GameProfile partialProfile = profile.partialProfile();
        List<String> parts = new ArrayList<>();
        if (partialProfile.id() != null) {
            parts.add("id=" + partialProfile.id());
        }
        if (partialProfile.name() != null && !partialProfile.name().isBlank()) {
            parts.add("name=" + partialProfile.name());
        }
        List<String> properties = partialProfile.properties().entries().stream()
                .map(entry -> propertyDescriptor(entry.getKey(), entry.getValue()))
                .sorted()
                .toList();
        if (!properties.isEmpty()) {
            parts.add("props=" + String.join("+", properties));
        }

        // The resolved name is added only when it differs from the partial profile's name, so the
        // same name is not counted twice.
        Optional<String> resolvedName = profile.name().filter(name -> !name.isBlank())
                .filter(name -> !name.equals(partialProfile.name()));
        resolvedName.ifPresent(name -> parts.add("resolved=" + name));

        // Only a non-default skin patch goes into the descriptor, through its string form.
        if (!PlayerSkin.Patch.EMPTY.equals(profile.skinPatch())) {
            parts.add("patch=" + profile.skinPatch());
        }

        if (parts.isEmpty()) {
            return "empty";
        }
        return String.join("|", parts);
    }

    private static String propertyDescriptor(String key, Property property) {
        return key + "=" + property.value() + "#" + nullToEmpty(property.signature());
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * If encoding fails or throws, the result is null, and the item is stored with no icon, like a
     * non-profiled item.
     */
    private static String serializeProfileIcon(ResolvableProfile profile) {
        try {
            JsonElement encoded = ResolvableProfile.CODEC.encodeStart(JsonOps.INSTANCE, profile).result().orElse(null);
            return encoded == null ? null : GSON.toJson(encoded);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Malformed or undecodable JSON returns null instead of throwing, which sends applyStoredIcon
     * to its name-based fallback.
     */
    private static ResolvableProfile deserializeProfileIcon(String iconData) {
        if (iconData == null || iconData.isBlank()) {
            return null;
        }

        try {
            return ResolvableProfile.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(iconData)).result().orElse(null);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * The suffix form is checked first, so "Alex's Head (Steve)" gives "Steve".
     */
    private static String inferLegacyHeadName(String displayName) {
        if (displayName == null || displayName.isBlank()) {
            return null;
        }

        Matcher suffixMatcher = PROFILE_SUFFIX_PATTERN.matcher(displayName);
        if (suffixMatcher.find()) {
            return suffixMatcher.group(1).trim();
        }

        Matcher possessiveMatcher = POSSESSIVE_HEAD_PATTERN.matcher(displayName);
        if (possessiveMatcher.matches()) {
            return possessiveMatcher.group(1).trim();
        }

        return null;
    }

    /**
     * Pairs each holder with its level so the list can be sorted and formatted in one pass.
     */
    private record EnchantmentEntry(Holder<Enchantment> enchantment, int level) {
    }

    public record CapturedItem(String itemId, String displayName, String iconData) {
        /**
         * Used by every case except the profile case, which leaves iconData null.
         */
        public CapturedItem(String itemId, String displayName) {
            this(itemId, displayName, null);
        }
    }
}
