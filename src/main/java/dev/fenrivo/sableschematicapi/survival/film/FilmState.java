/*
 * Immutable state of one film stack, which is either empty, with no hash, no snapshot and 0
 * degrees, or recorded, with a 64-character lowercase hex hash and a snapshot. The constructor
 * normalises every input into one of these two shapes, so encoded data holding only one of hash or
 * snapshot decodes as empty.
 */
package dev.fenrivo.sableschematicapi.survival.film;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.fenrivo.sableschematicapi.survival.manuscript.QuarterTurn;

import java.util.Locale;
import java.util.Optional;

/** State attached to one physical Film stack. */
public record FilmState(
        Optional<String> objectSha256,
        QuarterTurn rotation,
        Optional<FilmSnapshot> snapshot
) {

    public static final FilmState EMPTY = new FilmState(
            Optional.empty(),
            QuarterTurn.DEG_0,
            Optional.empty());

    /**
     * A missing rotation field decodes as 0 degrees.
     */
    public static final Codec<FilmState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("object_sha256").forGetter(FilmState::objectSha256),
            QuarterTurn.CODEC.optionalFieldOf("rotation", QuarterTurn.DEG_0)
                    .forGetter(FilmState::rotation),
            FilmSnapshot.CODEC.optionalFieldOf("snapshot").forGetter(FilmState::snapshot))
            .apply(instance, FilmState::new));

    public FilmState {
        // The hash is lowercased before validation, so uppercase hex is accepted and kept in the
        // lowercase form the object store requires.
        objectSha256 = objectSha256 == null
                ? Optional.empty()
                : objectSha256.map(value -> value.toLowerCase(Locale.ROOT));
        rotation = rotation == null ? QuarterTurn.DEG_0 : rotation;
        snapshot = snapshot == null ? Optional.empty() : snapshot;
        // For example, a hash with no snapshot becomes fully empty: both fields are cleared and
        // the rotation goes back to 0 degrees.
        if (objectSha256.isEmpty() || snapshot.isEmpty()) {
            objectSha256 = Optional.empty();
            snapshot = Optional.empty();
            rotation = QuarterTurn.DEG_0;
        } else if (!objectSha256.get().matches("[0-9a-f]{64}")) {
            throw new IllegalArgumentException("Invalid blueprint object SHA-256.");
        }
    }

    public static FilmState recorded(
            final String objectSha256,
            final QuarterTurn rotation,
            final FilmSnapshot snapshot
    ) {
        return new FilmState(Optional.of(objectSha256), rotation, Optional.of(snapshot));
    }

    /**
     * Only the hash is checked, which is enough because the constructor never keeps a hash without
     * a snapshot.
     */
    public boolean isRecorded() {
        return this.objectSha256.isPresent();
    }
}
