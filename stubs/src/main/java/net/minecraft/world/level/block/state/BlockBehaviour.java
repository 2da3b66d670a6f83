// Stand-in for Minecraft's BlockBehaviour: the base of blocks, built from block properties, with the hooks the game
// calls on a block's states (use, drops read from the block's loot table, a neighbour's change).
package net.minecraft.world.level.block.state;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected BlockBehaviour(Properties properties) {
    }

    /** A use with nothing the held item does first. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    /** A neighbouring position changed, such as the redstone power given off there. */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
            boolean movedByPiston) {
    }

    /**
     * What the broken block's loot table, {@code data/<namespace>/loot_table/blocks/<path>.json} on the classpath,
     * names: each pool's item entries, once a roll. A block of Minecraft's own drops its item, standing in for the
     * game's tables; a mod's block without a table drops nothing.
     */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        List<ItemStack> drops = new ArrayList<>();
        InputStream table = BlockBehaviour.class.getClassLoader()
                .getResourceAsStream("data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json");
        if (table == null) {
            Item item = state.getBlock().asItem();
            if (id.getNamespace().equals("minecraft") && item != Items.AIR) {
                drops.add(new ItemStack(item));
            }
            return drops;
        }
        try (Reader reader = new InputStreamReader(table, StandardCharsets.UTF_8)) {
            for (JsonElement pool : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("pools")) {
                // Rolls must be a plain number here. Minecraft also takes number providers such as
                // a uniform range, which getAsInt rejects.
                for (int roll = 0; roll < pool.getAsJsonObject().get("rolls").getAsInt(); roll++) {
                    for (JsonElement element : pool.getAsJsonObject().getAsJsonArray("entries")) {
                        JsonObject entry = element.getAsJsonObject();
                        // Entry conditions and functions are ignored, so each item entry drops
                        // exactly one item, unlike Minecraft.
                        if (entry.get("type").getAsString().equals("minecraft:item")) {
                            drops.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()))));
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot read the loot table of " + id, exception);
        }
        return drops;
    }

    public static class Properties {
        public static Properties of() {
            return new Properties();
        }
    }
}
