/*
 * The film printer block, with two boolean state flags, a server-only ticker, a menu and
 * contents-carrying drops. Using the block opens a menu on the server, and the menu's UI is built
 * from the block entity at the holder's position. When a printer whose block entity has portable
 * contents is broken, its data and an item summary are written onto each dropped FilmPrinterItem,
 * so the contents travel with the item.
 */
package dev.fenrivo.sableschematicapi.survival.filmprinter;

import com.lowdragmc.lowdraglib2.gui.factory.BlockUIMenuType;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import dev.fenrivo.sableschematicapi.survival.SableSchematicApiBlockEntities;
import dev.fenrivo.sableschematicapi.survival.SableSchematicApiDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.loot.LootContextParams;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The film printer. Using it opens its screen; broken with contents, it drops itself carrying them,
 * and {@link FilmPrinterItem#place} restores them.
 */
public final class FilmPrinterBlock extends Block implements EntityBlock, BlockUIMenuType.BlockUI {
    /** A filled manuscript is in the manuscript slot. */
    public static final BooleanProperty BOOK = BooleanProperty.create("book");
    /** A recorded film is in the output slot. */
    public static final BooleanProperty TAPE = BooleanProperty.create("tape");

    public FilmPrinterBlock(Properties properties) {
        super(properties);
        // Both flags start false, so a newly placed printer shows neither a manuscript nor a film.
        registerDefaultState(this.stateDefinition.any().setValue(BOOK, false).setValue(TAPE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // This runs inside super(properties), before the default state is set, so both properties
        // exist by then.
        builder.add(BOOK, TAPE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FilmPrinterBlockEntity(pos, state);
    }

    /** The printer works on the server only. */
    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is returned only on the server and only for the film printer type; the type
        // check is what lets the double cast match the generic T.
        return level.isClientSide() || type != SableSchematicApiBlockEntities.FILM_PRINTER.get()
                ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<FilmPrinterBlockEntity>) FilmPrinterBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server opens the menu; the client just reports success.
        if (player instanceof ServerPlayer serverPlayer) {
            BlockUIMenuType.openUI(serverPlayer, pos);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public ModularUI createUI(BlockUIMenuType.BlockUIHolder holder) {
        // The block entity is looked up in the player's level at the held position and cast, so
        // the UI reflects that printer's current state.
        return FilmPrinterUiRenderer.render((FilmPrinterBlockEntity) holder.player.level().getBlockEntity(holder.pos), holder.player);
    }

    /** A printer with contents drops itself with them, and with a summary for its tooltip. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // This starts from the loot table's drops; only FilmPrinterItem stacks among them receive
        // the contents.
        List<ItemStack> drops = super.getDrops(state, params);
        // The block entity parameter is optional, so the drops are returned unchanged when it is
        // absent or when the printer holds nothing portable.
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof FilmPrinterBlockEntity printer
                && printer.hasPortableContents()) {
            for (ItemStack drop : drops) {
                if (drop.getItem() instanceof FilmPrinterItem) {
                    // The data is saved with the level's registry access, which stored item stacks
                    // need for serialisation; each matching drop gets its own copy of the
                    // components.
                    drop.set(SableSchematicApiDataComponents.FILM_PRINTER_PORTABLE_STATE.get(),
                            new FilmPrinterPortableState(printer.savePortableData(params.getLevel().registryAccess())));
                    drop.set(SableSchematicApiDataComponents.FILM_PRINTER_ITEM_SUMMARY.get(), printer.itemSummary());
                }
            }
        }
        return drops;
    }
}
