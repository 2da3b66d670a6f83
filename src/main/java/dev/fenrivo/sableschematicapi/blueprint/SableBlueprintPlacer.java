package dev.fenrivo.sableschematicapi.blueprint;

import dev.fenrivo.sableschematicapi.survival.BlueprintPlacementPlan;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Spawns a blueprint into a level: one new sub-level per blueprint body, at the plan's pose, with
 * the body's blocks and block-entity data. Nothing is simulated here; the bodies stay where they
 * are put until something moves them.
 */
public final class SableBlueprintPlacer {

    private SableBlueprintPlacer() {
    }

    /**
     * A failure part way removes the bodies already spawned before it is rethrown, so the caller
     * only ever has to undo the bodies it was handed.
     */
    public static Result place(final ServerLevel level, final SableBlueprint blueprint, final BlueprintPlacementPlan plan) {
        final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        final List<ServerSubLevel> spawned = new ArrayList<>();
        // A LinkedHashMap, so the Result lists bodies in spawn order.
        final Map<UUID, UUID> subLevelUuidMap = new LinkedHashMap<>();
        try {
            for (final SableBlueprint.SubLevelData entry : blueprint.subLevels()) {
                final Pose3d target = plan.pose(entry);
                // The plot keeps the blueprint's block positions, so the body turns about its
                // anchor there while the plan's pose puts that anchor in the world.
                final ServerSubLevel subLevel = container.allocateNewSubLevel(new Pose3d(
                        new Vector3d(target.position()), new Quaterniond(target.orientation()),
                        BlueprintPlacementPlan.anchor(entry), new Vector3d(target.scale())));
                // Recorded straight after allocation, so a failure while its blocks are being set
                // still removes this body.
                spawned.add(subLevel);
                subLevelUuidMap.put(entry.id(), subLevel.getUniqueId());
                for (final SableBlueprint.BlockData block : entry.blocks()) {
                    // A block with an out-of-range palette id is skipped, not placed as air, and
                    // the rest of the body still builds.
                    if (!entry.isPaletteAvailable(block.paletteId())) {
                        continue;
                    }
                    subLevel.getPlot().setBlockState(block.localPos(), entry.blockPalette().get(block.paletteId()));
                    // Looked up after setBlockState, because setting the state is what creates the
                    // block entity. If the state has no block entity, the stored data is dropped.
                    final BlockEntity blockEntity = subLevel.getPlot().getBlockEntity(block.localPos());
                    if (block.hasBlockEntityData() && blockEntity != null) {
                        blockEntity.loadWithComponents(entry.blockEntities().get(block.blockEntityDataId()),
                                level.registryAccess());
                    }
                }
            }
        } catch (final RuntimeException exception) {
            // Removes every body spawned so far, including one only partly filled, then rethrows
            // the same exception.
            for (final ServerSubLevel subLevel : spawned) {
                container.removeSubLevel(subLevel, SubLevelRemovalReason.REMOVED);
            }
            throw exception;
        }
        // If two blueprint bodies share an id, the map holds fewer entries than placedSubLevels.
        return new Result(spawned.size(), subLevelUuidMap);
    }

    /** How many bodies were spawned, and the new body's id under each blueprint body's id, in spawn order. */
    public record Result(int placedSubLevels, Map<UUID, UUID> subLevelUuidMap) {
    }
}
