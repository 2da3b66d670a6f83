/*
 * A vertically scrolling grid of blueprint tiles, four per row, each showing a preview and the
 * entry's name. The grid is built from the entries supplier on construction and rebuilt when the
 * signature string differs from the one recorded at the last build, which screenTick checks every
 * 10 ticks. Previews read the current view from its supplier on every draw, so a change of angle
 * needs no rebuild. A mouse press on a tile passes the entry and the mouse button to the click
 * callback.
 */
package dev.fenrivo.sableschematicapi.survival.client.ui;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollDisplay;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollerMode;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import dev.fenrivo.sableschematicapi.blueprint.preview.SableBlueprintPreview;
import dev.vfyjxf.taffy.style.FlexDirection;

import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public final class BlueprintLibraryGrid<E> extends ScrollerView {
    private static final float CARD_WIDTH = 62;
    private static final float PREVIEW_SIZE = 62;
    private static final float CARD_HEIGHT = 74;

    /**
     * Read only in rebuild(), so list changes appear only after the signature changes or rebuild()
     * is called directly.
     */
    private final Supplier<List<E>> entries;
    private final Function<E, String> name;
    private final Supplier<SableBlueprintPreview.View> view;
    /**
     * Compared with renderedSignature by string equality, and any difference triggers a full
     * rebuild.
     */
    private final Supplier<String> signature;
    private final BiConsumer<E, Integer> click;
    private final BlueprintPreviewTextureCache<E> previewTextures;
    private int ticks;
    private String renderedSignature = "";

    public BlueprintLibraryGrid(float width, float height,
                                Supplier<List<E>> entries,
                                Function<E, String> name,
                                Supplier<SableBlueprintPreview.View> view,
                                Supplier<String> signature,
                                BiConsumer<E, Integer> click,
                                BlueprintPreviewTextureCache<E> previewTextures) {
        this.entries = Objects.requireNonNull(entries, "entries");
        this.name = Objects.requireNonNull(name, "name");
        this.view = Objects.requireNonNull(view, "view");
        this.signature = Objects.requireNonNull(signature, "signature");
        this.click = Objects.requireNonNull(click, "click");
        this.previewTextures = Objects.requireNonNull(previewTextures, "previewTextures");
        setId("sable_blueprint_library_grid");
        layout(layout -> {
            layout.width(width);
            layout.height(height);
        });
        scrollerStyle(style -> style.mode(ScrollerMode.VERTICAL)
                .horizontalScrollDisplay(ScrollDisplay.NEVER)
                .verticalScrollDisplay(ScrollDisplay.AUTO));
        viewContainer(container -> container.layout(layout -> {
            layout.widthPercent(100);
            layout.heightAuto();
            layout.flexDirection(FlexDirection.COLUMN);
            layout.gapAll(3);
        }));
        // The first build records the signature, so the first poll rebuilds only if it has changed
        // since.
        rebuild();
    }

    @Override
    public void screenTick() {
        super.screenTick();
        // Every 10 ticks, rebuild if the entry list changed since the last build.
        if (++ticks % 10 == 0 && !signature.get().equals(renderedSignature)) {
            rebuild();
        }
    }

    public void rebuild() {
        // Clears old rows first so a rebuild never shows tiles twice.
        clearAllScrollViewChildren();
        // The signature is recorded before entries are read.
        renderedSignature = signature.get();
        var current = entries.get();
        // An empty list shows a single label instead of rows.
        if (current.isEmpty()) {
            var empty = BlueprintLibraryUiKit.label(Component.literal("No local blueprints"), Horizontal.LEFT);
            empty.layout(layout -> {
                layout.widthPercent(100);
                layout.height(BlueprintLibraryUiKit.STRING_HEIGHT);
            });
            addScrollViewChild(empty);
            return;
        }
        // Rows hold four tiles each; e.g. 10 entries give rows starting at 0, 4 and 8 with 4, 4
        // and 2 tiles, and Math.min ends the last row early.
        for (int start = 0; start < current.size(); start += 4) {
            var row = new UIElement().layout(layout -> {
                layout.widthPercent(100);
                layout.height(CARD_HEIGHT);
                layout.flexDirection(FlexDirection.ROW);
                layout.gapAll(BlueprintLibraryUiKit.GAP);
            });
            for (int index = start; index < Math.min(start + 4, current.size()); index++) {
                row.addChild(tile(current.get(index)));
            }
            addScrollViewChild(row);
        }
    }

    private UIElement tile(E entry) {
        var tile = new UIElement().addClass(BlueprintLibraryUiKit.TILE_CLASS).layout(layout -> {
            layout.width(CARD_WIDTH);
            layout.height(CARD_HEIGHT);
            layout.flexDirection(FlexDirection.COLUMN);
            // Tiles keep their fixed 62-pixel width instead of shrinking when a row is tight.
            layout.flexShrink(0);
        });
        var preview = new PreviewCanvas(entry);
        preview.layout(layout -> {
            layout.width(PREVIEW_SIZE);
            layout.height(PREVIEW_SIZE);
        });
        var label = BlueprintLibraryUiKit.label(Component.literal(name.apply(entry)), Horizontal.CENTER);
        label.addClass(BlueprintLibraryUiKit.NAME_CLASS);
        label.layout(layout -> {
            layout.width(CARD_WIDTH);
            layout.height(BlueprintLibraryUiKit.STRING_HEIGHT);
        });
        tile.addChildren(preview, label);
        tile.addEventListener("mouseDown", event -> {
            click.accept(entry, event.button);
            // Stops the press from also reaching the tile's ancestors, such as the scroller.
            event.stopPropagation();
        });
        return tile;
    }

    /**
     * Binds one entry to its canvas. The view is fetched on each draw, so angle changes show
     * immediately.
     */
    private final class PreviewCanvas extends UIElement {
        private final E entry;

        private PreviewCanvas(final E entry) {
            this.entry = entry;
        }

        @Override
        public void drawBackgroundAdditional(GUIContext guiContext) {
            // Width and height are rounded and clamped to at least 1 pixel, so the cache never
            // gets a zero size.
            previewTextures.draw(guiContext, entry, view.get(), Math.round(getContentX()), Math.round(getContentY()),
                    Math.max(1, Math.round(getContentWidth())), Math.max(1, Math.round(getContentHeight())));
        }
    }
}
