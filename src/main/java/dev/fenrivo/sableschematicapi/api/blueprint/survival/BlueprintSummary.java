/*
 * Immutable snapshot of a blueprint's size: sub-level, block, block-entity-tag and entity counts.
 * A codec serialises it as four required integer fields with snake_case keys. of() reads the
 * counts once, so the summary does not track later edits to the blueprint.
 */
package dev.fenrivo.sableschematicapi.api.blueprint.survival;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;

public record BlueprintSummary(int subLevels, int blocks, int blockEntityTags, int entities) {

    public static final Codec<BlueprintSummary> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("sub_levels").forGetter(BlueprintSummary::subLevels),
            Codec.INT.fieldOf("blocks").forGetter(BlueprintSummary::blocks),
            Codec.INT.fieldOf("block_entity_tags").forGetter(BlueprintSummary::blockEntityTags),
            Codec.INT.fieldOf("entities").forGetter(BlueprintSummary::entities)
    ).apply(instance, BlueprintSummary::new));

    /**
     * The blockEntityTags field is filled from blueprint.blockEntityCount().
     */
    public static BlueprintSummary of(SableBlueprint blueprint) {
        return new BlueprintSummary(
                blueprint.subLevels().size(),
                blueprint.blockCount(),
                blueprint.blockEntityCount(),
                blueprint.entityCount()
        );
    }
}
