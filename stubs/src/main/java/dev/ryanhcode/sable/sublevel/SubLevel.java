// Stand-in for Sable's SubLevel: a physics body of a level, with its id, its plot of blocks, its pose in the level,
// a display name and whether it was removed.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.UUID;

public abstract class SubLevel {
    private final UUID uniqueId;
    private final SubLevelPlot plot;
    private final Pose3d logicalPose;
    private String name;
    private boolean removed;

    protected SubLevel(UUID uniqueId, SubLevelPlot plot, Pose3d logicalPose) {
        this.uniqueId = uniqueId;
        this.plot = plot;
        this.logicalPose = logicalPose;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public SubLevelPlot getPlot() {
        return plot;
    }

    /** The pose physics last settled on; moving the body changes this pose in place. */
    public Pose3d logicalPose() {
        return logicalPose;
    }

    /** Null until a name is given. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Set by the container when it lets the body go. */
    public void markRemoved() {
        removed = true;
    }
}
