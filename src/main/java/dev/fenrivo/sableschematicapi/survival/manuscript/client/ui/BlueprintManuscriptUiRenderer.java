/*
 * Opens a client screen for the blueprint manuscript item and rebuilds its contents whenever the
 * shared manuscript session reports a new revision. An empty manuscript shows a grid of local
 * blueprint files. Left click selects an entry and right click opens an editable details dialog.
 * An upload button sends the selection to the session, and an overwrite prompt appears while the
 * session holds an overwrite request. A filled manuscript shows a remote preview turned by the
 * session's rotation, metadata from the session, rotate buttons and a discard confirmation.
 * Removing the screen closes the session and both texture caches.
 */
package dev.fenrivo.sableschematicapi.survival.manuscript.client.ui;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.texture.Icons;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;

import dev.fenrivo.sableschematicapi.blueprint.preview.SableBlueprintPreview;
import dev.fenrivo.sableschematicapi.survival.client.ui.BlueprintDetailsDialog;
import dev.fenrivo.sableschematicapi.survival.client.ui.BlueprintLibraryGrid;
import dev.fenrivo.sableschematicapi.survival.client.ui.BlueprintLibraryUiKit;
import dev.fenrivo.sableschematicapi.survival.client.ui.BlueprintPreviewTextureCache;
import dev.fenrivo.sableschematicapi.survival.manuscript.QuarterTurn;
import dev.fenrivo.sableschematicapi.survival.manuscript.client.ManuscriptClientSession;
import dev.fenrivo.sableschematicapi.survival.manuscript.client.RemoteBlueprintPreviewCache;
import dev.fenrivo.sableschematicapi.tool.client.preview.BlueprintToolLocalPreviewCache;
import dev.fenrivo.sableschematicapi.tool.client.storage.BlueprintToolLocalFiles;
import dev.fenrivo.sableschematicapi.tool.client.storage.BlueprintToolLocalMetadata;
import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class BlueprintManuscriptUiRenderer {
    /**
     * Outer frame height for the filled layout; the empty layout uses the kit's root height
     * instead.
     */
    private static final float FILLED_ROOT_HEIGHT = 160.0F;
    /**
     * Shared by the body row and both filled-layout columns: a 160 frame minus 6 padding at top
     * and bottom leaves 148, so the body fills the frame's content area exactly.
     */
    private static final float FILLED_CONTENT_HEIGHT = 148.0F;

    private BlueprintManuscriptUiRenderer() {
    }

    /**
     * Only opens when a client player exists, since the UI is bound to that player.
     */
    public static void open() {
        var minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.setScreen(new ModularUIScreen(
                    createUI(minecraft.player),
                    Component.translatable("item.sable_schematic_api.blueprint_manuscript")));
        }
    }

    /**
     * Wraps the root element in a UI styled with the merged ore stylesheet and binds it to the
     * player.
     */
    private static ModularUI createUI(Player player) {
        ManuscriptRoot root = new ManuscriptRoot(player);
        return ModularUI.of(
                UI.of(root, List.of(StylesheetManager.INSTANCE.getStylesheetSafe(StylesheetManager.ORE_MERGED))),
                player);
    }

    /**
     * Root element that holds the per-screen state (local selection, local preview view and last
     * rendered revision) in fields, so these survive the rebuilds that replace all child elements.
     */
    private static final class ManuscriptRoot extends UIElement {
        private final Player player;
        /**
         * Separate texture caches for local file entries and remote entries; both are released in
         * onRemoved.
         */
        private final BlueprintPreviewTextureCache<BlueprintToolLocalFiles.Entry> localTextures = new BlueprintPreviewTextureCache<>("sable_manuscript_local_preview", BlueprintToolLocalPreviewCache::preview);
        private final BlueprintPreviewTextureCache<RemoteBlueprintPreviewCache.Entry> remoteTextures = new BlueprintPreviewTextureCache<>("sable_manuscript_remote_preview", RemoteBlueprintPreviewCache.Entry::preview);
        /**
         * Null until the user left-clicks a grid entry; kept across rebuilds and replaced by the
         * adapter when the selected file is renamed.
         */
        private BlueprintToolLocalFiles.Entry selected;
        private SableBlueprintPreview.View localView = SableBlueprintPreview.View.ISO_XP_ZP;
        /**
         * Sentinel value; the rebuild in the constructor replaces it with the session's current
         * revision at once.
         */
        private int renderedRevision = Integer.MIN_VALUE;
        private int ticks;

        private ManuscriptRoot(Player player) {
            this.player = player;
            setId("sable_blueprint_manuscript_root");
            addLocalStylesheet(BlueprintLibraryUiKit.LSS);
            layout(layout -> {
                layout.width(BlueprintLibraryUiKit.ROOT_WIDTH);
                layout.height(BlueprintLibraryUiKit.ROOT_HEIGHT);
                layout.flexDirection(FlexDirection.COLUMN);
                layout.alignItems(AlignItems.CENTER);
                layout.justifyContent(AlignContent.CENTER);
            });
            // Builds the first content during construction so the screen has children before the
            // first tick.
            rebuild();
        }

        @Override
        public void screenTick() {
            super.screenTick();
            // Poll the session revision every other tick and rebuild when it changed
            ticks++;
            // Once ticks overflows to negative values, even values still give 0 under %, so the
            // check keeps firing on every second tick.
            if (ticks % 2 == 0 && renderedRevision != ManuscriptClientSession.revision()) {
                rebuild();
            }
        }

        @Override
        protected void onRemoved() {
            // Ties the session's lifetime to this element; the caches are closed before the
            // superclass removal runs.
            ManuscriptClientSession.close();
            localTextures.close();
            remoteTextures.close();
            super.onRemoved();
        }

        private void rebuild() {
            // Clearing children also drops any open dialog and its visibility. The revision is
            // read before building, so a revision that changes during the build still differs on a
            // later tick and causes another rebuild.
            clearAllChildren();
            renderedRevision = ManuscriptClientSession.revision();
            if (ManuscriptClientSession.state().filled()) {
                buildFilled();
            } else {
                buildEmpty();
            }
        }

        private void buildEmpty() {
            UIElement frame = frame(BlueprintLibraryUiKit.ROOT_HEIGHT);
            // Text comes from the selection that survived the last rebuild.
            Label selection = BlueprintLibraryUiKit.label(
                    Component.literal(selected == null ? "No blueprint selected" : "Selected: " + selected.name()),
                    Horizontal.LEFT);
            selection.addClass(BlueprintLibraryUiKit.STATE_CLASS);
            selection.layout(layout -> {
                layout.flex(1.0F);
                layout.height(BlueprintLibraryUiKit.STRING_HEIGHT);
            });
            Button upload = BlueprintLibraryUiKit.iconButton(
                    Icons.UP,
                    Component.literal("Upload to this manuscript"));
            upload.setOnClick(event -> {
                // Clicking upload with nothing selected does nothing.
                if (selected != null) {
                    ManuscriptClientSession.upload(selected);
                }
            });
            UIElement toolbar = BlueprintLibraryUiKit.row("sable_manuscript_toolbar").addChildren(upload, selection);

            // The callback writes the dialog's chosen view back into localView, which the grid
            // reads through its supplier, so both show the same view.
            BlueprintDetailsDialog<BlueprintToolLocalFiles.Entry> details = new BlueprintDetailsDialog<>(
                    "sable_manuscript_local_details",
                    localDetailsAdapter(),
                    localTextures,
                    view -> localView = view);
            // The entry list and the change signature are passed as suppliers rather than values,
            // so the grid can query the local folder again; 164 is the height given to the grid.
            BlueprintLibraryGrid<BlueprintToolLocalFiles.Entry> grid = new BlueprintLibraryGrid<>(
                    BlueprintLibraryUiKit.CONTENT_WIDTH,
                    164.0F,
                    BlueprintManuscriptUiRenderer::localEntries,
                    BlueprintToolLocalFiles.Entry::name,
                    () -> localView,
                    BlueprintManuscriptUiRenderer::localSignature,
                    (entry, button) -> {
                        // Button 0 updates the selection and the label in place without a rebuild;
                        // button 1 opens details with the current view; other buttons are ignored.
                        if (button == 0) {
                            selected = entry;
                            selection.setText(Component.literal("Selected: " + entry.name()));
                        } else if (button == 1) {
                            details.open(entry, localView);
                        }
                    },
                    localTextures);
            frame.addChildren(
                    BlueprintLibraryUiKit.title(Component.translatable("item.sable_schematic_api.blueprint_manuscript")),
                    toolbar,
                    grid,
                    details);
            // Added only when the session holds an overwrite request at rebuild time.
            addOverwriteDialogIfNeeded(frame);
            addChild(frame);
        }

        private void buildFilled() {
            UIElement frame = frame(FILLED_ROOT_HEIGHT);
            // State and details are read once per build; the screen shows them unchanged until the
            // next revision change causes a rebuild.
            ManuscriptClientSession.ScreenState state = ManuscriptClientSession.state();
            RemoteBlueprintPreviewCache.Entry detail = ManuscriptClientSession.details();
            // The manuscript's rotation chooses one of the four isometric views, see previewView.
            SableBlueprintPreview.View view = previewView(state.rotation());

            // Detail may be null here; the canvas passes it unchanged to the remote texture cache.
            RemotePreviewCanvas canvas = new RemotePreviewCanvas(detail, view);
            canvas.addClass(BlueprintLibraryUiKit.PREVIEW_CLASS);
            canvas.layout(layout -> {
                layout.width(128.0F);
                layout.height(128.0F);
            });

            Button left = BlueprintLibraryUiKit.iconButton(Icons.LEFT, Component.literal("Rotate left"));
            left.setOnClick(event -> ManuscriptClientSession.rotateLeft());
            Button right = BlueprintLibraryUiKit.iconButton(Icons.RIGHT, Component.literal("Rotate right"));
            right.setOnClick(event -> ManuscriptClientSession.rotateRight());
            UIElement rotation = new UIElement().layout(layout -> {
                layout.width(128.0F);
                layout.height(BlueprintLibraryUiKit.BUTTON_SIZE);
                layout.flexDirection(FlexDirection.ROW);
                layout.alignItems(AlignItems.CENTER);
                layout.justifyContent(AlignContent.SPACE_BETWEEN);
            }).addChildren(left, right);
            UIElement previewColumn = new UIElement().layout(layout -> {
                layout.width(128.0F);
                layout.height(FILLED_CONTENT_HEIGHT);
                layout.flexDirection(FlexDirection.COLUMN);
                layout.gapAll(BlueprintLibraryUiKit.GAP);
            }).addChildren(canvas, rotation);

            UIElement metadataPanel = new UIElement().addClass(BlueprintLibraryUiKit.DETAILS_CLASS).layout(layout -> {
                layout.widthPercent(100.0F);
                layout.height(128.0F);
                layout.flexDirection(FlexDirection.COLUMN);
                layout.gapAll(2.0F);
            });
            // A null alias is shown as a broken reference instead of a name.
            metadataPanel.addChild(info("Name: " + (state.alias() == null
                    ? "Broken blueprint reference"
                    : state.alias().blueprintName())));
            // With no details yet, only the loading line is added; author, owner, rotation and
            // summary lines appear only on a later rebuild after details exist.
            if (detail == null) {
                metadataPanel.addChild(info("Blueprint unavailable or preview is loading."));
            } else {
                metadataPanel.addChildren(
                        info("Author: " + blank(detail.author())),
                        info("Owner: " + (state.alias() == null ? "-" : state.alias().ownerName())),
                        info("Rotation: " + state.rotation().degrees() + "°"),
                        info("Blocks: " + detail.summary().blocks()),
                        info("Sub-levels: " + detail.summary().subLevels()),
                        info("Entities: " + detail.summary().entities()),
                        info(detail.description().isBlank() ? "No description" : detail.description()));
            }
            Button discard = BlueprintLibraryUiKit.iconButton(
                    Icons.DELETE,
                    Component.literal("Discard manuscript reference"));
            // Built hidden; the discard button sets both visible and display, so the dialog also
            // takes part in layout when shown.
            UIElement discardDialog = discardDialog();
            discard.setOnClick(event -> {
                discardDialog.setVisible(true);
                discardDialog.setDisplay(true);
            });
            UIElement actions = new UIElement().layout(layout -> {
                layout.widthPercent(100.0F);
                layout.height(BlueprintLibraryUiKit.BUTTON_SIZE);
                layout.flexDirection(FlexDirection.ROW);
                layout.alignItems(AlignItems.CENTER);
                layout.justifyContent(AlignContent.FLEX_END);
            }).addChild(discard);
            UIElement metadataColumn = new UIElement().layout(layout -> {
                layout.flex(1.0F);
                layout.height(FILLED_CONTENT_HEIGHT);
                layout.flexDirection(FlexDirection.COLUMN);
                layout.gapAll(BlueprintLibraryUiKit.GAP);
            }).addChildren(metadataPanel, actions);
            UIElement body = new UIElement().layout(layout -> {
                layout.widthPercent(100.0F);
                layout.height(FILLED_CONTENT_HEIGHT);
                layout.flexDirection(FlexDirection.ROW);
                layout.alignItems(AlignItems.STRETCH);
                layout.gapAll(8.0F);
                // flexShrink 0 keeps the body at the full 148 height instead of letting the column
                // layout shrink it.
                layout.flexShrink(0.0F);
            }).addChildren(previewColumn, metadataColumn);
            frame.addChildren(body, discardDialog);
            addChild(frame);
        }

        /**
         * Shared outer frame for both layouts: fixed kit width, the given height, 6 padding and
         * kit gaps between children.
         */
        private UIElement frame(float height) {
            return new UIElement().addClass(BlueprintLibraryUiKit.ROOT_CLASS).layout(layout -> {
                layout.width(BlueprintLibraryUiKit.ROOT_WIDTH);
                layout.height(height);
                layout.paddingAll(6.0F);
                layout.flexDirection(FlexDirection.COLUMN);
                layout.alignItems(AlignItems.STRETCH);
                layout.gapAll(BlueprintLibraryUiKit.GAP);
                layout.flexShrink(0.0F);
            });
        }

        private Label info(String value) {
            Label label = BlueprintLibraryUiKit.label(Component.literal(value), Horizontal.LEFT);
            label.layout(layout -> {
                layout.widthPercent(100.0F);
                layout.height(BlueprintLibraryUiKit.STRING_HEIGHT);
            });
            return label;
        }

        private UIElement discardDialog() {
            // Confirm only asks the session to discard and leaves the dialog open; only cancel
            // hides it, and the next rebuild removes it.
            UIElement dialog = confirmationDialog("Discard this manuscript reference?");
            Button confirm = BlueprintLibraryUiKit.iconButton(Icons.CHECK, Component.literal("Discard"));
            // Discard has no local effect; the screen changes only when a rebuild follows a new
            // session revision.
            confirm.setOnClick(event -> ManuscriptClientSession.discard());
            Button cancel = BlueprintLibraryUiKit.iconButton(Icons.CLOSE, Component.literal("Cancel"));
            cancel.setOnClick(event -> {
                dialog.setVisible(false);
                dialog.setDisplay(false);
            });
            dialog.addChildren(confirm, cancel);
            dialog.setVisible(false);
            dialog.setDisplay(false);
            return dialog;
        }

        /**
         * Unlike the discard dialog, this one is visible as soon as it is added, because the
         * session already holds a request.
         */
        private void addOverwriteDialogIfNeeded(UIElement frame) {
            if (ManuscriptClientSession.overwriteRequest() == null) {
                return;
            }
            UIElement dialog = confirmationDialog("Overwrite the server blueprint?");
            Button confirm = BlueprintLibraryUiKit.iconButton(Icons.CHECK, Component.literal("Overwrite"));
            confirm.setOnClick(event -> ManuscriptClientSession.confirmOverwrite());
            Button cancel = BlueprintLibraryUiKit.iconButton(Icons.CLOSE, Component.literal("Cancel"));
            cancel.setOnClick(event -> {
                // Cancel tells the session to drop the pending upload before hiding the prompt;
                // confirm leaves the prompt to be removed by a later rebuild.
                ManuscriptClientSession.cancelUpload();
                dialog.setVisible(false);
                dialog.setDisplay(false);
            });
            dialog.addChildren(confirm, cancel);
            frame.addChild(dialog);
        }

        /**
         * Absolutely positioned overlay of 208 by 28 at offset 38, 82 in its frame; it holds only
         * the message label, and callers append their own buttons after it.
         */
        private UIElement confirmationDialog(String message) {
            UIElement dialog = new UIElement().addClass(BlueprintLibraryUiKit.OVERLAY_CLASS).layout(layout -> {
                layout.positionType(TaffyPosition.ABSOLUTE);
                layout.left(38.0F);
                layout.top(82.0F);
                layout.width(208.0F);
                layout.height(28.0F);
                layout.paddingAll(6.0F);
                layout.flexDirection(FlexDirection.ROW);
                layout.alignItems(AlignItems.CENTER);
                layout.gapAll(BlueprintLibraryUiKit.GAP);
            });
            Label label = BlueprintLibraryUiKit.label(Component.literal(message), Horizontal.LEFT);
            label.layout(layout -> {
                layout.flex(1.0F);
                layout.height(BlueprintLibraryUiKit.STRING_HEIGHT);
            });
            dialog.addChild(label);
            return dialog;
        }

        /**
         * Connects the details dialog to local files: names, metadata reads, saves that may rename
         * a file, and error reporting.
         */
        private BlueprintDetailsDialog.Adapter<BlueprintToolLocalFiles.Entry> localDetailsAdapter() {
            return new BlueprintDetailsDialog.Adapter<>() {
                @Override
                public String name(BlueprintToolLocalFiles.Entry entry) {
                    return entry.name();
                }

                @Override
                public BlueprintDetailsDialog.Details details(BlueprintToolLocalFiles.Entry entry) throws IOException {
                    BlueprintToolLocalMetadata.Metadata metadata = BlueprintToolLocalMetadata.read(entry);
                    return new BlueprintDetailsDialog.Details(metadata.author(), metadata.description());
                }

                @Override
                public BlueprintToolLocalFiles.Entry save(BlueprintToolLocalFiles.Entry entry, String name, String author, String description, boolean overwrite) throws IOException {
                    BlueprintToolLocalFiles.Entry saved = entry;
                    // Renames only when the new name is non-blank and differs ignoring case, so
                    // changing "House" to "house" keeps the existing file and just rewrites
                    // metadata.
                    if (!name.isBlank() && !name.equalsIgnoreCase(entry.name())) {
                        saved = BlueprintToolLocalFiles.rename(entry, name, overwrite);
                    }
                    // Metadata is written to the renamed entry, and its cached preview is
                    // invalidated so the next draw rebuilds it.
                    BlueprintToolLocalMetadata.write(saved, author, description);
                    BlueprintToolLocalPreviewCache.invalidate(saved);
                    // Compares against the original entry's path, so a selection pointing at the
                    // renamed file moves to the new entry and a later upload uses the new path.
                    if (selected != null && selected.path().equals(entry.path())) {
                        selected = saved;
                    }
                    return saved;
                }

                @Override
                public void onError(IOException exception) {
                    // Passing true shows the red message above the hotbar rather than in chat.
                    player.displayClientMessage(Component.literal("Could not save blueprint details.")
                            .withStyle(ChatFormatting.RED), true);
                }
            };
        }

        /**
         * Draws the remote preview through the shared remote cache; detail and view are fixed when
         * the filled layout is built.
         */
        private final class RemotePreviewCanvas extends UIElement {
            private final RemoteBlueprintPreviewCache.Entry detail;
            private final SableBlueprintPreview.View view;

            private RemotePreviewCanvas(RemoteBlueprintPreviewCache.Entry detail, SableBlueprintPreview.View view) {
                this.detail = detail;
                this.view = view;
            }

            @Override
            public void drawBackgroundAdditional(GUIContext context) {
                // Flushing before and after separates the cache's texture draw from the GUI's
                // batched drawing on both sides.
                context.graphics.flush();
                remoteTextures.draw(
                        context,
                        detail,
                        view,
                        Math.round(getContentX()),
                        Math.round(getContentY()),
                        Math.max(1, Math.round(getContentWidth())),
                        Math.max(1, Math.round(getContentHeight())));
                context.graphics.flush();
            }
        }
    }

    /**
     * An IO failure while listing yields an empty list, so the grid shows no entries instead of
     * failing.
     */
    private static List<BlueprintToolLocalFiles.Entry> localEntries() {
        try {
            return BlueprintToolLocalFiles.list();
        } catch (IOException exception) {
            return List.of();
        }
    }

    /**
     * Builds one "name:millis|" part per entry, for example "a:1000|b:2000|" for two files. A
     * change in names, order, count or modification time changes the string, and an unreadable
     * time contributes 0. Each call lists the folder again through localEntries.
     */
    private static String localSignature() {
        StringBuilder signature = new StringBuilder();
        for (BlueprintToolLocalFiles.Entry entry : localEntries()) {
            signature.append(entry.name()).append(':');
            try {
                signature.append(Files.getLastModifiedTime(entry.path()).toMillis());
            } catch (IOException ignored) {
                signature.append('0');
            }
            signature.append('|');
        }
        return signature.toString();
    }

    /**
     * Null or blank values show as "-".
     */
    private static String blank(String value) {
        return value == null || value.isBlank() ? "-" : value;
    }

    /**
     * Maps each quarter turn to one isometric view; 0 degrees gives ISO_XP_ZP, the same view
     * localView starts with, and the switch covers the four turns with no default.
     */
    private static SableBlueprintPreview.View previewView(QuarterTurn rotation) {
        return switch (rotation) {
            case DEG_0 -> SableBlueprintPreview.View.ISO_XP_ZP;
            case DEG_90 -> SableBlueprintPreview.View.ISO_XP_ZN;
            case DEG_180 -> SableBlueprintPreview.View.ISO_XN_ZN;
            case DEG_270 -> SableBlueprintPreview.View.ISO_XN_ZP;
        };
    }
}
