// Stand-in for Minecraft's ItemStack (the game is not served here): an item, a count and its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ResolvableProfile;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** The item's own name; a potion names its potion, as "Potion of Swiftness". */
    public Component getItemName() {
        PotionContents potion = get(DataComponents.POTION_CONTENTS);
        if (potion != null && potion.potion().isPresent()) {
            return Component.literal(item.getName().getString() + " of " + potion.potion().get().value().getName().getString());
        }
        return item.getName();
    }

    /** A custom name wins; a player head is named after its owner, as "Alex's Head". */
    public Component getHoverName() {
        Component customName = get(DataComponents.CUSTOM_NAME);
        if (customName != null) {
            return customName;
        }
        ResolvableProfile profile = get(DataComponents.PROFILE);
        if (item == Items.PLAYER_HEAD && profile != null && profile.name().isPresent()) {
            return Component.literal(profile.name().get() + "'s Head");
        }
        return getItemName();
    }
}
