package dev.fenrivo.sableschematicapi.sublevel;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;

/** Finds bodies by id across every level of the server. */
public final class SubLevelDirectoryService {
    private SubLevelDirectoryService() {
    }

    public static Optional<SubLevelRecord> find(MinecraftServer server, UUID id) {
        // Levels are searched in the server's order, and the first level holding the id wins.
        for (ServerLevel level : server.getAllLevels()) {
            ServerSubLevel subLevel = container(level).getSubLevel(id);
            if (subLevel != null) return Optional.of(record(level.dimension(), subLevel));
        }
        return Optional.empty();
    }

    /** The live body in that dimension, or null when it is gone. */
    static ServerSubLevel loaded(MinecraftServer server, ResourceKey<Level> dimension, UUID id) {
        ServerLevel level = server.getLevel(dimension);
        // An unknown dimension gives null, the same as a missing body.
        return level == null ? null : container(level).getSubLevel(id);
    }

    static ServerSubLevelContainer container(ServerLevel level) {
        return SubLevelContainer.getContainer(level);
    }

    /**
     * The world box is the box around the eight corners of the plot's block box, each placed in the level by the
     * pose; a block's box reaches one past its maximum corner.
     */
    static SubLevelRecord record(ResourceKey<Level> dimension, ServerSubLevel subLevel) {
        Pose3d pose = new Pose3d(subLevel.logicalPose());
        BoundingBox3ic plot = subLevel.getPlot().getBoundingBox();
        // The infinite starting values let the first corner set both bounds.
        Vector3d min = new Vector3d(Double.POSITIVE_INFINITY);
        Vector3d max = new Vector3d(Double.NEGATIVE_INFINITY);
        // Bit 0 picks the x end, bit 1 the y end and bit 2 the z end. Corner 5 is max x, min y,
        // max z.
        for (int corner = 0; corner < 8; corner++) {
            Vector3d point = pose.transformPosition(new Vector3d(
                    (corner & 1) == 0 ? plot.minX() : plot.maxX() + 1,
                    (corner & 2) == 0 ? plot.minY() : plot.maxY() + 1,
                    (corner & 4) == 0 ? plot.minZ() : plot.maxZ() + 1));
            min.min(point);
            max.max(point);
        }
        return new SubLevelRecord(subLevel.getUniqueId(), dimension, subLevel.getName(), SubLevelLoadState.LOADED,
                pose, new BoundingBox3d(min.x, min.y, min.z, max.x, max.y, max.z));
    }
}
