/*
 * Holds the bodies of one cluster, sorted once at construction by lowercase display name and then
 * by UUID, so members.getFirst() is stable between snapshots. The labels, counts, nearest distance
 * and largest body are all recomputed from members on each call.
 */
package dev.fenrivo.sableschematicapi.survival.physicsmanager.client;

import dev.fenrivo.sableschematicapi.survival.physicsmanager.PhysicsManagerAlgorithms;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Client-side body entries that belong to one cluster. */
public record PhysicsManagerGroup(UUID groupId, String signature,
                                  List<PhysicsManagerBodyEntry> members) {
    /**
     * The sorted copy from toList is unmodifiable.
     */
    public PhysicsManagerGroup {
        members = members.stream()
                .sorted(Comparator.comparing((PhysicsManagerBodyEntry entry)
                        -> entry.displayName().toLowerCase(Locale.ROOT))
                        .thenComparing(entry -> entry.uuid().toString()))
                .toList();
    }

    /**
     * The case-insensitive minimum of the members' display names; the group id's short form is
     * used only when there are no members.
     */
    public String representativeName() {
        return members.stream()
                .map(PhysicsManagerBodyEntry::displayName)
                .min(String.CASE_INSENSITIVE_ORDER)
                .orElse(PhysicsManagerBodyEntry.shortId(groupId));
    }

    /**
     * A lone body shows its own name; larger clusters read like "Bridge · Cluster 1a2b3c4d".
     */
    public String displayName() {
        if (members.size() == 1) return members.getFirst().displayName();
        return representativeName() + " · Cluster " + PhysicsManagerBodyEntry.shortId(groupId);
    }

    public int loadedCount() { return (int) members.stream().filter(PhysicsManagerBodyEntry::loaded).count(); }
    /**
     * Derived from loadedCount, so the two always add up to the member count.
     */
    public int storedCount() { return members.size() - loadedCount(); }

    /**
     * Nearest non-negative member distance; if every member reports a negative one the result is
     * -1, which the label shows as a dash.
     */
    public double distance() {
        return members.stream().mapToDouble(PhysicsManagerBodyEntry::distance)
                .filter(value -> value >= 0.0).min().orElse(-1.0);
    }

    public String distanceLabel() {
        double value = distance();
        return value < 0.0 ? "—" : "%.1f m".formatted(value);
    }

    public String dimensionLabel() {
        // Needs at least one member; any mismatch with the first dimension yields the fixed
        // multi-dimension text.
        String first = members.getFirst().dimension();
        return members.stream().allMatch(entry -> first.equals(entry.dimension()))
                ? first : "Multiple dimensions";
    }

    public PhysicsManagerStaticState staticState() { return PhysicsManagerStaticState.of(members); }

    /**
     * Ranks by each body's bounding-box volume and passes the UUID text as a tie-breaker.
     */
    public PhysicsManagerBodyEntry largestBody() {
        return PhysicsManagerAlgorithms.largest(
                members, PhysicsManagerBodyEntry::volume,
                entry -> entry.uuid().toString());
    }
}
