/*
 * Exposes the server config's film-printer blocks-per-tick setting under a local name. The class
 * has no instances.
 */
package dev.fenrivo.sableschematicapi.survival.filmprinter;

import dev.fenrivo.sableschematicapi.survival.SableServerConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class FilmPrinterConfig {
    public static final ModConfigSpec.IntValue BLOCKS_PER_TICK = SableServerConfig.FILM_PRINTER_BLOCKS_PER_TICK;

    private FilmPrinterConfig() {
    }
}
