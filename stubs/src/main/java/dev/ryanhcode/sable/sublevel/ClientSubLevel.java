// Stand-in for Sable's ClientSubLevel: the client's copy of a server sub-level, sharing its plot and pose as the
// integrated server's sync would keep them equal.
package dev.ryanhcode.sable.sublevel;

public class ClientSubLevel extends SubLevel {
    public ClientSubLevel(ServerSubLevel source) {
        super(source.getUniqueId(), source.getPlot(), source.logicalPose());
    }
}
