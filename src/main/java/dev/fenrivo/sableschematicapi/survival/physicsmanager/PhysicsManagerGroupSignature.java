/*
 * Computes a group's signature from the dimension of its first member, its group id and its member
 * ids; a group with no members makes getFirst throw.
 */
package dev.fenrivo.sableschematicapi.survival.physicsmanager;

import dev.fenrivo.sableschematicapi.sublevel.SubLevelGroupRecord;

public final class PhysicsManagerGroupSignature {
    private PhysicsManagerGroupSignature() {}

    public static String compute(SubLevelGroupRecord group) {
        return PhysicsManagerAlgorithms.groupSignature(group.members().getFirst().dimension().location().toString(),
                group.groupId(), group.memberIds());
    }
}
