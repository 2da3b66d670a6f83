package dev.fenrivo.sableschematicapi.survival.projector;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Fair, bounded terrain scanning across all active projectors. */
public final class ProjectorTerrainScanScheduler {
    /**
     * An insertion-ordered set, so the round-robin order is stable and a projector added twice is
     * only scheduled once.
     */
    private static final Set<ProjectorBlockEntity> ACTIVE = new LinkedHashSet<>();
    /**
     * The cursor persists across ticks, so each tick resumes where the last one stopped instead of
     * always favouring the first projectors.
     */
    private static int cursor;

    private ProjectorTerrainScanScheduler() {
    }

    public static void add(ProjectorBlockEntity projector) {
        ACTIVE.add(projector);
    }

    public static void remove(ProjectorBlockEntity projector) {
        ACTIVE.remove(projector);
    }

    public static void tick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        // The loop works on a copy because it removes entries from ACTIVE while walking.
        List<ProjectorBlockEntity> active = new ArrayList<>(ACTIVE);
        int budget = ProjectorConfig.TERRAIN_CHECKS_PER_TICK.get();
        // The loop stops when the budget is spent or when no projectors remain; a projector that
        // does no work is dropped at once, so every pass either spends budget or shrinks the list.
        while (budget > 0 && !active.isEmpty()) {
            if (cursor >= active.size()) {
                cursor = 0;
            }
            ProjectorBlockEntity projector = active.get(cursor++);
            // The remaining budget is shared evenly, with at least one check each. For example, a
            // budget of 100 across 3 projectors gives a slice of 33.
            int slice = Math.max(1, budget / active.size());
            int used = projector.scan(slice);
            budget -= used;
            // A projector that does no work is dropped from the schedule and must call add again
            // to be scanned.
            if (used == 0) {
                ACTIVE.remove(projector);
                active.remove(projector);
                if (cursor > 0) {
                    // Removing the entry shifts the next one down into the cursor's slot, so the
                    // cursor steps back to avoid skipping it.
                    cursor--;
                }
            }
        }
    }

    public static void clear() {
        ACTIVE.clear();
        cursor = 0;
    }

    /**
     * Static state would otherwise keep block entities from a stopped server alive into the next
     * one.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        clear();
    }
}
