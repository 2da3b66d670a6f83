/*
 * Computes the block bounds of one blueprint sub-level, shifted so its mass-weighted center sits
 * at the origin. Each block's mass comes from the physics property helper, and its center of mass
 * is offset by its local position. Blocks whose palette entry is unavailable, or whose mass is not
 * positive and finite, are skipped. Empty local bounds return EMPTY, and a negligible or
 * non-finite total mass falls back to the entry's stored anchor bounds.
 */
package dev.fenrivo.sableschematicapi.survival.projector;

import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;
import dev.ryanhcode.sable.api.physics.mass.MassTracker;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Computes a sub-level's integer block bounds relative to its mass-weighted center.
 */
final class ProjectorBodyGeometry {
    /**
     * Total masses at or below this are treated as massless, so the division by total mass never
     * uses a near-zero divisor.
     */
    private static final double MIN_MASS = 1.0E-9D;

    private ProjectorBodyGeometry() {
    }

    static BoundingBox3d anchorBounds(
            final ServerLevel level,
            final SableBlueprint.SubLevelData entry
    ) {
        final BoundingBox3i localBounds = entry.localBounds();
        if (localBounds == BoundingBox3i.EMPTY || localBounds.volume() <= 0) {
            return BoundingBox3d.EMPTY;
        }
        double totalMass = 0.0D;
        final Vector3d weightedCenter = new Vector3d();
        for (final SableBlueprint.BlockData block : entry.blocks()) {
            if (!entry.isPaletteAvailable(block.paletteId())) {
                continue;
            }
            final BlockState state = entry.blockPalette().get(block.paletteId());
            final double mass = PhysicsBlockPropertyHelper.getMass(level, block.localPos(), state);
            if (mass <= 0.0D || !Double.isFinite(mass)) {
                continue;
            }
            // The block's center of mass is block-relative; offset it by the block position.
            final Vector3dc blockCenter = MassTracker.BLOCK_CENTER_OF_MASS.apply(level, state);
            weightedCenter.fma(mass, new Vector3d(
                    block.localPos().getX() + blockCenter.x(),
                    block.localPos().getY() + blockCenter.y(),
                    block.localPos().getZ() + blockCenter.z()
            ));
            totalMass += mass;
        }
        if (totalMass <= MIN_MASS || !Double.isFinite(totalMass)) {
            return entry.anchorBounds();
        }
        // For example, blocks filling local x 0 to 1 (minX 0, maxX 1) with the center of mass at x
        // 1.0 give an x range of -1.0 to 1.0, because the max edge adds 1 to cover the whole last
        // block.
        final Vector3d centerOfMass = weightedCenter.div(totalMass);
        // Shift the block bounds so the center of mass becomes the origin.
        return new BoundingBox3d(
                localBounds.minX() - centerOfMass.x,
                localBounds.minY() - centerOfMass.y,
                localBounds.minZ() - centerOfMass.z,
                localBounds.maxX() + 1.0D - centerOfMass.x,
                localBounds.maxY() + 1.0D - centerOfMass.y,
                localBounds.maxZ() + 1.0D - centerOfMass.z
        );
    }
}
