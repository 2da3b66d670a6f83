/*
 * Declares the four blocks of the mod in one deferred register. Each holder's supplier builds its
 * block only when the register fires, and other code, such as the block entity types, reaches the
 * blocks through get(). All four blocks use default Properties.of(), with no strength or sound
 * set.
 */
package dev.fenrivo.sableschematicapi.survival;

import dev.fenrivo.sableschematicapi.SableSchematicApi;
import dev.fenrivo.sableschematicapi.survival.filmprinter.FilmPrinterBlock;
import dev.fenrivo.sableschematicapi.survival.projector.ProjectorBlock;
import dev.fenrivo.sableschematicapi.survival.projector.ProjectorScreenLocatorBlock;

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

    public static final DeferredHolder<Block, ProjectorBlock> PROJECTOR = BLOCKS.register(
            "projector", () -> new ProjectorBlock(BlockBehaviour.Properties.of()));

    /** A plain block; the projector finds a screen as a flat rectangle of these around one locator. */
    public static final DeferredHolder<Block, Block> PROJECTOR_SCREEN = BLOCKS.register(
            "projector_screen", () -> new Block(BlockBehaviour.Properties.of()));

    /**
     * The locator block has its own class, while the screen blocks around it are plain blocks.
     */
    public static final DeferredHolder<Block, ProjectorScreenLocatorBlock> PROJECTOR_SCREEN_LOCATOR = BLOCKS.register(
            "projector_screen_locator", () -> new ProjectorScreenLocatorBlock(BlockBehaviour.Properties.of()));

    private SableSchematicApiBlocks() {
    }
}
