// Stand-in for NeoForge's RegisterKeyMappingsEvent: mods add their key mappings to the client's options.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    /** Every key mapping registered through this event. */
    public static final List<KeyMapping> REGISTERED = new ArrayList<>();
}
