/*
 * Registers the mod's custom data component types on a deferred register scoped to the mod id.
 * These are the manuscript state, film state, film printer portable state and item summary, and
 * honey welder state. Each type is persisted with its state record's codec, and all but the
 * portable printer state are also synchronized to clients. Entries are only queued until
 * register(modEventBus) attaches the register to the mod event bus, so the holders stay unbound
 * before then.
 */
package dev.fenrivo.sableschematicapi.survival;

import dev.fenrivo.sableschematicapi.SableSchematicApi;
import dev.fenrivo.sableschematicapi.survival.film.FilmState;
import dev.fenrivo.sableschematicapi.survival.filmprinter.FilmPrinterItemSummary;
import dev.fenrivo.sableschematicapi.survival.filmprinter.FilmPrinterPortableState;
import dev.fenrivo.sableschematicapi.survival.honeywelder.HoneyWelderState;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptState;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SableSchematicApiDataComponents {
    /**
     * One register holds every component below, and the field initializers each add an entry to
     * it.
     */
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, SableSchematicApi.MOD_ID);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlueprintManuscriptState>> BLUEPRINT_MANUSCRIPT_STATE = COMPONENTS.register(
            "blueprint_manuscript_state",
            () -> DataComponentType.<BlueprintManuscriptState>builder()
                    .persistent(BlueprintManuscriptState.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodec(BlueprintManuscriptState.CODEC))
                    .build());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<FilmState>> FILM_STATE = COMPONENTS.register(
            "film_state",
            () -> DataComponentType.<FilmState>builder()
                    .persistent(FilmState.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodec(FilmState.CODEC))
                    .build());

    /**
     * This type has no networkSynchronized step, so it is saved with the item but is not part of
     * the component data sent to clients.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<FilmPrinterPortableState>> FILM_PRINTER_PORTABLE_STATE = COMPONENTS.register(
            "film_printer_portable_state",
            () -> DataComponentType.<FilmPrinterPortableState>builder()
                    .persistent(FilmPrinterPortableState.CODEC)
                    .build());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<FilmPrinterItemSummary>> FILM_PRINTER_ITEM_SUMMARY = COMPONENTS.register(
            "film_printer_item_summary",
            () -> DataComponentType.<FilmPrinterItemSummary>builder()
                    .persistent(FilmPrinterItemSummary.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodec(FilmPrinterItemSummary.CODEC))
                    .build());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<HoneyWelderState>> HONEY_WELDER_STATE = COMPONENTS.register(
            "honey_welder_state",
            () -> DataComponentType.<HoneyWelderState>builder()
                    .persistent(HoneyWelderState.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodec(HoneyWelderState.CODEC))
                    .build());

    private SableSchematicApiDataComponents() {
    }

    /**
     * This must be called with the mod event bus before registries are populated. Without this
     * call, none of the five types is registered.
     */
    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }
}
