/*
 * Builds the film printer screen as a row holding a material list on the left, a control panel on
 * the right and a hidden refund confirmation overlay. The overlay is created first because the
 * right panel's refund button needs it in order to show it. The material list reads the printer's
 * phase, next budget and refund queue on every screen tick and rebuilds its rows only when one of
 * them changes. It also sends a budget check packet when it is built and every 20 ticks after
 * that. Machine slots wrap the printer's inventory, and each has its own quick-move priority.
 */
package dev.fenrivo.sableschematicapi.survival.filmprinter;

import com.lowdragmc.lowdraglib2.gui.slot.ItemHandlerSlot;
import com.lowdragmc.lowdraglib2.gui.texture.Icons;
import com.lowdragmc.lowdraglib2.gui.texture.ItemStackTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.inventory.InventorySlots;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;

import dev.fenrivo.sableschematicapi.network.SableSchematicApiPackets;
import dev.fenrivo.sableschematicapi.survival.BudgetLine;
import dev.fenrivo.sableschematicapi.survival.SurvivalMachineUiKit;
import dev.fenrivo.sableschematicapi.survival.client.ui.BlueprintLibraryUiKit;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Builds the ModularUI screen for the film printer. */
public final class FilmPrinterUiRenderer {
    private static final float LEFT_WIDTH = 160.0F;
    private static final float RIGHT_WIDTH = 204.0F;
    private static final float ROOT_HEIGHT = 235.0F;
    private static final float MATERIAL_LIST_HEIGHT = ROOT_HEIGHT - 36.0F;

    private FilmPrinterUiRenderer() {
    }

    /**
     * Creates the root, adds the material panel, the right panel and the overlay as its children,
     * and wraps them in a ModularUI for the given player using the merged stylesheet.
     */
    public static ModularUI render(FilmPrinterBlockEntity printer, Player player) {
        UIElement root = new UIElement()
                .setId("film_printer_root")
                .addClass(BlueprintLibraryUiKit.ROOT_CLASS)
                .addLocalStylesheet(BlueprintLibraryUiKit.LSS)
                .layout(layout -> {
                    // Total width is 204 + 160 + 16 = 380, where the extra 16 covers 6 padding on
                    // each side plus the single 4 gap between the two panels.
                    layout.width(RIGHT_WIDTH + LEFT_WIDTH + 16.0F);
                    layout.height(ROOT_HEIGHT);
                    layout.paddingAll(6.0F);
                    layout.flexDirection(FlexDirection.ROW);
                    layout.alignItems(AlignItems.STRETCH);
                    layout.gapAll(4.0F);
                });
        // Built before the right panel so that the refund button's click handler can refer to this
        // element and make it visible.
        UIElement confirmation = refundConfirmation(printer);
        root.addChildren(materialPanel(printer), rightPanel(printer, confirmation), confirmation);
        return ModularUI.of(UI.of(root, List.of(StylesheetManager.INSTANCE.getStylesheetSafe(StylesheetManager.ORE_MERGED))), player);
    }

