package dev.fenrivo.sableschematicapi.survival.physicsmanager.client;

import dev.fenrivo.sableschematicapi.survival.physicsmanager.PhysicsManagerAlgorithms;

import java.util.Collection;

/** Combined static state of a cluster group. */
public enum PhysicsManagerStaticState {
    STATIC,
    DYNAMIC,
    MIXED;

    /**
     * Maps the shared aggregate result by constant name, so its constants must include STATIC,
     * DYNAMIC and MIXED.
     */
    public static PhysicsManagerStaticState of(Collection<PhysicsManagerBodyEntry> entries) {
        return valueOf(PhysicsManagerAlgorithms.aggregateStatic(
                entries, PhysicsManagerBodyEntry::staticLocked).name());
    }

    /** An all-static group turns dynamic; a dynamic or mixed group turns static. */
    public boolean nextTarget() { return this != STATIC; }
}
