/*
 * Builds the held-item menu for a honey welder from a fuel row, a consumer selector, a swappable
 * consumer panel and the player inventory. Honey bottles placed in the fuel slot go to a
 * write-only handler that adds fuel to the held welder stack and hands back glass bottles. Every
 * fuel read, whether by the label, the bar or an insert, goes through state and heldStack, so
 * nothing caches fuel and all parts see the same stack. Changing the selector tells the client
 * session about the new consumer and refills the provider panel. Clearing the selector only
 * refills the panel.
 */
package dev.fenrivo.sableschematicapi.survival.honeywelder;

import com.lowdragmc.lowdraglib2.gui.factory.HeldItemUIMenuType;
import com.lowdragmc.lowdraglib2.gui.slot.ItemHandlerSlot;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ProgressBar;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Selector;
import com.lowdragmc.lowdraglib2.gui.ui.elements.inventory.InventorySlots;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;
import com.lowdragmc.lowdraglib2.gui.ui.utils.UIElementProvider;

import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderConsumer;
import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderConsumers;
import dev.fenrivo.sableschematicapi.api.honeywelder.client.HoneyWelderClientConsumer;
import dev.fenrivo.sableschematicapi.api.honeywelder.client.HoneyWelderClientConsumers;
import dev.fenrivo.sableschematicapi.survival.SurvivalMachineUiKit;
import dev.fenrivo.sableschematicapi.survival.client.ui.BlueprintLibraryUiKit;
import dev.fenrivo.sableschematicapi.survival.honeywelder.client.HoneyWelderClientSession;
import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class HoneyWelderUiRenderer {
    /**
     * Fixed root width. PROVIDER_HEIGHT fixes the provider panel's height, so swapping its content
     * between placeholders and consumer panels never changes the menu's overall layout.
     */
    private static final float WIDTH = 286f;
    private static final float PROVIDER_HEIGHT = 92f;

    private HoneyWelderUiRenderer() {
    }

    public static ModularUI render(HeldItemUIMenuType.HeldItemUIHolder holder) {
        var root = new UIElement()
                .setId("honey_welder_root")
                .addClass(BlueprintLibraryUiKit.ROOT_CLASS)
                .addLocalStylesheet(BlueprintLibraryUiKit.LSS)
                .layout(layout -> {
                    layout.width(WIDTH);
                    layout.paddingAll(7);
                    layout.flexDirection(FlexDirection.COLUMN);
                    layout.gapAll(5);
                });
        var fuelRow = new UIElement()
                .addClass(BlueprintLibraryUiKit.DETAILS_CLASS)
                .layout(layout -> {
                    layout.widthPercent(100);
                    layout.height(30);
                    layout.flexDirection(FlexDirection.ROW);
                    layout.alignItems(AlignItems.CENTER);
                    layout.gapAll(5);
                });
        // The slot's place rule repeats the handler's isItemValid check, and its take rule matches
        // extractItem, which always returns empty, so bottles can only go in.
        var fuelHandlerSlot = new ItemHandlerSlot(new FuelInputHandler(holder), 0)
                .setCanPlace(stack -> stack.is(Items.HONEY_BOTTLE))
                .setCanTake(player -> false);
        var fuelSlot = new ItemSlot(fuelHandlerSlot);
        // Quick-move priority 100 is above the 0 given to the player inventory slots, so
        // quick-moving honey bottles from the inventory should target this fuel slot first.
        fuelSlot.slotStyle(style -> style
                .quickMovePriority(100)
                .acceptQuickMove(true)
                .isPlayerSlot(false));
        fuelSlot.layout(layout -> {
            layout.width(18);
            layout.height(18);
            layout.flexShrink(0);
        });
        var fuelInfo = new UIElement().layout(layout -> {
            layout.flex(1);
            layout.height(22);
            layout.flexDirection(FlexDirection.COLUMN);
            layout.gapAll(2);
        });
        // The supplier rereads the held stack's fuel whenever the label asks for it, so fuel added
        // by inserts shows up with no explicit update call.
        var fuelLabel = SurvivalMachineUiKit.dynamicLabel(
                () -> Component.translatable("gui.sable_schematic_api.honey_welder.fuel",
                        state(holder).fuel(), HoneyWelderConfig.capacity()),
                SurvivalMachineUiKit.TEXT_COLOR);
        fuelLabel.layout(layout -> {
            layout.widthPercent(100);
            layout.height(10);
        });
        var fuelBar = new FuelProgressBar(holder);
        fuelBar.layout(layout -> {
            layout.widthPercent(100);
            layout.height(10);
        });
        fuelInfo.addChildren(fuelLabel, fuelBar);
        fuelRow.addChildren(fuelSlot, fuelInfo);
        var consumerRow = new UIElement().layout(layout -> {
            layout.widthPercent(100);
            layout.height(18);
            layout.flexDirection(FlexDirection.ROW);
            layout.alignItems(AlignItems.CENTER);
            layout.gapAll(5);
        });
        var consumerLabel = SurvivalMachineUiKit.label(
                Component.translatable("gui.sable_schematic_api.honey_welder.consumer"),
                Horizontal.LEFT, SurvivalMachineUiKit.TEXT_COLOR);
        consumerLabel.layout(layout -> {
            layout.width(65);
            layout.height(18);
            layout.flexShrink(0);
        });
        var selector = new Selector<ResourceLocation>();
        // The stored selection is added to the candidates even when no registered consumer has
        // that id, so the selector can still show it; consumerName then renders such an id in red.
        selector.setCandidates(consumerCandidates(state(holder).selectedConsumer()));
        selector.setCandidateUIProvider(UIElementProvider.text(HoneyWelderUiRenderer::consumerName));
        // Restoring the stored selection happens before setOnValueChanged is registered, so it
        // never triggers selectConsumer or a second rebuild.
        state(holder).selectedConsumer().ifPresent(id -> selector.setSelected(id, false));
        selector.layout(layout -> {
            layout.flex(1);
            layout.height(18);
        });
        consumerRow.addChildren(consumerLabel, selector);
        var providerPanel = new UIElement()
                .addClass(BlueprintLibraryUiKit.DETAILS_CLASS)
                .layout(layout -> {
                    layout.widthPercent(100);
                    layout.height(PROVIDER_HEIGHT);
                    layout.flexDirection(FlexDirection.COLUMN);
                    layout.justifyContent(AlignContent.CENTER);
                });
        // Initial fill uses the stored selection, or the "select a consumer" placeholder when none
        // is stored.
        rebuildProviderPanel(providerPanel, holder,
                state(holder).selectedConsumer().orElse(null));
        // A cleared selection only shows the placeholder and leaves the session untouched; a real
        // selection is sent to the session before the panel is rebuilt.
        selector.setOnValueChanged(selected -> {
            if (selected == null) {
                rebuildProviderPanel(providerPanel, holder, null);
                return;
            }
            HoneyWelderClientSession.selectConsumer(selected);
            rebuildProviderPanel(providerPanel, holder, selected);
        });
        var playerInventoryPanel = new UIElement()
                .addClass(BlueprintLibraryUiKit.DETAILS_CLASS)
                .layout(layout -> {
                    layout.widthPercent(100);
                    layout.height(85);
                    layout.flexDirection(FlexDirection.COLUMN);
                    layout.alignItems(AlignItems.CENTER);
                    layout.flexShrink(0);
                });
        var inventory = new InventorySlots();
        inventory.apply(slot -> slot.slotStyle(style -> style
                .slotOverlay(ItemSlot.ITEM_SLOT_TEXTURE.copy())
                .showSlotOverlayOnlyEmpty(true)
                .quickMovePriority(0)
                .acceptQuickMove(true)
                .isPlayerSlot(true)));
        inventory.layout(layout -> {
            layout.width(162);
            layout.height(77);
            layout.alignSelf(AlignItems.CENTER);
        });
        playerInventoryPanel.addChild(inventory);
        root.addChildren(fuelRow, consumerRow, providerPanel, playerInventoryPanel);
        // The root is wrapped with the merged ORE stylesheet and bound to the holder's player.
        return ModularUI.of(UI.of(root, List.of(StylesheetManager.INSTANCE.getStylesheetSafe(StylesheetManager.ORE_MERGED))),
                holder.player);
    }

    /**
     * Empties the panel and adds exactly one child. A null id gives the select prompt. An id
     * missing from the client consumer registry, or a consumer whose createPanel returns null,
     * gives the same "unavailable" label. Otherwise the consumer's panel is stretched to fill the
     * fixed-height slot.
     */
    private static void rebuildProviderPanel(
            UIElement panel,
            HeldItemUIMenuType.HeldItemUIHolder holder,
            ResourceLocation selected) {
        panel.clearAllChildren();
        if (selected == null) {
            panel.addChild(unavailableLabel("gui.sable_schematic_api.honey_welder.select_consumer"));
            return;
        }
        HoneyWelderClientConsumer consumer = HoneyWelderClientConsumers.find(selected).orElse(null);
        if (consumer == null) {
            panel.addChild(unavailableLabel("gui.sable_schematic_api.honey_welder.consumer_unavailable"));
            return;
        }
        UIElement content = consumer.createPanel(holder.player);
        if (content == null) {
            panel.addChild(unavailableLabel("gui.sable_schematic_api.honey_welder.consumer_unavailable"));
            return;
        }
        content.layout(layout -> {
            layout.widthPercent(100);
            layout.heightPercent(100);
        });
        panel.addChild(content);
    }

    /**
     * Grey centred text at a fixed height of 14, used for every placeholder state of the provider
     * panel.
     */
    private static UIElement unavailableLabel(String key) {
        var label = SurvivalMachineUiKit.label(
                Component.translatable(key).withStyle(net.minecraft.ChatFormatting.GRAY),
                Horizontal.CENTER,
                SurvivalMachineUiKit.MUTED_TEXT_COLOR);
        label.layout(layout -> {
            layout.widthPercent(100);
            layout.height(14);
        });
        return label;
    }

    /**
     * Decodes state from the held stack on every call, so callers always get the current fuel and
     * selection, at the cost of a read per call.
     */
    private static HoneyWelderState state(HeldItemUIMenuType.HeldItemUIHolder holder) {
        return HoneyWelderState.read(heldStack(holder));
    }

    // Prefers the welder currently in the main hand over the stack the menu was opened with.
    private static ItemStack heldStack(HeldItemUIMenuType.HeldItemUIHolder holder) {
        ItemStack mainHand = holder.player.getMainHandItem();
        return HoneyWelderItem.is(mainHand) ? mainHand : holder.itemStack;
    }

    /**
     * Collects every registered consumer id, appends the stored id if it is not among them, and
     * sorts by string form so the order does not depend on registry order. Example: registered b:x
     * and a:y with stored c:z gives a:y, b:x, c:z.
     */
    private static List<ResourceLocation> consumerCandidates(Optional<ResourceLocation> selected) {
        var result = new ArrayList<ResourceLocation>();
        for (var consumer : HoneyWelderConsumers.values()) {
            result.add(consumer.id());
        }
        selected.filter(id -> !result.contains(id)).ifPresent(result::add);
        result.sort(Comparator.comparing(ResourceLocation::toString));
        return result;
    }

    /**
     * Null means "none" in grey, a registered id uses the consumer's own label, and an
     * unregistered id falls back to its raw text in red.
     */
    private static Component consumerName(ResourceLocation id) {
        if (id == null) {
            return Component.translatable("tooltip.sable_schematic_api.honey_welder.consumer_none")
                    .withStyle(net.minecraft.ChatFormatting.GRAY);
        }
        return HoneyWelderConsumers.find(id)
                .map(HoneyWelderConsumer::label)
                .orElseGet(() -> Component.literal(id.toString())
                        .withStyle(net.minecraft.ChatFormatting.RED));
    }

    /**
     * Progress bar that polls fuel and capacity every screen tick. It only calls setRange or
     * setProgress when a value actually changes.
     */
    private static final class FuelProgressBar extends ProgressBar {
        private final HeldItemUIMenuType.HeldItemUIHolder holder;
        /**
         * Both sentinels start at MIN_VALUE, which no real reading is expected to equal, so the
         * first refresh in the constructor always sets both range and progress.
         */
        private int lastFuel = Integer.MIN_VALUE;
        private int lastCapacity = Integer.MIN_VALUE;

        private FuelProgressBar(HeldItemUIMenuType.HeldItemUIHolder holder) {
            this.holder = holder;
            refresh();
            // The bar's own text is blanked because the label above it already shows the fuel
            // numbers.
            label(label -> label.setText(Component.empty()));
        }

        @Override
        public void screenTick() {
            super.screenTick();
            refresh();
        }

        private void refresh() {
            int capacity = HoneyWelderConfig.capacity();
            int fuel = state(holder).fuel();
            // The range is updated before the progress so that new fuel is measured against the
            // current capacity, for example after a config change.
            if (capacity != lastCapacity) {
                setRange(0, capacity);
                lastCapacity = capacity;
            }
            if (fuel != lastFuel) {
                setProgress(fuel);
                lastFuel = fuel;
            }
        }
    }

    // Write-only slot: inserted honey bottles become fuel on the held welder and glass bottles are returned.
    private static final class FuelInputHandler extends ItemStackHandler {
        private final HeldItemUIMenuType.HeldItemUIHolder holder;

        private FuelInputHandler(HeldItemUIMenuType.HeldItemUIHolder holder) {
            super(1);
            this.holder = holder;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // Always reports an empty slot, because inserted bottles are consumed at once rather
            // than stored.
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            // 16 matches the vanilla honey bottle stack size.
            return 16;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot == 0 && stack.is(Items.HONEY_BOTTLE);
        }

        /**
         * Accepts only whole bottles that fit in the remaining room. Example: capacity 1000, fuel
         * 300 and 250 per bottle give room 700, and 700 / 250 = 2. A stack of 5 then returns a
         * remainder of 3. If capacity was lowered below the stored fuel, room is negative,
         * accepted is 0 or less, and the stack comes back untouched.
         */
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (!isItemValid(slot, stack) || stack.isEmpty()) {
                return stack;
            }
            int perBottle = HoneyWelderConfig.fuelPerBottle();
            int room = HoneyWelderConfig.capacity() - state(holder).fuel();
            int accepted = Math.min(stack.getCount(), room / perBottle);
            if (accepted <= 0) {
                return stack;
            }
            // The remainder is worked out on a copy, so the caller's stack is not changed.
            // Simulated and client-side calls return the same remainder with no side effects.
            ItemStack remainder = stack.copy();
            remainder.shrink(accepted);
            if (!simulate && holder.player instanceof ServerPlayer serverPlayer) {
                // State is read again right before writing, and the write goes to heldStack, the
                // same stack that state() reads, so the fuel added lands on the welder the UI is
                // showing.
                HoneyWelderState current = state(holder);
                HoneyWelderState.write(heldStack(holder), current.withFuel(
                        current.fuel() + accepted * perBottle));
                // Each accepted honey bottle returns one glass bottle. If a bottle does not fit in
                // the inventory, it is dropped for the player instead of being lost.
                for (int i = 0; i < accepted; i++) {
                    ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE);
                    if (!serverPlayer.getInventory().add(bottle)) {
                        serverPlayer.drop(bottle, false);
                    }
                }
                // Marks the inventory changed after the bottles are added.
                serverPlayer.getInventory().setChanged();
            }
            return remainder;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Nothing can ever be extracted; fuel stays on the welder stack.
            return ItemStack.EMPTY;
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            // Direct sets go through the same non-simulated insert, so setting the slot converts
            // bottles to fuel just like a normal insert.
            insertItem(slot, stack, false);
        }
    }
}
