package dev.fenrivo.sableschematicapi.survival.manuscript;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * Names one blueprint in the server's store: its owner and its name. The name comes from a client and
 * becomes a file name, so a blank one or one with a path separator is refused.
 */
public record BlueprintAlias(UUID ownerId, String ownerName, String blueprintName) {

    /**
     * Decoding goes through the canonical constructor, so stored data gets the same name checks.
     */
    public static final Codec<BlueprintAlias> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.CODEC.fieldOf("owner_id").forGetter(BlueprintAlias::ownerId),
            Codec.STRING.fieldOf("owner_name").forGetter(BlueprintAlias::ownerName),
            Codec.STRING.fieldOf("blueprint_name").forGetter(BlueprintAlias::blueprintName))
            .apply(instance, BlueprintAlias::new));

    public BlueprintAlias {
        ownerId = Objects.requireNonNull(ownerId, "ownerId");
        // A missing owner name is stored as empty, so only the UUID is required.
        ownerName = ownerName == null ? "" : ownerName;
        // Refuses null, blank, any name holding '/', '\' or ':', and names that are exactly "." or
        // "..". matches() tests the whole string, so "a..b" passes and "../a" fails on its slash.
        if (blueprintName == null || blueprintName.isBlank() || blueprintName.matches(".*[/\\\\:].*|\\.\\.?")) {
            throw new IllegalArgumentException("Invalid blueprint name: " + blueprintName);
        }
    }

    /**
     * Neither the UUID nor the name can hold a slash, so the key splits back at its one slash,
     * e.g. "<uuid>/castle".
     */
    public String cacheKey() {
        return this.ownerId + "/" + this.blueprintName;
    }
}
