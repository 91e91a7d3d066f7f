/*
 * Drives TrackedItemIdentity.capture with real registry items to check how enchantments, potion
 * contents and player profiles shape the item key, display name and icon data, and
 * NestedContentExtractor.extract to check which inner stacks become entries and under which slot
 * numbers.
 */
package dev.dravimex.storagelogger.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.dravimex.storagelogger.model.NestedItemEntry;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.junit.jupiter.api.Test;

/** Item variants get their own keys and names; shulker box and bundle contents are nested entries. */
class ItemIdentityTest {
    /**
     * Levels come from id length: id.length() % 3 + 1 gives sharpness (9) level 1, and unbreaking
     * (10) and mending (7) level 2, matching the expected strings.
     */
    private static ItemEnchantments enchantments(String... ids) {
        ItemEnchantments enchantments = new ItemEnchantments();
        for (String id : ids) {
            enchantments.set(BuiltInRegistries.ENCHANTMENT.wrapAsHolder(BuiltInRegistries.ENCHANTMENT.getValue(Identifier.tryParse(id))), id.length() % 3 + 1);
        }
        return enchantments;
    }

    /**
     * The item's registry key, such as minecraft:diamond_sword, is the base id that capture
     * extends.
     */
    private static TrackedItemIdentity.CapturedItem capture(ItemStack stack) {
        return TrackedItemIdentity.capture(stack, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    @Test
    void variantsAreKeyedAndNamed() {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.set(DataComponents.STORED_ENCHANTMENTS, enchantments("sharpness"));
        // Stored enchantments add [stored=id@level] to the key and a roman-numeral level to the
        // name; without them the bare key and name result.
        assertEquals(new TrackedItemIdentity.CapturedItem("minecraft:enchanted_book[stored=minecraft:sharpness@1]", "Enchanted Book (Sharpness I)"), capture(book));
        assertEquals(new TrackedItemIdentity.CapturedItem("minecraft:enchanted_book", "Enchanted Book"), capture(new ItemStack(Items.ENCHANTED_BOOK)));

        ItemStack sword = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.tryParse("diamond_sword")));
        sword.set(DataComponents.ENCHANTMENTS, enchantments("unbreaking", "mending"));
        // Set as unbreaking then mending, but expected with mending first, joined by + in the key
        // and by commas in the name.
        assertEquals(new TrackedItemIdentity.CapturedItem("minecraft:diamond_sword[ench=minecraft:mending@2+minecraft:unbreaking@2]", "Diamond Sword (Mending II, Unbreaking II)"), capture(sword));

        ItemStack potion = new ItemStack(Items.POTION);
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.of(BuiltInRegistries.POTION.wrapAsHolder(BuiltInRegistries.POTION.getValue(Identifier.tryParse("swiftness")))), Optional.of(-1), List.of()));
        // The custom color -1 appears as ffffffff, its 32-bit hex form.
        assertEquals(new TrackedItemIdentity.CapturedItem("minecraft:potion[potion=minecraft:swiftness,color=ffffffff]", "Potion of Swiftness"), capture(potion));

        ItemStack head = new ItemStack(Items.PLAYER_HEAD);
        head.set(DataComponents.PROFILE, ResolvableProfile.createUnresolved("Alex"));
        ItemStack renamed = head.copy();
        renamed.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Trophy"));
        assertEquals("Alex's Head", capture(head).displayName());
        // A custom name leads and the owner follows in parentheses, yet the key stays the same as
        // the unnamed head.
        assertEquals("Trophy (Alex)", capture(renamed).displayName());
        assertEquals(capture(head).itemId(), capture(renamed).itemId());
        // Heads carry icon data, while the enchanted sword below has none.
        assertNotNull(capture(head).iconData());
        ItemStack other = new ItemStack(Items.PLAYER_HEAD);
        other.set(DataComponents.PROFILE, ResolvableProfile.createUnresolved("Steve"));
        // Another owner gives another key.
        assertNotEquals(capture(head).itemId(), capture(other).itemId());
        assertNull(capture(sword).iconData());
    }

    @Test
    void shulkerAndBundleContentsAreNested() {
        ItemStack diamonds = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.tryParse("diamond")), 5);
        ItemStack shulker = new ItemStack(Items.SHULKER_BOX);
        shulker.set(DataComponents.CONTAINER, new ItemContainerContents(List.of(ItemStack.EMPTY, diamonds)));
        // The empty first slot is skipped; the diamonds keep inner index 1 under outer slot 4,
        // with no icon.
        assertEquals(List.of(new NestedItemEntry(4, 1, "minecraft:diamond", "Diamond", 5, null)), NestedContentExtractor.extract(4, shulker));

        ItemStack bundle = new ItemStack(Items.BUNDLE);
        bundle.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(diamonds, diamonds)));
        // Two equal stacks in a bundle stay two entries rather than merging.
        assertEquals(2, NestedContentExtractor.extract(0, bundle).size());
        // A stack that holds no contents yields an empty list.
        assertEquals(List.of(), NestedContentExtractor.extract(0, diamonds));
    }
}
