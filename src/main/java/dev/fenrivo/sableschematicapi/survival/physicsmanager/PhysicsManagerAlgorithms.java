/*
 * Supplies pure helpers for the physics manager: a SHA-256 signature over a group's dimension, id
 * and sorted members, comparators that order entries by distance or by case-insensitive name with
 * a stable id as tie-breaker, selection of the largest entry by volume, a clamped box volume, and
 * a static/dynamic summary of a collection.
 */
package dev.fenrivo.sableschematicapi.survival.physicsmanager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

public final class PhysicsManagerAlgorithms {
    private PhysicsManagerAlgorithms() {}

    // SHA-256 over the dimension, group id and sorted member ids, so any membership change alters the result.
    public static String groupSignature(String dimension, UUID groupId, Collection<UUID> memberIds) {
        StringBuilder source = new StringBuilder().append(dimension).append('\n').append(groupId).append('\n');
        memberIds.stream().map(UUID::toString).sorted().forEach(uuid -> source.append(uuid).append('\n'));
        try {
            // The catch is reached only if the runtime lacks SHA-256, which every Java platform
            // must provide.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(source.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException("SHA-256 is unavailable.", impossible);
        }
    }

    // Negative distances mean "not measurable" and sort last.
    public static <T> Comparator<T> distanceComparator(ToDoubleFunction<T> distance, Function<T, String> stableId) {
        // Ties on distance fall back to stableId, so distances 3, -1 and 5 order as 3, then 5,
        // then the -1 entry.
        return Comparator.comparingDouble((T value) -> {
            double measured = distance.applyAsDouble(value);
            return measured < 0 ? Double.POSITIVE_INFINITY : measured;
        }).thenComparing(stableId);
    }

    public static <T> Comparator<T> nameComparator(Function<T, String> name, Function<T, String> stableId) {
        // Lowercasing with Locale.ROOT keeps the order independent of the server's default locale;
        // a null name throws NullPointerException.
        return Comparator.comparing((T value) -> name.apply(value).toLowerCase(Locale.ROOT)).thenComparing(stableId);
    }

    public static <T> T largest(Collection<T> values, ToDoubleFunction<T> volume, Function<T, String> stableId) {
        // Sorts by descending volume, then ascending stableId, so volumes 8 (id b), 8 (id a) and 2
        // yield the id a entry; an empty collection throws NoSuchElementException.
        return values.stream().sorted(Comparator.comparingDouble(volume).reversed().thenComparing(stableId)).findFirst()
                .orElseThrow();
    }

    public static double volume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // Each extent is clamped at zero, so an inverted box such as min z 0 and max z -1 yields
        // volume 0 instead of a negative value.
        return Math.max(0, maxX - minX) * Math.max(0, maxY - minY) * Math.max(0, maxZ - minZ);
    }

    public static Point maxCorner(double maxX, double maxY, double maxZ) {
        return new Point(maxX, maxY, maxZ);
    }

    public static <T> AggregateStatic aggregateStatic(Collection<T> values, Predicate<T> isStatic) {
        boolean anyStatic = false;
        boolean anyDynamic = false;
        // An empty collection leaves both flags false and yields DYNAMIC.
        for (T value : values) {
            anyStatic |= isStatic.test(value);
            anyDynamic |= !isStatic.test(value);
        }
        if (anyStatic && anyDynamic) return AggregateStatic.MIXED;
        return anyStatic ? AggregateStatic.STATIC : AggregateStatic.DYNAMIC;
    }

    public enum AggregateStatic {
        STATIC,
        DYNAMIC,
        MIXED
    }

    public record Point(double x, double y, double z) {
    }
}
