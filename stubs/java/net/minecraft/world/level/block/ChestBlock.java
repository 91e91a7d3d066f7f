// Stand-in for Minecraft's ChestBlock (the game is not served here).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ChestBlock extends Block {
    /**
     * Lacks WATERLOGGED, a third property of Minecraft's ChestBlock.
     */
    public static final EnumProperty<ChestType> TYPE = new EnumProperty<>("type", ChestType.SINGLE);
    public static final EnumProperty<Direction> FACING = new EnumProperty<>("facing", Direction.NORTH);

    public ChestBlock(int containerSize) {
        super(containerSize);
    }
}