    /**
     * The left column: a header with a title, a clipboard slot and two buttons, above a framed
     * scrolling list of materials.
     */
    private static UIElement materialPanel(FilmPrinterBlockEntity printer) {
        UIElement panel = new UIElement().layout(layout -> {
            layout.width(LEFT_WIDTH);
            layout.heightPercent(100.0F);
            layout.flexDirection(FlexDirection.COLUMN);
            layout.gapAll(4.0F);
        });
        UIElement header = SurvivalMachineUiKit.row("film_printer_material_header");
        // The title comes from a supplier, so it changes to the refund queue heading whenever the
        // printer is in the REFUNDING phase and shows the budget heading otherwise.
        Label title = SurvivalMachineUiKit.dynamicLabel(() -> Component.translatable(
                printer.phase() == FilmPrinterPhase.REFUNDING
                        ? "sable_schematic_api.film_printer.ui.refund_queue"
                        : "block.sable_schematic_api.blueprint_budget"),
                SurvivalMachineUiKit.TEXT_COLOR);
        title.layout(layout -> {
            layout.flex(1.0F);
            layout.height(14.0F);
        });
        // The clipboard slot's quick-move priority of 70 sits below the manuscript (100), input
        // film (90) and output film (80) slots.
        ItemSlot clipboard = machineSlot(printer, FilmPrinterBlockEntity.CLIPBOARD_SLOT, 70, true);
        Button write = BlueprintLibraryUiKit.iconButton(Icons.SAVE,
                Component.translatable("sable_schematic_api.film_printer.ui.write_clipboard"));
        // Writing the budget is done in the server-click handler, while refresh below only sends a
        // budget check packet with its flag set to true.
        write.setOnServerClick(event -> printer.writeBudgetToClipboard());
        Button refresh = BlueprintLibraryUiKit.iconButton(Icons.REPLAY,
                Component.translatable("sable_schematic_api.film_printer.ui.refresh"));
        refresh.setOnClick(event -> SableSchematicApiPackets.sendFilmPrinterBudgetCheck(printer, true));
        header.addChildren(title, clipboard, write, refresh);
        UIElement listFrame = new UIElement()
                .addClass(BlueprintLibraryUiKit.DETAILS_CLASS)
                .layout(layout -> {
                    layout.widthPercent(100.0F);
                    layout.flex(1.0F);
                    layout.paddingAll(3.0F);
                });
        MaterialList list = new MaterialList(printer);
        list.layout(layout -> {
            layout.widthPercent(100.0F);
            // The height is fixed at 235 - 36 = 199 instead of flexing, so the scroller always has
            // a set viewport height however many rows it holds.
            layout.height(MATERIAL_LIST_HEIGHT);
        });
        listFrame.addChild(list);
        panel.addChildren(header, listFrame);
        return panel;
    }

    /**
     * The right column stacks a header with toggle and refund buttons, a status panel, the machine
     * slot row and the player inventory.
     */
    private static UIElement rightPanel(FilmPrinterBlockEntity printer, UIElement confirmation) {
        UIElement right = new UIElement().layout(layout -> {
            layout.width(RIGHT_WIDTH);
            layout.heightPercent(100.0F);
            layout.flexDirection(FlexDirection.COLUMN);
            layout.gapAll(4.0F);
        });
        UIElement header = SurvivalMachineUiKit.row("film_printer_header");
        Label title = SurvivalMachineUiKit.label(Component.translatable("block.sable_schematic_api.film_printer"),
                Horizontal.LEFT, SurvivalMachineUiKit.TEXT_COLOR);
        title.layout(layout -> {
            layout.flex(1.0F);
            layout.height(14.0F);
        });
        // The icon is picked once, from the enabled state at the moment the screen is built.
        Button toggle = BlueprintLibraryUiKit.iconButton(printer.enabled() ? Icons.PLAY_PAUSE : Icons.PLAY,
                Component.translatable("sable_schematic_api.film_printer.ui.toggle"));
        toggle.setOnServerClick(event -> printer.setEnabled(!printer.enabled()));
        Button refund = BlueprintLibraryUiKit.iconButton(Icons.REPLAY,
                Component.translatable("sable_schematic_api.film_printer.ui.refund"));
        // This click only opens the confirmation overlay, and only when the printer allows a
        // refund. The refund itself is requested from the overlay's confirm button.
        refund.setOnClick(event -> {
            if (printer.canRequestRefund()) {
                confirmation.setVisible(true);
                confirmation.setDisplay(true);
            }
        });
        header.addChildren(title, toggle, refund);

        // Each line takes its text from a printer method through a supplier, so the five status
        // lines follow the printer's state without the panel being rebuilt.
        UIElement status = verticalPanel("film_printer_status");
        status.addChildren(
                dynamicLine(printer::statusLine),
                dynamicLine(printer::taskLine),
                dynamicLine(printer::hashLine),
                dynamicLine(printer::progressLine),
                dynamicLine(printer::nextLine));

        UIElement slots = verticalPanel("film_printer_slots");
        UIElement slotRow = SurvivalMachineUiKit.row("film_printer_slot_row");
        slotRow.layout(layout -> layout.height(18.0F));
        // The output slot is built with canPlace false, so the player can take items from it but
        // cannot put any in.
        ItemSlot manuscript = machineSlot(printer, FilmPrinterBlockEntity.MANUSCRIPT_SLOT, 100, true);
        ItemSlot input = machineSlot(printer, FilmPrinterBlockEntity.INPUT_FILM_SLOT, 90, true);
        Label arrow = SurvivalMachineUiKit.label(Component.literal("→"), Horizontal.CENTER,
                SurvivalMachineUiKit.TEXT_COLOR);
        arrow.layout(layout -> {
            layout.width(16.0F);
            layout.height(18.0F);
        });
        ItemSlot output = machineSlot(printer, FilmPrinterBlockEntity.OUTPUT_FILM_SLOT, 80, false);
        slotRow.addChildren(manuscript, input, arrow, output);
        slots.addChildren(slotRow);

        UIElement playerInventory = verticalPanel("film_printer_player_inventory_panel");
        InventorySlots inventory = new InventorySlots();
        // Player slots use quick-move priority 0, below every machine slot, and show the slot
        // texture only while they are empty.
        inventory.apply(slot -> slot.slotStyle(style -> style.slotOverlay(ItemSlot.ITEM_SLOT_TEXTURE.copy())
                .showSlotOverlayOnlyEmpty(true)
                .quickMovePriority(0)
                .acceptQuickMove(true)
                .isPlayerSlot(true)));
        inventory.layout(layout -> {
            layout.width(162.0F);
            layout.height(77.0F);
            layout.alignSelf(AlignItems.CENTER);
        });
        playerInventory.addChildren(inventory);

        right.addChildren(header, status, slots, playerInventory);
        return right;
    }

