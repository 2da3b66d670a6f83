/*
 * Defines a sub-level force-load ticket type named "projector" whose keys are strings, plus
 * helpers to add and remove such tickets. retain and release must be called with the same
 * container, sub-level and key to pair up. cleanupOrphans sweeps a server container and releases
 * every projector-type ticket it finds, whatever its key.
 */
package dev.fenrivo.sableschematicapi.survival.projector;

import com.mojang.serialization.Codec;

import dev.fenrivo.sableschematicapi.SableSchematicApi;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicket;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelTicketInfo;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Projector-owned force-loading ticket, keyed by a string. */
public final class ProjectorForceLoadTickets {
    /**
     * The type is created in the static initializer, so it exists only once this class has been
     * loaded.
     */
    public static final SubLevelLoadingTicketType<String> PROJECTOR = SubLevelLoadingTicketType.create(
            SableSchematicApi.id("projector"),
            Codec.STRING
    );

    private ProjectorForceLoadTickets() {
    }

    /** Loads this class so the ticket type gets created. */
    public static void register() {
        // Intentionally empty.
    }

    public static boolean retain(
            final ServerSubLevelContainer container,
            final ServerSubLevel subLevel,
            final String key
    ) {
        // Returns whatever addForceLoadTicket reports; the key tells apart different holders on
        // the same sub-level.
        return container.addForceLoadTicket(subLevel, PROJECTOR, key);
    }

    public static void release(
            final ServerSubLevelContainer container,
            final ServerSubLevel subLevel,
            final String key
    ) {
        container.removeForceLoadTicket(subLevel, PROJECTOR, key);
    }

    /** Releases every projector ticket held on the container's server sub-levels. */
    public static void cleanupOrphans(final Level level, final SubLevelContainer genericContainer) {
        // Only a server level with a server container has tickets to release.
        if (!(level instanceof ServerLevel) || !(genericContainer instanceof final ServerSubLevelContainer container)) {
            return;
        }
        // The entry set and ticket lists are copied before looping, because release changes the
        // collections being iterated.
        for (final Map.Entry<UUID, SubLevelTicketInfo> entry : new ArrayList<>(container.getAllTickets().entrySet())) {
            final SubLevel subLevel = container.getSubLevel(entry.getKey());
            // Tickets whose sub-level is not found as a server sub-level are left untouched.
            if (!(subLevel instanceof final ServerSubLevel serverSubLevel)) {
                continue;
            }
            for (final SubLevelLoadingTicket<?> ticket : new ArrayList<>(entry.getValue().tickets())) {
                // Only tickets of exactly this type with a String key are released; tickets of
                // other types stay.
                if (ticket.getType() == PROJECTOR && ticket.getKey() instanceof final String key) {
                    release(container, serverSubLevel, key);
                }
            }
        }
    }
}
