/*
 * Builds the projector's LDLib2 screen as one column with three parts: status text, a control row,
 * and the player's inventory. The four text lines pull their text from projector methods through
 * suppliers. The control row has a slot bound to slot 0 of the projector's inventory and one
 * action button. The button's label follows the projector's phase, and a click runs operate on the
 * server.
 */
package dev.fenrivo.sableschematicapi.survival.projector;

import com.lowdragmc.lowdraglib2.gui.slot.ItemHandlerSlot;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.inventory.InventorySlots;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;

import dev.fenrivo.sableschematicapi.survival.SurvivalMachineUiKit;
import dev.fenrivo.sableschematicapi.survival.client.ui.BlueprintLibraryUiKit;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Modern LDLib2 projector interface. */
public final class ProjectorUiRenderer {
    private ProjectorUiRenderer() {
    }

    public static ModularUI render(ProjectorBlockEntity projector, Player player) {
        // The 236x194 root minus 6 padding per side leaves 182 high.
        UIElement root = new UIElement()
                .setId("projector_root")
                .addClass(BlueprintLibraryUiKit.ROOT_CLASS)
                .addLocalStylesheet(BlueprintLibraryUiKit.LSS)
                .layout(layout -> {
                    layout.width(236);
                    layout.height(194);
                    layout.paddingAll(6);
                    layout.flexDirection(FlexDirection.COLUMN);
                    layout.gapAll(4);
                });
        UIElement details = new UIElement().addClass(BlueprintLibraryUiKit.DETAILS_CLASS)
                .layout(layout -> {
                    layout.widthPercent(100);
                    // Flex 1 gives details whatever height is left: 182 minus two 4-pixel gaps,
                    // the 18-high controls and the 85-high inventory panel leaves 71. That holds
                    // four 14-high lines plus three 2-pixel gaps, 62 in all.
                    layout.flex(1);
                    layout.flexDirection(FlexDirection.COLUMN);
                    layout.gapAll(2);
                });

        details.addChildren(line(projector::filmLine), line(projector::bodyLine), line(projector::statusLine), line(projector::progressLine));

        UIElement playerInventoryPanel = new UIElement().addClass(BlueprintLibraryUiKit.DETAILS_CLASS)
                .layout(layout -> {
                    layout.widthPercent(100);
                    layout.height(85);
                    layout.flexDirection(FlexDirection.COLUMN);
                    layout.alignItems(AlignItems.CENTER);
                    // No shrink keeps the inventory panel at 85 even if details would want more
                    // room.
                    layout.flexShrink(0);
                });
        InventorySlots playerInventory = new InventorySlots();
        // Player slots get quick-move priority 0, while the projector slot below gets 100.
        playerInventory.apply(inventorySlot -> {inventorySlot.slotStyle(style -> style.slotOverlay(ItemSlot.ITEM_SLOT_TEXTURE.copy())
                .showSlotOverlayOnlyEmpty(true).quickMovePriority(0).acceptQuickMove(true).isPlayerSlot(true));});
        playerInventory.layout(layout -> {
            layout.width(162);
            layout.height(77);
            layout.alignSelf(AlignItems.CENTER);
        });
        playerInventoryPanel.addChild(playerInventory);

        UIElement controls = SurvivalMachineUiKit.row("projector_controls");
        controls.layout(layout -> layout.height(18));
        // The place check asks the projector inventory itself, so the slot turns away anything
        // that slot 0 would.
        ItemHandlerSlot handler = new ItemHandlerSlot(projector.inventory(), 0)
                .setCanPlace(stack -> projector.inventory().isItemValid(0, stack));
        ItemSlot slot = new ItemSlot(handler);
        slot.slotStyle(style -> style.quickMovePriority(100).acceptQuickMove(true).isPlayerSlot(false));
        slot.layout(layout -> {
            layout.width(18);
            layout.height(18);
            layout.flexShrink(0);
        });
        Button action = new ProjectorActionButton(projector);
        action.layout(layout -> {
            layout.flex(1);
            layout.height(18);
        });
        // The handler runs on the server; the instanceof check skips a non-server player, as
        // operate needs a ServerPlayer.
        action.setOnServerClick(clickEvent -> {
            if (player instanceof ServerPlayer serverPlayer) {
                projector.operate(serverPlayer);
            }
        });
        controls.addChildren(slot, action);
        root.addChildren(details, controls, playerInventoryPanel);
        // The screen is built with the merged ORE stylesheet on top of the local stylesheet added
        // to the root.
        return ModularUI.of(UI.of(root, List.of(StylesheetManager.INSTANCE.getStylesheetSafe(StylesheetManager.ORE_MERGED))), player);
    }

    private static UIElement line(Supplier<Component> supplier) {
        Label label = SurvivalMachineUiKit.dynamicLabel(supplier, SurvivalMachineUiKit.TEXT_COLOR);
        label.addClass(BlueprintLibraryUiKit.STATE_CLASS);
        label.layout(layout -> {
            layout.widthPercent(100);
            layout.height(14);
        });
        return label;
    }

    /**
     * A button whose text is the action the next click will take, kept in step with the
     * projector's phase.
     */
    private static final class ProjectorActionButton extends Button {
        private final ProjectorBlockEntity projector;
        /**
         * The last phase the text was built for; a change starts a rebuild.
         */
        private ProjectorPhase previous;

        private ProjectorActionButton(ProjectorBlockEntity projector) {
            this.projector = projector;
            style(style -> style.tooltips(Component.translatable("sable_schematic_api.projector.ui.operate")));
            // Calling refresh in the constructor gives the button text before its first tick.
            refresh();
        }

        @Override
        public void screenTick() {
            super.screenTick();
            // Comparing with the cached phase rebuilds the text only on a change, not every tick.
            if (previous != projector.phase()) {
                refresh();
            }
        }

        private void refresh() {
            previous = projector.phase();
            // REVEALING maps to stop, any phase whose admission() is true maps to cancel, and
            // every other phase maps to project.
            String key = previous == ProjectorPhase.REVEALING
                    ? "sable_schematic_api.projector.ui.stop"
                    : previous.admission()
                    ? "sable_schematic_api.projector.ui.cancel"
                    : "sable_schematic_api.projector.ui.project";
            setText(Component.translatable(key));
        }
    }
}