    /**
     * A fixed-size overlay placed absolutely at (94, 62) inside the root, holding a warning, a
     * confirm button and a cancel button.
     */
    private static UIElement refundConfirmation(FilmPrinterBlockEntity printer) {
        UIElement dialog = new UIElement()
                .setId("film_printer_refund_confirm")
                .addClass(BlueprintLibraryUiKit.OVERLAY_CLASS)
                .layout(layout -> {
                    layout.positionType(TaffyPosition.ABSOLUTE);
                    layout.left(94.0F);
                    layout.top(62.0F);
                    layout.width(190.0F);
                    layout.height(30.0F);
                    layout.paddingAll(6.0F);
                    layout.flexDirection(FlexDirection.ROW);
                    layout.alignItems(AlignItems.CENTER);
                    layout.gapAll(BlueprintLibraryUiKit.GAP);
                });
        Label warning = SurvivalMachineUiKit.label(Component.translatable("sable_schematic_api.film_printer.ui.refund_confirm"),
                Horizontal.LEFT, SurvivalMachineUiKit.TEXT_COLOR);
        warning.layout(layout -> {
            layout.flex(1.0F);
            layout.height(14.0F);
        });
        Button confirm = BlueprintLibraryUiKit.iconButton(Icons.CHECK,
                Component.translatable("sable_schematic_api.film_printer.ui.confirm"));
        // Confirm sends the refund request through the server handler and also hides the overlay
        // through the client handler. Cancel only hides it.
        confirm.setOnServerClick(event -> printer.requestRefund());
        confirm.setOnClick(event -> {
            dialog.setVisible(false);
            dialog.setDisplay(false);
        });
        Button cancel = BlueprintLibraryUiKit.iconButton(Icons.CLOSE,
                Component.translatable("sable_schematic_api.film_printer.ui.cancel"));
        cancel.setOnClick(event -> {
            dialog.setVisible(false);
            dialog.setDisplay(false);
        });
        dialog.addChildren(warning, confirm, cancel);
        // Starts hidden. Visible and display are always set together here and in the button
        // handlers.
        dialog.setVisible(false);
        dialog.setDisplay(false);
        return dialog;
    }

