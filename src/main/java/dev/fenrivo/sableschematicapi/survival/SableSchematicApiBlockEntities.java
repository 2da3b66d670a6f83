/*
 * Declares the two block entity types in a deferred register, each tied to its block from
 * SableSchematicApiBlocks, and exposes an item handler for both. Each type supplier calls get() on
 * its block holder, so it can run only after the blocks are registered. registerCapabilities also
 * calls get() on the type holders, so it needs the types registered first.
 */
package dev.fenrivo.sableschematicapi.survival;

import dev.fenrivo.sableschematicapi.SableSchematicApi;
import dev.fenrivo.sableschematicapi.survival.filmprinter.FilmPrinterBlockEntity;
import dev.fenrivo.sableschematicapi.survival.projector.ProjectorBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Every block entity type of the mod, and the capabilities they offer. */
public final class SableSchematicApiBlockEntities {
    /**
     * Entries are created when this register fires, not when the class loads.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, SableSchematicApi.MOD_ID);

    /**
     * build(null) passes no data fixer type, and the type accepts only the film printer block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FilmPrinterBlockEntity>> FILM_PRINTER = BLOCK_ENTITIES.register(
            "film_printer", () -> BlockEntityType.Builder.of(FilmPrinterBlockEntity::new, SableSchematicApiBlocks.FILM_PRINTER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ProjectorBlockEntity>> PROJECTOR = BLOCK_ENTITIES.register(
            "projector", () -> BlockEntityType.Builder.of(ProjectorBlockEntity::new, SableSchematicApiBlocks.PROJECTOR.get()).build(null));

    private SableSchematicApiBlockEntities() {
    }

    /** Pipes and hoppers reach the film printer and the projector through their automation inventories, on every side. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so every face, and a null side, reaches the same
        // automation inventory.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, FILM_PRINTER.get(), (printer, side) -> printer.automationInventory());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, PROJECTOR.get(), (projector, side) -> projector.automationInventory());
    }
}
