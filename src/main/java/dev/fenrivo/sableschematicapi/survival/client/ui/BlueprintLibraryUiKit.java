/*
 * Holds the sizes, style class names and stylesheet for the Blueprint Library screen, plus
 * factories that build preset LowDragLib rows, labels, icon buttons and text fields from them. The
 * sizes are meant to fit together: a row is exactly one BUTTON_SIZE tall, so icon buttons fill it,
 * and labels and fields use STRING_HEIGHT. The LSS selectors name the same strings as the *_CLASS
 * constants, so an element styled by this sheet must carry one of those class names.
 */
package dev.fenrivo.sableschematicapi.survival.client.ui;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;

import net.minecraft.network.chat.Component;

/** Shared geometry and LSS classes for the Blueprint Library UI. */
public final class BlueprintLibraryUiKit {

    /**
     * CONTENT_WIDTH is 12 less than ROOT_WIDTH, so content placed at this width leaves 6 units on
     * each side of a root of this width.
     */
    public static final float ROOT_WIDTH = 284.0F;
    public static final float ROOT_HEIGHT = 210.0F;
    public static final float CONTENT_WIDTH = 272.0F;
    public static final float STRING_HEIGHT = 12.0F;
    public static final float BUTTON_SIZE = 16.0F;
    public static final float GAP = 4.0F;

    /**
     * Each value must stay identical to its selector in LSS; renaming one without the other leaves
     * matching elements unstyled.
     */
    public static final String ROOT_CLASS = "__blueprint_library_root__";
    public static final String STATE_CLASS = "__blueprint_library_state__";
    public static final String TILE_CLASS = "__blueprint_library_tile__";
    public static final String NAME_CLASS = "__blueprint_library_name__";
    public static final String PREVIEW_CLASS = "__blueprint_library_preview__";
    public static final String DETAILS_CLASS = "__blueprint_library_details__";
    public static final String OVERLAY_CLASS = "__blueprint_library_overlay__";

    /**
     * Tiles have no background and no padding until hovered, when they get a translucent dark
     * fill; the other panels get the built-in rectangle or border textures.
     */
    public static final String LSS = """
            .__blueprint_library_root__ {
              background: built-in(ui-ore:BORDER_7);
            }

            .__blueprint_library_state__, .__blueprint_library_name__ {
              background: built-in(ui-ore:RECT2);
              padding-horizontal: 2;
            }

            .__blueprint_library_tile__ {
              background: empty;
              padding-all: 0;
            }

            .__blueprint_library_tile__:hovered {
              background: #66383838;
            }

            .__blueprint_library_preview__ {
              background: built-in(ui-ore:RECT2);
              padding-all: 2;
            }

            .__blueprint_library_details__ {
              background: built-in(ui-ore:RECT2);
              padding-all: 4;
            }

            .__blueprint_library_overlay__ {
              background: built-in(ui-ore:BORDER_7);
            }
            """;

    private BlueprintLibraryUiKit() {
    }

    /**
     * The row spans the parent's full width, lays children left to right, centres them vertically
     * and spaces them by GAP. flexShrink 0 stops the row being squeezed below BUTTON_SIZE when a
     * parent column runs out of height.
     */
    public static UIElement row(String id) {
        return new UIElement().setId(id).layout(layout -> {
            layout.widthPercent(100.0F);
            layout.height(BUTTON_SIZE);
            layout.flexDirection(FlexDirection.ROW);
            layout.alignItems(AlignItems.CENTER);
            layout.gapAll(GAP);
            layout.flexShrink(0.0F);
        });
    }

    /**
     * Left-aligned label stretched to the full parent width at one text line's height, used for
     * headings.
     */
    public static Label title(Component text) {
        Label label = label(text, Horizontal.LEFT);
        label.layout(layout -> {
            layout.widthPercent(100.0F);
            layout.height(STRING_HEIGHT);
        });
        return label;
    }

    /**
     * Adaptive width and height are off, so the label keeps the size its layout gives it instead
     * of growing to its text; text that does not fit rolls on hover. Text is white, unshadowed,
     * 8-point and vertically centred; the caller chooses horizontal alignment.
     */
    public static Label label(Component text, Horizontal horizontal) {
        Label label = new Label();
        label.setText(text);
        label.textStyle(style -> style
                .adaptiveWidth(false)
                .adaptiveHeight(false)
                .textWrap(TextWrap.HOVER_ROLL)
                .textColor(0xFFFFFFFF)
                .textShadow(false)
                .fontSize(8.0F)
                .textAlignHorizontal(horizontal)
                .textAlignVertical(Vertical.CENTER));
        return label;
    }

    /**
     * A square BUTTON_SIZE button with the icon only and the tooltip as its hover text. Zero
     * padding lets the icon use the whole square, and flexShrink 0 keeps it square inside a
     * crowded row.
     */
    public static Button iconButton(IGuiTexture icon, Component tooltip) {
        Button button = new Button();
        button.noText();
        button.addPreIcon(icon);
        button.style(style -> style.tooltips(tooltip));
        button.layout(layout -> {
            layout.width(BUTTON_SIZE);
            layout.height(BUTTON_SIZE);
            layout.paddingAll(0.0F);
            layout.flexShrink(0.0F);
        });
        return button;
    }

    /**
     * The id lets other code find this field in the tree. Only the height is fixed here, so the
     * width comes from the caller's layout.
     */
    public static TextField textField(String id, String value) {
        TextField field = new TextField();
        field.setId(id);
        field.setText(value);
        field.textFieldStyle(style -> style
                .textColor(0xFFFFFFFF)
                .cursorColor(0xFFFFFFFF)
                .textShadow(false)
                .fontSize(8.0F));
        field.layout(layout -> {
            layout.height(STRING_HEIGHT);
            layout.paddingHorizontal(2.0F);
        });
        return field;
    }
}
