// Stand-in for Veil's ShaderManager: the shader programs the client draws with, kept as vertex and fragment sources
// of the stand-in's own (among them a sample of the program Sable draws sub-levels with, not Sable's text). Loading
// runs the registered preprocessors over each source; nothing is compiled.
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

import org.lwjgl.opengl.GL20C;

public class ShaderManager {
    public static final ShaderManager INSTANCE = new ShaderManager();
    private static final ResourceLocation SUB_LEVEL = ResourceLocation.fromNamespaceAndPath("sable", "sub_level");
    private static final List<Shader> SOURCES = List.of(
            new Shader(SUB_LEVEL, GL20C.GL_VERTEX_SHADER, """
                    #version 150
                    in vec3 Position;
                    in vec4 Color;
                    in vec2 UV0;
                    uniform mat4 ModelViewMat;
                    uniform mat4 ProjMat;
                    out vec3 sable_LocalPos;
                    out vec4 vertexColor;
                    out vec2 texCoord0;
                    void main() {
                        sable_LocalPos = Position;
                        vertexColor = Color;
                        texCoord0 = UV0;
                        gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
                    }
                    """),
            new Shader(SUB_LEVEL, GL20C.GL_FRAGMENT_SHADER, """
                    #version 150
                    uniform sampler2D Sampler0;
                    in vec3 sable_LocalPos;
                    in vec4 vertexColor;
                    in vec2 texCoord0;
                    out vec4 fragColor;
                    void main() {
                        fragColor = texture(Sampler0, texCoord0) * vertexColor;
                    }
                    """),
            new Shader(ResourceLocation.withDefaultNamespace("rendertype_solid"), GL20C.GL_FRAGMENT_SHADER, """
                    #version 150
                    uniform sampler2D Sampler0;
                    in vec4 vertexColor;
                    in vec2 texCoord0;
                    out vec4 fragColor;
                    void main() {
                        fragColor = texture(Sampler0, texCoord0) * vertexColor;
                    }
                    """));
    private final Map<Shader, String> loaded = new LinkedHashMap<>();
    private final List<ShaderPreProcessor> processors = new ArrayList<>();

    /** Loads every program again, through the preprocessors the listeners add now. */
    public void reload() {
        processors.clear();
        VeilEventPlatform.INSTANCE.shaderPreProcessorListeners()
                .forEach(listener -> listener.onRegisterShaderPreProcessors(this, (processor, modifyImports) -> processors.add(processor)));
        loaded.clear();
        for (Shader shader : SOURCES) {
            String processed = shader.source();
            for (ShaderPreProcessor processor : processors) {
                try {
                    processed = processor.modify(shader, processed);
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
            loaded.put(shader, processed);
        }
    }

    /** The preprocessors of the last load. */
    public List<ShaderPreProcessor> preprocessors() {
        return List.copyOf(processors);
    }

    /** The loaded source of a program's shader of that OpenGL type, or null. */
    public String getSource(ResourceLocation name, int type) {
        return loaded.entrySet().stream().filter(entry -> entry.getKey().name().equals(name) && entry.getKey().type() == type)
                .map(Map.Entry::getValue).findFirst().orElse(null);
    }

    /** One shader of a program, as the preprocessors are told of it. */
    private record Shader(ResourceLocation name, int type, String source) implements ShaderPreProcessor.Context {
    }
}
