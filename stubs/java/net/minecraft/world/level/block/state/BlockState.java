// Stand-in for Minecraft's BlockState (the game is not served here): a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public record BlockState(Block getBlock, Map<EnumProperty<?>, Enum<?>> values) {
    public <T extends Enum<T>> T getValue(EnumProperty<T> property) {
        return property.defaultValue().getDeclaringClass().cast(values.getOrDefault(property, property.defaultValue()));
    }

    public <T extends Enum<T>> BlockState setValue(EnumProperty<T> property, T value) {
        Map<EnumProperty<?>, Enum<?>> updated = new HashMap<>(values);
        updated.put(property, value);
        return new BlockState(getBlock, Map.copyOf(updated));
    }
}
