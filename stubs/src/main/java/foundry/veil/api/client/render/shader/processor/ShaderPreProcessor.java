// Stand-in for Veil's ShaderPreProcessor: rewrites a shader's source before it is compiled.
package foundry.veil.api.client.render.shader.processor;

import java.io.IOException;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ShaderPreProcessor {
    String modify(Context context, String source) throws IOException;

    /** The shader being processed. */
    interface Context {
        /** Null for a source compiled from a raw string. */
        ResourceLocation name();

        /** Its OpenGL shader type, such as GL_FRAGMENT_SHADER. */
        int type();
    }
}
