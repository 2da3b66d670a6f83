/*
 * An overlay dialog for editing one blueprint entry: a preview with angle arrows on the left, and
 * name, author and description fields on the right. open() first saves any draft of a different
 * entry, then loads the new entry's fields through the Adapter and shows the dialog. The close
 * button saves with overwrite confirmation, while switching entries or removing the dialog saves
 * without it. The entry field is shared by saving, reloading and the preview canvas, and a null
 * entry means there is nothing to save or show. The chosen angle is reported to the listener but
 * never saved with the entry.
 */
package dev.fenrivo.sableschematicapi.survival.client.ui;

import com.lowdragmc.lowdraglib2.gui.texture.Icons;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollDisplay;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollerMode;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextArea;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import dev.fenrivo.sableschematicapi.blueprint.preview.SableBlueprintPreview;
import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public final class BlueprintDetailsDialog<E> extends UIElement {
    private static final float WIDTH = 278;
    private static final float HEIGHT = 166;
    private static final float PREVIEW_SIZE = 94;
    private static final float RIGHT_WIDTH = 158;
    private static final float LABEL_WIDTH = 34;

    private final Adapter<E> adapter;
    private final BlueprintPreviewTextureCache<E> previewTextures;
    private final Consumer<SableBlueprintPreview.View> viewChanged;
    private final Label title;
    private final TextField name;
    private final TextField author;
    private final TextArea description;
    /**
     * Null while hidden or after details failed to load, which makes saveDraft a no-op. After each
     * successful save it holds whatever adapter.save returned, so later saves work on the updated
     * entry.
     */
    private E entry;
    private SableBlueprintPreview.View view = SableBlueprintPreview.View.ISO_XP_ZP;
    /**
     * Set after a name clash on close and passed to the next save, so a second close overwrites.
     * It is cleared by a successful save and by open().
     */
    private boolean confirmOverwrite;

    public BlueprintDetailsDialog(String id, Adapter<E> adapter,
                                  BlueprintPreviewTextureCache<E> previewTextures,
                                  Consumer<SableBlueprintPreview.View> viewChanged) {
        this.adapter = adapter;
        this.previewTextures = previewTextures;
        // A null listener becomes a no-op, so shiftView can call accept without a check.
        this.viewChanged = viewChanged == null ? ignored -> {} : viewChanged;
        setId(id);
        addClass(BlueprintLibraryUiKit.OVERLAY_CLASS);
        layout(layout -> {
            layout.positionType(TaffyPosition.ABSOLUTE);
            layout.left(3);
            layout.top(27);
            layout.width(WIDTH);
            layout.height(HEIGHT);
            layout.paddingAll(6);
            layout.flexDirection(FlexDirection.COLUMN);
            layout.gapAll(BlueprintLibraryUiKit.GAP);
        });

        this.title = BlueprintLibraryUiKit.label(Component.empty(), Horizontal.LEFT);
        title.layout(layout -> {
            layout.flex(1);
            layout.height(BlueprintLibraryUiKit.STRING_HEIGHT);
        });
        // This button is the only caller of saveDraft(true), so only closing it can ask for
        // overwrite confirmation.
        var close = BlueprintLibraryUiKit.iconButton(Icons.CLOSE, Component.literal("Save and close"));
        close.setOnClick(event -> saveAndClose());
        var header = BlueprintLibraryUiKit.row(id + "_header").addChildren(title, close);

        var canvas = new PreviewCanvas();
        canvas.layout(layout -> {
            layout.widthPercent(100);
            layout.heightPercent(100);
        });
        var previewFrame = new UIElement().addClass(BlueprintLibraryUiKit.PREVIEW_CLASS).layout(layout -> {
            layout.width(PREVIEW_SIZE);
            layout.height(PREVIEW_SIZE);
        }).addChild(canvas);
        var left = BlueprintLibraryUiKit.iconButton(Icons.LEFT, Component.literal("Previous preview angle"));
        left.setOnClick(event -> shiftView(-1));
        var right = BlueprintLibraryUiKit.iconButton(Icons.RIGHT, Component.literal("Next preview angle"));
        right.setOnClick(event -> shiftView(1));
        var navigation = new UIElement().layout(layout -> {
            layout.width(PREVIEW_SIZE);
            layout.height(BlueprintLibraryUiKit.BUTTON_SIZE);
            layout.flexDirection(FlexDirection.ROW);
            layout.alignItems(AlignItems.CENTER);
            layout.justifyContent(AlignContent.SPACE_BETWEEN);
        }).addChildren(left, right);
        var previewColumn = new UIElement().layout(layout -> {
            layout.width(PREVIEW_SIZE);
            // 166 - 52 = 114 pixels: room for the 94-pixel preview, the gap and the arrow row
            // inside the padded dialog.
            layout.height(HEIGHT - 52);
            layout.flexDirection(FlexDirection.COLUMN);
            layout.gapAll(BlueprintLibraryUiKit.GAP);
        }).addChildren(previewFrame, navigation);

        this.name = BlueprintLibraryUiKit.textField(id + "_name", "");
        this.author = BlueprintLibraryUiKit.textField(id + "_author", "");
        name.layout(layout -> { layout.flex(1); layout.height(BlueprintLibraryUiKit.STRING_HEIGHT); });
        author.layout(layout -> { layout.flex(1); layout.height(BlueprintLibraryUiKit.STRING_HEIGHT); });
        // 166 - 94 = 72 pixels tall, which leaves room above it for the name and author rows and
        // the description label.
        this.description = textArea(id + "_description", RIGHT_WIDTH, HEIGHT - 94);

        var fields = new UIElement().layout(layout -> {
            layout.width(RIGHT_WIDTH);
            layout.heightAuto();
            layout.flexDirection(FlexDirection.COLUMN);
            layout.gapAll(BlueprintLibraryUiKit.GAP);
        }).addChildren(
                fieldRow(id, "Name", name),
                fieldRow(id, "Author", author),
                fieldLabel("Description", RIGHT_WIDTH),
                description
        );
        var body = new UIElement().layout(layout -> {
            layout.widthPercent(100);
            layout.flex(1);
            layout.flexDirection(FlexDirection.ROW);
            layout.alignItems(AlignItems.FLEX_START);
            layout.gapAll(8);
        }).addChildren(previewColumn, fields);

        addChildren(header, body);
        // Starts hidden with no entry until open() is called.
        hide();
    }

    public void open(E entry, SableBlueprintPreview.View view) {
        // Only a different entry triggers this save. Because it runs without confirmation, a name
        // clash skips the save and the switch still goes ahead.
        if (this.entry != null && !this.entry.equals(entry)) saveDraft(false);
        this.entry = entry;
        // A null view falls back to the same default as the field's initial value.
        this.view = view == null ? SableBlueprintPreview.View.ISO_XP_ZP : view;
        // Clears a pending overwrite prompt so it cannot carry over to the new entry.
        this.confirmOverwrite = false;
        reload();
        setVisible(true);
        setDisplay(true);
    }

    @Override
    protected void onRemoved() {
        // Removal cannot be stopped, so it saves without confirmation. An IO error goes to
        // adapter.onError, and a name clash is skipped.
        saveDraft(false);
        super.onRemoved();
    }

    private void saveAndClose() {
        // The dialog stays open when saveDraft returns false: after the first name clash, or after
        // an IO error during a close.
        if (saveDraft(true)) {
            hide();
        }
    }

    private void hide() {
        // Clearing the entry makes later saveDraft calls, such as the one in onRemoved, return
        // without saving.
        this.entry = null;
        setVisible(false);
        setDisplay(false);
    }

    private void reload() {
        if (entry == null) return;
        // Resetting the title also removes any overwrite prompt text written by saveDraft.
        title.setText(Component.literal(adapter.name(entry)));
        name.setText(adapter.name(entry));
        try {
            var details = adapter.details(entry);
            author.setText(details.author());
            // The stored text is split into the text area's lines, and saveDraft joins them back
            // with "\n".
            description.setLines(Arrays.asList(lines(details.description())));
        } catch (IOException exception) {
            author.setText("");
            description.setLines(List.of(""));
            adapter.onError(exception);
            // Without an entry nothing is saved, so the blank fields never replace the stored ones.
            this.entry = null;
        }
    }

    private void shiftView(int delta) {
        var values = SableBlueprintPreview.View.values();
        // floorMod wraps both ways: with n views, moving left from ordinal 0 gives (0 - 1)
        // floorMod n = n - 1, the last view.
        view = values[Math.floorMod(view.ordinal() + delta, values.length)];
        // Only the listener and the preview canvas see the new angle; saveDraft does not pass it
        // to the adapter.
        viewChanged.accept(view);
    }

    /**
     * Returns whether the dialog may close. When the target name already exists and confirmation is allowed,
     * the first attempt asks the user to close again, which then overwrites.
     */
    private boolean saveDraft(boolean allowConfirmation) {
        if (entry == null) return true;
        try {
            // The name is trimmed but the author is not. The returned entry replaces the current
            // one, so the preview and later saves follow it.
            this.entry = adapter.save(entry, name.getText().trim(), author.getText(),
                    String.join("\n", description.getValue()), confirmOverwrite);
            this.confirmOverwrite = false;
            return true;
        } catch (FileAlreadyExistsException exception) {
            if (allowConfirmation) {
                confirmOverwrite = true;
                title.setText(Component.literal("Name exists; close again to overwrite."));
                return false;
            }
            // Without confirmation a clash is ignored: nothing is written and the caller proceeds.
            return true;
        } catch (IOException exception) {
            adapter.onError(exception);
            // An error on close keeps the dialog open so the edits are not lost. Without
            // confirmation the caller proceeds anyway.
            return !allowConfirmation;
        }
    }

    private static UIElement fieldRow(String id, String name, TextField field) {
        // Row ids combine the dialog id and the lower-cased label, e.g. "dlg" and "Author" give
        // "dlg_author". Locale.ROOT keeps this independent of the user's locale.
        return BlueprintLibraryUiKit.row(id + "_" + name.toLowerCase(Locale.ROOT)).addChildren(
                fieldLabel(name, LABEL_WIDTH),
                field
        );
    }

    private static Label fieldLabel(String text, float width) {
        var label = BlueprintLibraryUiKit.label(Component.literal(text), Horizontal.LEFT);
        label.layout(layout -> {
            layout.width(width);
            layout.height(BlueprintLibraryUiKit.STRING_HEIGHT);
            // Stops labels from shrinking, so the text fields take only the remaining width of the
            // row.
            layout.flexShrink(0);
        });
        return label;
    }

    private static TextArea textArea(String id, float width, float height) {
        var area = new TextArea();
        area.setId(id);
        area.textAreaStyle(style -> style.textColor(0xFFFFFFFF)
                .cursorColor(0xFFFFFFFF)
                .textShadow(false)
                .fontSize(8)
                .verticalScrollDisplay(ScrollDisplay.AUTO)
                .horizontalScrollDisplay(ScrollDisplay.NEVER)
                .viewMode(ScrollerMode.VERTICAL)
                .lineSpacing(1));
        area.layout(layout -> {
            layout.width(width);
            layout.height(height);
        });
        return area;
    }

    private static String[] lines(String value) {
        // \R matches any line break, and limit -1 keeps trailing empty lines, e.g. "a\n" gives
        // ["a", ""]. Null or empty text gives one empty line.
        return value == null || value.isEmpty() ? new String[] {""} : value.split("\\R", -1);
    }

    /**
     * Null author or description become "", so reload can pass them on without checks.
     */
    public record Details(String author, String description) {
        public Details {
            author = author == null ? "" : author;
            description = description == null ? "" : description;
        }
    }

    /**
     * Supplies the dialog's data: name fills the title and name field, details fills the other
     * fields on reload, and save returns the entry the dialog keeps editing. onError ignores
     * errors unless overridden.
     */
    public interface Adapter<E> {
        String name(E entry);

        Details details(E entry) throws IOException;

        /**
         * The dialog reads FileAlreadyExistsException as a name clash that can be confirmed by
         * calling again with confirmOverwrite true.
         */
        E save(E entry, String name, String author, String description, boolean confirmOverwrite) throws IOException;

        default void onError(IOException exception) {
        }
    }

    private final class PreviewCanvas extends UIElement {
        @Override
        public void drawBackgroundAdditional(GUIContext guiContext) {
            // Flush pending GUI draws so the preview texture is layered correctly.
            guiContext.graphics.flush();
            // The entry may be null here after hide() or a failed load. Width and height are
            // rounded and clamped to at least 1 pixel.
            previewTextures.draw(guiContext, entry, view, Math.round(getContentX()), Math.round(getContentY()),
                    Math.max(1, Math.round(getContentWidth())), Math.max(1, Math.round(getContentHeight())));
            // The flush after the draw sends the preview out before anything drawn after this
            // element.
            guiContext.graphics.flush();
        }
    }
}
