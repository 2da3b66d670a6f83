package dev.fenrivo.sableschematicapi.sublevel;

import java.util.List;
import java.util.UUID;

/** Bodies joined by constraints, directly or through each other, in one dimension; never empty. */
public record SubLevelGroupRecord(UUID groupId, List<SubLevelRecord> members) {
    /**
     * Returns ids in member order, as an unmodifiable list built on each call.
     */
    public List<UUID> memberIds() {
        return members.stream().map(SubLevelRecord::uuid).toList();
    }
}