    /**
     * A shared framed column used for the status, slot and player inventory panels: full width,
     * automatic height, 4 padding and a 2 gap.
     */
    private static UIElement verticalPanel(String id) {
        return new UIElement()
                .setId(id)
                .addClass(BlueprintLibraryUiKit.DETAILS_CLASS)
                .layout(layout -> {
                    layout.widthPercent(100.0F);
                    layout.heightAuto();
                    layout.paddingAll(4.0F);
                    layout.flexDirection(FlexDirection.COLUMN);
                    layout.gapAll(2.0F);
                });
    }

    /**
     * A full-width, 14-high muted label whose text is taken from the supplier, used for each
     * status line.
     */
    private static Label dynamicLine(Supplier<Component> supplier) {
        Label label = SurvivalMachineUiKit.dynamicLabel(supplier, SurvivalMachineUiKit.MUTED_TEXT_COLOR);
        label.addClass(BlueprintLibraryUiKit.STATE_CLASS);
        label.layout(layout -> {
            layout.widthPercent(100.0F);
            layout.height(14.0F);
        });
        return label;
    }

    /**
     * Placement needs both the canPlace flag and the inventory's own isItemValid check for that
     * slot. The priority value is passed on as the slot's quick-move priority.
     */
    private static ItemSlot machineSlot(FilmPrinterBlockEntity printer, int slot, int priority, boolean canPlace) {
        ItemHandlerSlot handler = new ItemHandlerSlot(printer.inventory(), slot)
                .setCanPlace(stack -> canPlace && printer.inventory().isItemValid(slot, stack));
        ItemSlot itemSlot = new ItemSlot(handler);
        itemSlot.slotStyle(style -> style.quickMovePriority(priority)
                .acceptQuickMove(true)
                .isPlayerSlot(false));
        itemSlot.layout(layout -> {
            layout.width(18.0F);
            layout.height(18.0F);
            layout.flexShrink(0.0F);
        });
        return itemSlot;
    }

    /**
     * A scroll view whose rows show either the next budget or the refund queue. It keeps the last
     * phase, budget and refund lists it drew so that it can tell when a rebuild is needed.
     */
    private static final class MaterialList extends ScrollerView {
        private final FilmPrinterBlockEntity printer;
        private List<BudgetLine> previousBudget = List.of();
        private List<ItemStack> previousRefund = List.of();
        private FilmPrinterPhase previousPhase;
        /**
         * Counts screen ticks between budget check requests and is reset to 0 at 20.
         */
        private int snapshotCheckTicks;

        private MaterialList(FilmPrinterBlockEntity printer) {
            this.printer = printer;
            viewContainer(container -> container.layout(layout -> {
                layout.width(LEFT_WIDTH - 16.0F);
                layout.heightAuto();
                layout.flexDirection(FlexDirection.COLUMN);
                layout.gapAll(1.0F);
            }));
            // Fills the rows and requests a budget check straight away, so the list is not empty
            // until the first 20-tick request.
            refresh();
            SableSchematicApiPackets.sendFilmPrinterBudgetCheck(this.printer, false);
        }

        @Override
        public void screenTick() {
            super.screenTick();
            // Sends a request on every 20th tick, so with the counter starting at 0 the requests
            // go out at ticks 20, 40, 60 and so on.
            if (++snapshotCheckTicks >= 20) {
                snapshotCheckTicks = 0;
                SableSchematicApiPackets.sendFilmPrinterBudgetCheck(printer, false);
            }
            List<BudgetLine> budget = printer.nextBudget();
            List<ItemStack> refund = printer.refundQueue();
            // Rebuilds when the phase changes or either list differs from the snapshot taken at
            // the last refresh.
            if (previousPhase != printer.phase()
                    || !sameBudget(previousBudget, budget)
                    || !sameStacks(previousRefund, refund)) {
                refresh();
            }
        }

