// Stand-in for Veil's ShaderManager: the shader programs the client draws with, kept as fragment sources (among them
// the program Sable draws sub-levels with). Loading runs the registered preprocessors over each source; nothing is
// compiled.
package foundry.veil.api.client.render.shader;

import foundry.veil.api.client.render.shader.processor.ShaderPreProcessor;
import foundry.veil.platform.VeilEventPlatform;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ShaderManager {
    public static final ShaderManager INSTANCE = new ShaderManager();
    private static final Map<ResourceLocation, String> SOURCES = Map.of(
            ResourceLocation.fromNamespaceAndPath("sable", "sub_level"), """
                    #version 150
                    uniform sampler2D Sampler0;
                    in vec3 sable_LocalPos;
                    in vec4 vertexColor;
                    in vec2 texCoord0;
                    out vec4 fragColor;
                    void main() {
                        fragColor = texture(Sampler0, texCoord0) * vertexColor;
                    }
                    """,
            ResourceLocation.withDefaultNamespace("rendertype_solid"), """
                    #version 150
                    uniform sampler2D Sampler0;
                    in vec4 vertexColor;
                    in vec2 texCoord0;
                    out vec4 fragColor;
                    void main() {
                        fragColor = texture(Sampler0, texCoord0) * vertexColor;
                    }
                    """);
    private final Map<ResourceLocation, String> loaded = new LinkedHashMap<>();
    private final List<ShaderPreProcessor> processors = new ArrayList<>();

    /** Loads every program again, through the preprocessors the listeners add now. */
    public void reload() {
        processors.clear();
        VeilEventPlatform.INSTANCE.shaderPreProcessorListeners()
                .forEach(listener -> listener.onRegisterShaderPreProcessors(this, (processor, modifyImports) -> processors.add(processor)));
        loaded.clear();
        SOURCES.forEach((name, source) -> {
            String processed = source;
            for (ShaderPreProcessor processor : processors) {
                try {
                    processed = processor.modify(() -> name, processed);
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
            loaded.put(name, processed);
        });
    }

    /** The preprocessors of the last load. */
    public List<ShaderPreProcessor> preprocessors() {
        return List.copyOf(processors);
    }

    /** The loaded source of a program, or null. */
    public String getSource(ResourceLocation name) {
        return loaded.get(name);
    }
}
