// Stand-in for LowDragLib2's ItemSlot: an element showing one item slot, with its slot style kept as plain values.
// It takes the library's ItemHandlerSlot (Minecraft's Slot class has no stand-in here).
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.slot.ItemHandlerSlot;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.Consumer;

public class ItemSlot extends UIElement {
    /** The default slot background. */
    public static final IGuiTexture ITEM_SLOT_TEXTURE = new NamedTexture("item_slot");

    private final ItemHandlerSlot slot;
    private final SlotStyle slotStyle = new SlotStyle();

    public ItemSlot(ItemHandlerSlot slot) {
        this.slot = slot;
    }

    public ItemHandlerSlot getSlot() {
        return slot;
    }

    public ItemSlot slotStyle(Consumer<SlotStyle> change) {
        change.accept(slotStyle);
        return this;
    }

    public SlotStyle getSlotStyle() {
        return slotStyle;
    }

    /** How the slot takes part in quick moves and what it draws; the no-argument methods read the quick-move values back. */
    public static class SlotStyle {
        private int quickMovePriority;
        private boolean acceptQuickMove = true;
        private boolean isPlayerSlot;
        private IGuiTexture slotOverlay;
        private boolean showSlotOverlayOnlyEmpty;

        /** Quick moves fill the slots with the highest priority first. */
        public SlotStyle quickMovePriority(int priority) {
            this.quickMovePriority = priority;
            return this;
        }

        public SlotStyle acceptQuickMove(boolean accept) {
            this.acceptQuickMove = accept;
            return this;
        }

        /** Player slots are quick-moved from, never into. */
        public SlotStyle isPlayerSlot(boolean playerSlot) {
            this.isPlayerSlot = playerSlot;
            return this;
        }

        public SlotStyle slotOverlay(IGuiTexture overlay) {
            this.slotOverlay = overlay;
            return this;
        }

        public SlotStyle showSlotOverlayOnlyEmpty(boolean onlyEmpty) {
            this.showSlotOverlayOnlyEmpty = onlyEmpty;
            return this;
        }

        public int quickMovePriority() {
            return quickMovePriority;
        }

        public boolean acceptQuickMove() {
            return acceptQuickMove;
        }

        public boolean isPlayerSlot() {
            return isPlayerSlot;
        }
    }

    private record NamedTexture(String name) implements IGuiTexture {
        @Override
        public IGuiTexture copy() {
            return new NamedTexture(name);
        }
    }
}
