// Stand-in for Sable's PhysicsConstraintHandle: one constraint of the pipeline, with the bodies it joins.
package dev.ryanhcode.sable.api.physics.constraint;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

public class PhysicsConstraintHandle {
    private final ServerSubLevel first;
    private final ServerSubLevel second;
    private boolean removed;

    public PhysicsConstraintHandle(ServerSubLevel first, ServerSubLevel second) {
        this.first = first;
        this.second = second;
    }

    /** Null when the constraint holds the second body to the world. */
    public ServerSubLevel getFirst() {
        return first;
    }

    public ServerSubLevel getSecond() {
        return second;
    }

    /** Ends the constraint; the pipeline drops it. */
    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
