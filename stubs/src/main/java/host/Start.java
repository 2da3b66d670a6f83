// The start: does the host's part as NeoForge and the game would (loads the mods, starts the integrated server
// with one player, ticks it) and prints what the mods registered, on the common side and on the client.
package host;

import foundry.veil.api.client.render.shader.ShaderManager;
import foundry.veil.platform.VeilEventPlatform;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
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
            host.listeners.forEach((type, events) -> {
                if (type.getAnnotation(Mod.class).value().equals(modId)) {
                    System.out.println("  " + type.getSimpleName() + " listens to: "
                            + events.stream().map(event -> event.getName().substring(event.getPackageName().length() + 1).replace('$', '.'))
                            .collect(Collectors.joining(", ")));
                }
            });
        });
        System.out.println("Client");
        System.out.println("  key mappings: " + (RegisterKeyMappingsEvent.REGISTERED.isEmpty() ? "none"
                : RegisterKeyMappingsEvent.REGISTERED.stream().map(key -> key.getName()).collect(Collectors.joining(", "))));
        ItemProperties.PROPERTIES.forEach((item, properties) -> properties.keySet().forEach(name ->
                System.out.println("  item predicate: " + BuiltInRegistries.ITEM.getKey(item) + " " + name)));
        System.out.println("  Veil level render hooks: " + VeilEventPlatform.INSTANCE.renderLevelStageListeners().size());
        ShaderManager.INSTANCE.preprocessors().forEach(processor ->
                System.out.println("  Veil shader preprocessor: " + processor.getClass().getSimpleName()));
    }
}
