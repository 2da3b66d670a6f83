// Stand-in for LowDragLib2's ModularUI: a UI opened for a player. On the client it is linked to the server UI built
// for the same menu (its "server twin"), whose handlers act on the server's objects. Nothing is drawn.
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.elements.inventory.InventorySlots;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ModularUI {
    private final UI ui;
    private final Player player;
    private ModularUI serverTwin;
    private boolean closed;

    private ModularUI(UI ui, Player player) {
        this.ui = ui;
        this.player = player;
        for (InventorySlots slots : ui.getRoot().findAll(InventorySlots.class)) {
            slots.bind(player);
        }
    }

    /** Binds the tree's player inventory slots to this player's inventory. */
    public static ModularUI of(UI ui, Player player) {
        return new ModularUI(ui, player);
    }

    public UIElement getRoot() {
        return ui.getRoot();
    }

    /** The server UI of the same menu, for a client UI; null on the server side. */
    public ModularUI getServerTwin() {
        return serverTwin;
    }

    /** Host/factory: makes this (client) UI the twin of the given server UI. */
    public void linkServerTwin(ModularUI server) {
        this.serverTwin = server;
    }

    /** One screen tick: ticks the whole tree. */
    public void tick() {
        if (!closed) {
            getRoot().screenTick();
        }
    }

    /** Closes once: onRemoved on the tree, then the server twin is closed too. */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        getRoot().onRemoved();
        if (serverTwin != null) {
            serverTwin.close();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * A player's click with a mouse button on a shown element of this (client) UI: "mouseDown" goes up the tree from
     * the element; a left click on an active button runs its client handler, then the server handler of the server
     * twin's button at the same place in its tree. False when the element cannot be clicked (not shown, closed).
     */
    public boolean click(UIElement element, int button) {
        if (closed || !element.isShown()) {
            return false;
        }
        UIEvent event = new UIEvent("mouseDown", element);
        event.button = button;
        element.dispatchEvent(event);
        if (button == 0 && element instanceof Button clicked && clicked.isActive()) {
            clicked.click(event);
            if (serverTwin != null && !serverTwin.closed
                    && at(serverTwin.getRoot(), pathOf(element)) instanceof Button twin) {
                twin.serverClick(new UIEvent("mouseDown", twin));
            }
        }
        return true;
    }

    /** A key pressed while this UI is open: "keyDown" goes up the tree from the focused element, or the root. */
    public void keyDown(int keyCode) {
        UIElement focused = getRoot().getFocused();
        UIEvent event = new UIEvent("keyDown", focused == null ? getRoot() : focused);
        event.keyCode = keyCode;
        event.target.dispatchEvent(event);
    }

    /** The child indexes leading from the root to the element. */
    private static List<Integer> pathOf(UIElement element) {
        List<Integer> path = new ArrayList<>();
        for (UIElement child = element; child.getParent() != null; child = child.getParent()) {
            path.addFirst(child.getParent().getChildren().indexOf(child));
        }
        return path;
    }

    private static UIElement at(UIElement root, List<Integer> path) {
        UIElement element = root;
        for (int index : path) {
            if (index >= element.getChildren().size()) {
                return null;
            }
            element = element.getChildren().get(index);
        }
        return element;
    }

    /**
     * A shift-click on the player's inventory slot (0-35), done on the server UI: the stack is offered to the
     * non-player slots that accept quick moves, highest quickMovePriority first, and what is left stays in the
     * inventory slot. True when anything moved.
     */
    public boolean quickMove(int inventorySlot) {
        Inventory inventory = player.getInventory();
        ItemStack stack = inventory.getItem(inventorySlot);
        if (closed || stack.isEmpty()) {
            return false;
        }
        List<ItemSlot> targets = new ArrayList<>();
        for (ItemSlot slot : getRoot().findAll(ItemSlot.class)) {
            if (!slot.getSlotStyle().isPlayerSlot() && slot.getSlotStyle().acceptQuickMove()) {
                targets.add(slot);
            }
        }
        targets.sort(Comparator.comparingInt((ItemSlot slot) -> slot.getSlotStyle().quickMovePriority()).reversed());
        int before = stack.getCount();
        ItemStack rest = stack;
        for (ItemSlot target : targets) {
            rest = target.getSlot().safeInsert(rest);
            if (rest.isEmpty()) {
                break;
            }
        }
        inventory.setItem(inventorySlot, rest.isEmpty() ? ItemStack.EMPTY : rest);
        inventory.setChanged();
        return rest.getCount() != before;
    }
}
