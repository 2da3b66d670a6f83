// Stand-in for LowDragLib2's StylesheetManager: the library's shared stylesheets, looked up by id.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class StylesheetManager {
    public static final StylesheetManager INSTANCE = new StylesheetManager();
    /** The merged "ore" theme, which supplies the built-in ui-ore textures. */
    public static final ResourceLocation ORE_MERGED = ResourceLocation.fromNamespaceAndPath("ldlib2", "ore_merged");

    private final Map<ResourceLocation, Stylesheet> stylesheets = new HashMap<>();

    private StylesheetManager() {
    }

    /** Never null: an id that is not known yet gets an empty sheet of that id. */
    public synchronized Stylesheet getStylesheetSafe(ResourceLocation id) {
        return stylesheets.computeIfAbsent(id, Stylesheet::new);
    }
}