        /**
         * Clears all rows and records the new snapshot before building rows, so the next tick
         * compares against exactly what is shown.
         */
        private void refresh() {
            clearAllScrollViewChildren();
            previousPhase = printer.phase();
            previousBudget = printer.nextBudget();
            previousRefund = printer.refundQueue();
            // While refunding, the list shows the refund queue with raw counts, using false so no
            // row is coloured green, and then returns early.
            if (previousPhase == FilmPrinterPhase.REFUNDING) {
                if (previousRefund.isEmpty()) {
                    addScrollViewChild(emptyLabel("sable_schematic_api.film_printer.ui.refund_empty"));
                } else {
                    for (ItemStack item : previousRefund) {
                        addScrollViewChild(itemRow(item, "x" + item.getCount(), false));
                    }
                }
                return;
            }
            if (previousBudget.isEmpty()) {
                addScrollViewChild(emptyLabel("sable_schematic_api.blueprint_cannon.ui.budget_empty"));
                return;
            }
            List<BudgetLine> sorted = new ArrayList<>(previousBudget);
            // Because false sorts before true, unsatisfied lines come first. List.sort is stable,
            // so lines keep their budget order within each group.
            sorted.sort(Comparator.comparing(BudgetLine::satisfied));
            for (BudgetLine line : sorted) {
                // The shown count is capped at the requirement: available 40 against required 32
                // shows "32/32". Unlimited lines show "∞/32" instead.
                int shown = Math.min(line.available(), line.required());
                String count = line.unlimited()
                        ? "∞/" + line.required()
                        : shown + "/" + line.required();
                addScrollViewChild(itemRow(line.item(), count, line.satisfied()));
            }
        }

        private static Label emptyLabel(String key) {
            Label label = SurvivalMachineUiKit.label(Component.translatable(key), Horizontal.LEFT,
                    SurvivalMachineUiKit.MUTED_TEXT_COLOR);
            label.layout(layout -> {
                layout.widthPercent(100.0F);
                layout.height(14.0F);
            });
            return label;
        }

        /**
         * A row with a 14x14 item icon, the item's hover name and a right-aligned count. Name and
         * count are green (0xFF55FF55) when the line is satisfied.
         */
        private static UIElement itemRow(ItemStack item, String count, boolean satisfied) {
            UIElement row = SurvivalMachineUiKit.row("film_printer_material_line");
            row.addClass(BlueprintLibraryUiKit.TILE_CLASS);
            UIElement icon = new UIElement()
                    .layout(layout -> {
                        layout.width(14.0F);
                        layout.height(14.0F);
                        layout.flexShrink(0.0F);
                    })
                    .style(style -> style.backgroundTexture(new ItemStackTexture(item)));
            int color = satisfied ? 0xFF55FF55 : SurvivalMachineUiKit.TEXT_COLOR;
            Label name = SurvivalMachineUiKit.label(item.getHoverName(), Horizontal.LEFT, color);
            name.layout(layout -> {
                layout.flex(1.0F);
                layout.height(14.0F);
            });
            Label amount = SurvivalMachineUiKit.label(Component.literal(count), Horizontal.RIGHT, color);
            // The count has a fixed width of 38, no wrapping and does not shrink, so the name
            // label takes all the width that remains.
            amount.textStyle(style -> style.textWrap(TextWrap.NONE).textAlignVertical(Vertical.CENTER));
            amount.layout(layout -> {
                layout.width(38.0F);
                layout.height(14.0F);
                layout.flexShrink(0.0F);
            });
            row.addChildren(icon, name, amount);
            return row;
        }

        /**
         * Compares the two lists position by position, so the same lines in a different order
         * count as a change. Each pair is compared on required, available, unlimited and item with
         * components.
         */
        private static boolean sameBudget(List<BudgetLine> left, List<BudgetLine> right) {
            if (left.size() != right.size()) {
                return false;
            }
            for (int i = 0; i < left.size(); i++) {
                BudgetLine a = left.get(i);
                BudgetLine b = right.get(i);
                if (a.required() != b.required() || a.available() != b.available()
                        || a.unlimited() != b.unlimited() || !ItemStack.isSameItemSameComponents(a.item(), b.item())) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Compares by position on count and on item with components. Any difference in length,
         * order or amount triggers a rebuild.
         */
        private static boolean sameStacks(List<ItemStack> left, List<ItemStack> right) {
            if (left.size() != right.size()) {
                return false;
            }
            for (int i = 0; i < left.size(); i++) {
                if (left.get(i).getCount() != right.get(i).getCount()
                        || !ItemStack.isSameItemSameComponents(left.get(i), right.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }
}
