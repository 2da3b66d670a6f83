/*
 * Mirrors the server's deletion-task status taken from the optional removal compound of a
 * snapshot; when that compound is absent the shared IDLE instance stands for no task.
 */
package dev.fenrivo.sableschematicapi.survival.physicsmanager.client;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Client view of one deletion task. */
public record PhysicsManagerRemovalProgress(
        boolean active, Set<UUID> targets, int total, int completed, UUID current, int removed,
        int missing, int loadFailures, int failures, int unavailableDimensions, String message) {
    /**
     * No task, no targets, zero counters and an empty message.
     */
    public static final PhysicsManagerRemovalProgress IDLE =
            new PhysicsManagerRemovalProgress(false, Set.of(), 0, 0, null, 0, 0, 0, 0, 0, "");

    public static PhysicsManagerRemovalProgress read(CompoundTag root) {
        if (!root.contains("removal", Tag.TAG_COMPOUND)) return IDLE;
        CompoundTag tag = root.getCompound("removal");
        Set<UUID> targets = new LinkedHashSet<>();
        // Target entries without a UUID are dropped, duplicates collapse in the set, and
        // Set.copyOf freezes the result; current stays null when the tag lacks it.
        ListTag list = tag.getList("targets", Tag.TAG_COMPOUND);
        for (Tag value : list) {
            if (value instanceof CompoundTag entry && entry.hasUUID("uuid")) {
                targets.add(entry.getUUID("uuid"));
            }
        }
        return new PhysicsManagerRemovalProgress(
                tag.getBoolean("active"), Set.copyOf(targets), tag.getInt("total"),
                tag.getInt("completed"),
                tag.hasUUID("current") ? tag.getUUID("current") : null,
                tag.getInt("removed"), tag.getInt("missing"), tag.getInt("load_failures"),
                tag.getInt("failures"), tag.getInt("unavailable_dimensions"),
                tag.getString("message"));
    }
}
