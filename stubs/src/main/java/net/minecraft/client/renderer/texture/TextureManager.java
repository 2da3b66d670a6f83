// Stand-in for Minecraft's TextureManager: the client's textures by location. A registered dynamic texture
// gets a new location of its own; releasing a location closes its texture.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    public ResourceLocation register(String name, DynamicTexture texture) {
        int number = counters.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + number);
        textures.put(location, texture);
        return location;
    }

    public void release(ResourceLocation location) {
        DynamicTexture texture = textures.remove(location);
        if (texture != null) {
            texture.close();
        }
    }

    /** The texture registered at that location, or null once released. */
    public DynamicTexture getTexture(ResourceLocation location) {
        // An unknown location gives null here; Minecraft's loads a texture from resources instead.
        return textures.get(location);
    }
}
