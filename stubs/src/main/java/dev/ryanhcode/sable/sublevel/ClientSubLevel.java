// Stand-in for Sable's ClientSubLevel: the client's copy of a server sub-level, sharing its plot and pose as the
// integrated server's sync would keep them equal.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public class ClientSubLevel extends SubLevel {
    public ClientSubLevel(ServerSubLevel source) {
        super(source.getUniqueId(), source.getPlot(), source.logicalPose());
    }

    /** The pose the body is drawn at; nothing is interpolated between ticks here, so it is the logical pose. */
    public Pose3dc renderPose() {
        return logicalPose();
    }
}
