// Stand-in for NeoForge's RegisterClientCommandsEvent: posted when the client joins a world, for mods to add
// client-side commands.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class RegisterClientCommandsEvent extends Event {
}
