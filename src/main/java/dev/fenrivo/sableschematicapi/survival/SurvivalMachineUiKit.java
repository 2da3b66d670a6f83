package dev.fenrivo.sableschematicapi.survival;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

import dev.fenrivo.sableschematicapi.survival.client.ui.BlueprintLibraryUiKit;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/** Shared rows and labels of the machine screens (welder, film printer, projector, physics manager). */
public final class SurvivalMachineUiKit {

    /** Opaque white, the text colour of the Blueprint Library labels. Colours are ARGB. */
    public static final int TEXT_COLOR = 0xFFFFFFFF;
    /** Opaque grey for hints and secondary lines. */
    public static final int MUTED_TEXT_COLOR = 0xFFA0A0A0;

    private SurvivalMachineUiKit() {
    }

    /**
     * Same strip as the Blueprint Library rows: full width, one button tall, children centred in a row.
     */
    public static UIElement row(String id) {
        return BlueprintLibraryUiKit.row(id);
    }

    /**
     * A Blueprint Library label drawn in the given colour instead of white.
     */
    public static Label label(Component text, Horizontal horizontal, int color) {
        Label label = BlueprintLibraryUiKit.label(text, horizontal);
        // Applied after the shared style, so this colour replaces the white it set.
        label.textStyle(style -> style.textColor(color));
        return label;
    }

    /**
     * Left-aligned label whose text is read from the supplier when built and again on every screen tick.
     */
    public static Label dynamicLabel(Supplier<Component> text, int color) {
        return new DynamicLabel(text, color);
    }

    /**
     * BlueprintLibraryUiKit.label builds a plain Label, so this subclass repeats its text style (with the given
     * colour) rather than reusing it.
     */
    private static final class DynamicLabel extends Label {
        private final Supplier<Component> text;

        private DynamicLabel(Supplier<Component> text, int color) {
            this.text = text;
            // Width and height do not adapt to the text, so text that changes every tick does not
            // resize the row.
            textStyle(style -> style
                    .adaptiveWidth(false)
                    .adaptiveHeight(false)
                    .textWrap(TextWrap.HOVER_ROLL)
                    .textColor(color)
                    .textShadow(false)
                    .fontSize(8.0F)
                    .textAlignHorizontal(Horizontal.LEFT)
                    .textAlignVertical(Vertical.CENTER));
            // Set here so the label has text before its first tick.
            setText(text.get());
        }

        @Override
        public void screenTick() {
            super.screenTick();
            // The supplier runs on every screen tick, so a new component can be given each time.
            setText(text.get());
        }
    }
}
