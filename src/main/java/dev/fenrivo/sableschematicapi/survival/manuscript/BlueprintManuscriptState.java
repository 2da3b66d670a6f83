/*
 * Holds the blueprint a manuscript stack is bound to, plus a quarter-turn rotation, and persists
 * both through CODEC. A missing "alias" key decodes as empty and a missing "rotation" key decodes
 * as DEG_0. Every factory and rotate method goes through the compact constructor, so its
 * normalizing always applies. Instances never change: a rotation returns a new state, which must
 * be written back with BlueprintManuscriptItem.setState.
 */
package dev.fenrivo.sableschematicapi.survival.manuscript;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

/** State attached to one Blueprint Manuscript stack: the bound blueprint and its rotation. */
public record BlueprintManuscriptState(Optional<BlueprintAlias> alias, QuarterTurn rotation) {

    public static final BlueprintManuscriptState EMPTY = new BlueprintManuscriptState(
            Optional.empty(),
            QuarterTurn.DEG_0);

    public static final Codec<BlueprintManuscriptState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlueprintAlias.CODEC.optionalFieldOf("alias").forGetter(BlueprintManuscriptState::alias),
            QuarterTurn.CODEC.optionalFieldOf("rotation", QuarterTurn.DEG_0)
                    .forGetter(BlueprintManuscriptState::rotation))
            .apply(instance, BlueprintManuscriptState::new));

    /**
     * An empty manuscript has no rotation of its own, so it always reads as DEG_0.
     */
    public BlueprintManuscriptState {
        alias = alias == null ? Optional.empty() : alias;
        // This tests the alias already normalized on the line above, so a null alias cannot throw
        // here. For example, EMPTY.rotateClockwise() computes a turn, then lands back on DEG_0
        // because no alias is present.
        rotation = rotation == null || alias.isEmpty() ? QuarterTurn.DEG_0 : rotation;
    }

    public static BlueprintManuscriptState filled(final BlueprintAlias alias) {
        // Binding a blueprint always starts it unrotated instead of carrying over an earlier turn.
        return new BlueprintManuscriptState(Optional.of(alias), QuarterTurn.DEG_0);
    }

    public boolean isFilled() {
        return this.alias.isPresent();
    }

    public BlueprintManuscriptState rotateClockwise() {
        return new BlueprintManuscriptState(this.alias, this.rotation.clockwise());
    }

    public BlueprintManuscriptState rotateCounterClockwise() {
        return new BlueprintManuscriptState(this.alias, this.rotation.counterClockwise());
    }
}
