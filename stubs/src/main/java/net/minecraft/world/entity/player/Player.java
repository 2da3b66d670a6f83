// Stand-in for Minecraft's Player: inventory and hands, abilities, dropped items and the messages shown to
// the player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final String name;
    /** What displayClientMessage showed, newest last. */
    public final List<Component> messages = new ArrayList<>();
    /** What drop threw into the world. */
    public final List<ItemStack> dropped = new ArrayList<>();

    protected Player(Level level, UUID uuid, String name) {
        super(level, uuid);
        this.name = name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public String getScoreboardName() {
        return name;
    }

    public GameProfile getGameProfile() {
        return new GameProfile(getUUID(), name);
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setItem(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    /**
     * Records the message and ignores actionBar; the game's server player sends it to the client
     * instead.
     */
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    /**
     * Only records the stack; the game spawns and returns an item entity.
     */
    public void drop(ItemStack stack, boolean includeThrowerName) {
        dropped.add(stack);
    }
}
