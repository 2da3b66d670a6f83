// Stand-in for Minecraft's BlockState: one state of a block. Block properties are not modelled, so a
// block has just its default state; states are equal when they are of the same block.
package net.minecraft.world.level.block.state;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block owner;

    public BlockState(Block owner) {
        this.owner = Objects.requireNonNull(owner, "owner");
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.owner == owner;
    }

    @Override
    public int hashCode() {
        return owner.hashCode();
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(owner) + "}";
    }
}
