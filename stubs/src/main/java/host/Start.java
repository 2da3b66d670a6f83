// The start: does the host's part as NeoForge and the game would (loads the mods, starts the integrated server
// with one player, ticks it) and prints what the mods registered.
package host;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        Host host = Host.get();
        host.tick(5);
        host.mods.forEach((modId, container) -> {
            System.out.println("Mod " + modId + " loaded; server ticked " + host.server.getTickCount() + " times with player "
                    + host.player.getScoreboardName() + " in " + host.player.level().dimension().location());
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
                String kind = registry.key().location().getPath();
                List<ResourceLocation> ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).toList();
                ids.forEach(id -> System.out.println("  " + kind + ": " + id));
                if (ids.isEmpty()) {
                    System.out.println("  " + kind + ": none yet");
                }
            }
            PayloadRegistrar.REGISTERED.keySet().stream().filter(id -> id.getNamespace().equals(modId))
                    .forEach(id -> System.out.println("  payload: " + id));
            container.configs().forEach((type, spec) -> spec.getValues().forEach(value ->
                    System.out.println("  " + type.name().toLowerCase() + " config " + String.join(".", value.getPath()) + " = " + value.get())));
        });
    }
}
