/*
 * Carries one physics body as sent by the server, rebuilt from a snapshot compound by read, with
 * helpers that turn its fields into the name, state and distance text shown in its row.
 */
package dev.fenrivo.sableschematicapi.survival.physicsmanager.client;

import dev.fenrivo.sableschematicapi.survival.physicsmanager.PhysicsManagerAlgorithms;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** One sub-level row nested beneath its grouped card. */
public record PhysicsManagerBodyEntry(UUID uuid, UUID groupId, String signature, String dimension, String name,
                                      boolean loaded, boolean staticLocked, double x, double y, double z,
                                      double minX, double minY, double minZ,
                                      double maxX, double maxY, double maxZ, double distance) {
    /**
     * Any load_state other than the exact text LOADED, including an absent one, counts as stored;
     * the two UUID keys are read unguarded, so callers check them with hasUUID first, as
     * handleSnapshot does.
     */
    public static PhysicsManagerBodyEntry read(CompoundTag tag) {
        return new PhysicsManagerBodyEntry(
                tag.getUUID("uuid"), tag.getUUID("group_id"), tag.getString("signature"),
                tag.getString("dimension"), tag.getString("name"),
                "LOADED".equals(tag.getString("load_state")), tag.getBoolean("static"),
                tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"),
                tag.getDouble("min_x"), tag.getDouble("min_y"), tag.getDouble("min_z"),
                tag.getDouble("max_x"), tag.getDouble("max_y"), tag.getDouble("max_z"),
                tag.getDouble("distance"));
    }

    /**
     * A null or blank custom name falls back to the first eight characters of the UUID.
     */
    public String displayName() {
        return name != null && !name.isBlank() ? name : shortId(uuid);
    }

    public String stateLabel() { return loaded ? "loaded" : "stored"; }

    /**
     * A negative distance means no distance is known and shows a dash; otherwise one decimal is
     * kept, so 12.345 becomes "12.3 m", with the separator following the default locale.
     */
    public String distanceLabel() {
        return distance < 0.0 ? "—" : "%.1f m".formatted(distance);
    }

    public double volume() { return PhysicsManagerAlgorithms.volume(minX, minY, minZ, maxX, maxY, maxZ); }

    /**
     * Cuts the UUID text to eight characters, so 123e4567-e89b-12d3-a456-426614174000 gives
     * 123e4567; a null id yields eight dashes.
     */
    public static String shortId(UUID id) {
        String value = id == null ? "--------" : id.toString();
        return value.substring(0, Math.min(8, value.length()));
    }
}
