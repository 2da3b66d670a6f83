/*
 * Metadata copied into a film when it is frozen, with a codec that saves it in the film's data
 * component. The constructor turns null strings into empty ones and cuts them to length limits,
 * while owner id and summary must not be null.
 */
package dev.fenrivo.sableschematicapi.survival.film;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintSummary;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

public record FilmSnapshot(
        String name,
        String author,
        UUID ownerId,
        String ownerName,
        BlueprintSummary summary
) {

    public static final Codec<FilmSnapshot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("name").forGetter(FilmSnapshot::name),
            Codec.STRING.fieldOf("author").forGetter(FilmSnapshot::author),
            UUIDUtil.CODEC.fieldOf("owner_id").forGetter(FilmSnapshot::ownerId),
            Codec.STRING.fieldOf("owner_name").forGetter(FilmSnapshot::ownerName),
            BlueprintSummary.CODEC.fieldOf("summary").forGetter(FilmSnapshot::summary))
            .apply(instance, FilmSnapshot::new));

    /**
     * Because this runs on decode too, saved strings longer than the limits are cut when loaded; a
     * 200-character name keeps its first 128 characters.
     */
    public FilmSnapshot {
        name = clamp(name, 128);
        author = clamp(author, 128);
        ownerId = Objects.requireNonNull(ownerId, "ownerId");
        ownerName = clamp(ownerName, 64);
        summary = Objects.requireNonNull(summary, "summary");
    }

    private static String clamp(final String value, final int maximumLength) {
        final String safe = value == null ? "" : value;
        return safe.length() <= maximumLength ? safe : safe.substring(0, maximumLength);
    }
}
