// Stand-in for Sable's ServerSubLevel: a sub-level as the server's physics holds it, with the tracker of its mass,
// which can be locked static.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.mass.MassTracker;
import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.UUID;

public class ServerSubLevel extends SubLevel {
    private final MassTracker massTracker;
    private boolean isStatic;

    public ServerSubLevel(UUID uniqueId, SubLevelPlot plot, Pose3d logicalPose) {
        super(uniqueId, plot, logicalPose);
        massTracker = new MassTracker(plot);
    }

    public MassTracker getMassTracker() {
        return massTracker;
    }

    /** A static body is held where it is; nothing here moves bodies on its own, so only the flag is kept. */
    public boolean isStatic() {
        return isStatic;
    }

    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }
}
