// Stand-in for Sable's ServerSubLevel: a sub-level as the server's physics holds it, which can be locked static.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.UUID;

public class ServerSubLevel extends SubLevel {
    private boolean isStatic;

    public ServerSubLevel(UUID uniqueId, SubLevelPlot plot, Pose3d logicalPose) {
        super(uniqueId, plot, logicalPose);
    }

    /** A static body is held where it is; nothing here moves bodies on its own, so only the flag is kept. */
    public boolean isStatic() {
        return isStatic;
    }

    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }
}
