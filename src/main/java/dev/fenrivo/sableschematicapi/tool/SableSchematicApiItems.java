/*
 * Declares the mod's items as deferred holders in one register keyed by the mod id. Each supplier
 * builds its item only when that register fires, so loading this class constructs no item. The
 * film printer and the three block items look up their block inside the supplier, which depends on
 * blocks being registered before items.
 */
package dev.fenrivo.sableschematicapi.tool;

import dev.fenrivo.sableschematicapi.SableSchematicApi;
import dev.fenrivo.sableschematicapi.survival.SableSchematicApiBlocks;
import dev.fenrivo.sableschematicapi.survival.film.FilmItem;
import dev.fenrivo.sableschematicapi.survival.filmprinter.FilmPrinterItem;
import dev.fenrivo.sableschematicapi.survival.honeywelder.HoneyWelderItem;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptItem;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.PhysicsManagerItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Every item of the mod; each holder resolves once the mod bus has run the item registration. */
public final class SableSchematicApiItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, SableSchematicApi.MOD_ID);

    public static final DeferredHolder<Item, HoneyWelderItem> HONEY_WELDER = ITEMS.register(
            "honey_welder", () -> new HoneyWelderItem(new Item.Properties().stacksTo(1)));

    /**
     * This stacks to one because the bound blueprint and rotation live in a data component on the
     * stack, and the server's manuscript session edits that very stack instance.
     */
    public static final DeferredHolder<Item, BlueprintManuscriptItem> BLUEPRINT_MANUSCRIPT = ITEMS.register(
            "blueprint_manuscript", () -> new BlueprintManuscriptItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, PhysicsManagerItem> PHYSICS_MANAGER = ITEMS.register(
            "physics_manager", () -> new PhysicsManagerItem(new Item.Properties().stacksTo(1)));

    /**
     * Film keeps the default stack size, unlike the single-stack tools above.
     */
    public static final DeferredHolder<Item, FilmItem> FILM = ITEMS.register(
            "film", () -> new FilmItem(new Item.Properties()));

    /**
     * FilmPrinterItem receives the printer block, so placing it puts that block; get() is only
     * valid here because it runs inside the supplier at registration.
     */
    public static final DeferredHolder<Item, FilmPrinterItem> FILM_PRINTER = ITEMS.register(
            "film_printer", () -> new FilmPrinterItem(SableSchematicApiBlocks.FILM_PRINTER.get(), new Item.Properties()));

    /**
     * This is a plain block item: ProjectorBlock itself sets FACING from the placer's horizontal
     * direction.
     */
    public static final DeferredHolder<Item, BlockItem> PROJECTOR = ITEMS.register(
            "projector", () -> new BlockItem(SableSchematicApiBlocks.PROJECTOR.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> PROJECTOR_SCREEN = ITEMS.register(
            "projector_screen", () -> new BlockItem(SableSchematicApiBlocks.PROJECTOR_SCREEN.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> PROJECTOR_SCREEN_LOCATOR = ITEMS.register(
            "projector_screen_locator", () -> new BlockItem(SableSchematicApiBlocks.PROJECTOR_SCREEN_LOCATOR.get(), new Item.Properties()));

    private SableSchematicApiItems() {
    }
}
