package dev.fenrivo.sableschematicapi.survival;

import dev.fenrivo.sableschematicapi.SableSchematicApi;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintBlockCostContext;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintBuildBlockPayload;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.CostLine;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.CostQuote;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** What building one blueprint block costs in survival. */
public final class BlueprintBlockCostRules {
    /**
     * These are the ids of the cost lines: one for a block's own item and one for the items a
     * container stores. Each line also carries its own translatable label.
     */
    private static final ResourceLocation BLOCK_ITEM = SableSchematicApi.id("block_item");
    private static final ResourceLocation STORED_ITEMS = SableSchematicApi.id("stored_items");

    private BlueprintBlockCostRules() {
    }

    /**
     * A block costs one of its item and air costs nothing. A block with no item cannot be paid
     * for, so it is denied.
     */
    public static CostQuote quotePlacement(BlueprintBuildBlockPayload payload, BlueprintBlockCostContext context) {
        if (payload.state().isAir()) {
            return CostQuote.FREE;
        }
        // A block with no item form gives Items.AIR, which the next check denies rather than
        // charging nothing for it.
        Item item = payload.state().getBlock().asItem();
        if (item == Items.AIR) {
            return CostQuote.DENIED;
        }
        return CostQuote.of(List.of(new CostLine(BLOCK_ITEM, new ItemStack(item),
                Component.translatable("sable_schematic_api.cost.block_item"))));
    }

    /**
     * Loading block entity data costs the items it stores (the Items list of containers), so that
     * a printed container holds nothing that was not paid for.
     */
    public static CostQuote quoteNbtLoad(BlueprintBuildBlockPayload payload, BlueprintBlockCostContext context) {
        CompoundTag tag = payload.blockEntityTag();
        if (tag == null) {
            return CostQuote.FREE;
        }
        List<CostLine> lines = new ArrayList<>();
        // getList gives an empty list when Items is missing or is not a list of compounds, so such
        // a block entity costs nothing.
        ListTag items = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            // An entry that cannot be parsed comes back empty and is skipped. Each parsed stack is
            // charged at its full count, components included.
            ItemStack stack = ItemStack.parseOptional(context.level().registryAccess(), items.getCompound(i));
            if (!stack.isEmpty()) {
                lines.add(new CostLine(STORED_ITEMS, stack, Component.translatable("sable_schematic_api.cost.stored_items")));
            }
        }
        return CostQuote.of(lines);
    }
}
