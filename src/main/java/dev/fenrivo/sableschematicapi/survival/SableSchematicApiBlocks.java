package dev.fenrivo.sableschematicapi.survival;

import dev.fenrivo.sableschematicapi.SableSchematicApi;
import dev.fenrivo.sableschematicapi.survival.filmprinter.FilmPrinterBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Every block of the mod. */
public final class SableSchematicApiBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, SableSchematicApi.MOD_ID);

    public static final DeferredHolder<Block, FilmPrinterBlock> FILM_PRINTER = BLOCKS.register(
            "film_printer", () -> new FilmPrinterBlock(BlockBehaviour.Properties.of()));

    private SableSchematicApiBlocks() {
    }
}
