package dev.fenrivo.sableschematicapi.sublevel;

import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Splits the bodies of each level into groups: bodies joined by a constraint, directly or through other bodies,
 * share a group, and a body with no constraint to another body is a group of one.
 */
public final class SubLevelGroupService {
    private SubLevelGroupService() {
    }

    public static Optional<SubLevelGroupRecord> findGroup(MinecraftServer server, UUID memberId) {
        // This groups every level again on each call. An id matching no body gives empty.
        return listAll(server).stream().filter(group -> group.memberIds().contains(memberId)).findFirst();
    }

    /**
     * Level by level, each group in the order its first body was made. A group's id is the smallest id among its
     * members, so it stays the same while its members do.
     */
    public static List<SubLevelGroupRecord> listAll(MinecraftServer server) {
        List<SubLevelGroupRecord> groups = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            ServerSubLevelContainer container = SubLevelDirectoryService.container(level);
            Map<UUID, SubLevelRecord> records = new LinkedHashMap<>();
            for (ServerSubLevel subLevel : container.getAllSubLevels()) {
                records.put(subLevel.getUniqueId(), SubLevelDirectoryService.record(level.dimension(), subLevel));
            }
            Map<UUID, Set<UUID>> joined = new HashMap<>();
            for (PhysicsConstraintHandle constraint : container.physicsSystem().getPipeline().getConstraints()) {
                // A constraint to the world joins no two bodies.
                if (constraint.getFirst() == null) continue;
                UUID first = constraint.getFirst().getUniqueId();
                UUID second = constraint.getSecond().getUniqueId();
                // Links are stored both ways, so the walk finds a group from any member.
                joined.computeIfAbsent(first, id -> new HashSet<>()).add(second);
                joined.computeIfAbsent(second, id -> new HashSet<>()).add(first);
            }
            Set<UUID> grouped = new HashSet<>();
            for (UUID start : records.keySet()) {
                // A body already placed in an earlier group starts no new group.
                if (!grouped.add(start)) continue;
                List<SubLevelRecord> members = new ArrayList<>();
                Deque<UUID> open = new ArrayDeque<>(List.of(start));
                while (!open.isEmpty()) {
                    UUID id = open.poll();
                    members.add(records.get(id));
                    for (UUID next : joined.getOrDefault(id, Set.of())) {
                        // A body is marked when queued, not when visited, so a body reached by two
                        // paths is added only once.
                        if (grouped.add(next)) open.add(next);
                    }
                }
                // The smallest id by UUID natural order, which compares the two signed 64-bit
                // halves.
                UUID groupId = members.stream().map(SubLevelRecord::uuid).min(Comparator.naturalOrder()).orElseThrow();
                groups.add(new SubLevelGroupRecord(groupId, List.copyOf(members)));
            }
        }
        return groups;
    }
}
