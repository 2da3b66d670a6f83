// Stand-in for Sable's SubLevelTicketInfo: the force-load tickets one sub-level holds.
package dev.ryanhcode.sable.api.sublevel.ticket;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SubLevelTicketInfo {
    private final Set<SubLevelLoadingTicket<?>> tickets = new LinkedHashSet<>();

    /** The tickets as they are now: adding or removing one shows here. */
    public Collection<SubLevelLoadingTicket<?>> tickets() {
        return tickets;
    }
}
