// Stand-in for Minecraft's BlockEntityType: the factory of one kind of block entity and the blocks it serves.
package net.minecraft.world.level.block.entity;

public final class BlockEntityType<T> {
}
