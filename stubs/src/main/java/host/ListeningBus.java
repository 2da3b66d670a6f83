// A real event bus (net.neoforged:bus) that also notes the event type of each listener added to it, so the start can
// show what each mod listens to.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;

public final class ListeningBus implements IEventBus {
    private final IEventBus bus;
    private final List<Class<?>> listened = new ArrayList<>();

    public ListeningBus(IEventBus bus) {
        this.bus = bus;
    }

    /** The event type of every listener added so far, in the order they were added. */
    public List<Class<?>> listened() {
        return List.copyOf(listened);
    }

    private void note(Consumer<?> listener) {
        // Unlike a plain NeoForge bus, each addListener overload also records the event type,
        // which TypeResolver resolves from the listener's class when no Class is given.
        listened.add(TypeResolver.resolveRawArgument(Consumer.class, listener.getClass()));
    }

    @Override
    public void register(Object target) {
        // Listeners added through register reach the bus but are not recorded, so listened()
        // leaves them out.
        bus.register(target);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        note(listener);
        bus.addListener(listener);
    }

    @Override
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listened.add(type);
        bus.addListener(type, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        note(listener);
        bus.addListener(priority, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Class<T> type, Consumer<T> listener) {
        listened.add(type);
        bus.addListener(priority, type, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> listener) {
        note(listener);
        bus.addListener(priority, receiveCanceled, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener) {
        listened.add(type);
        bus.addListener(priority, receiveCanceled, type, listener);
    }

    @Override
    public <T extends Event> void addListener(boolean receiveCanceled, Consumer<T> listener) {
        note(listener);
        bus.addListener(receiveCanceled, listener);
    }

    @Override
    public <T extends Event> void addListener(boolean receiveCanceled, Class<T> type, Consumer<T> listener) {
        listened.add(type);
        bus.addListener(receiveCanceled, type, listener);
    }

    @Override
    public void unregister(Object target) {
        bus.unregister(target);
    }

    @Override
    public <T extends Event> T post(T event) {
        return bus.post(event);
    }

    @Override
    public <T extends Event> T post(EventPriority priority, T event) {
        return bus.post(priority, event);
    }

    @Override
    public void start() {
        bus.start();
    }
}
