// Stand-in for Sable's SubLevelLoadingTicket: one ticket keeping a sub-level loaded, of a type and under a key.
package dev.ryanhcode.sable.api.sublevel.ticket;

public record SubLevelLoadingTicket<T>(SubLevelLoadingTicketType<T> type, T key) {
    public SubLevelLoadingTicketType<T> getType() {
        return type;
    }

    public T getKey() {
        return key;
    }
}
