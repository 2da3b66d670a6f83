package dev.fenrivo.sableschematicapi.client.frontier;

import foundry.veil.api.client.render.shader.processor.ShaderPreProcessor;

import org.lwjgl.opengl.GL20C;

/**
 * Adds the reveal's clip plane to the fragment shaders Sable draws sub-levels with. Each body's
 * {@link SableFrontierData} gives the plane in body space: the side the plane has swept past
 * shows, the rest is cut away, and the last gradient width before the plane fades out.
 */
public final class SableFrontierShaderPreProcessor implements ShaderPreProcessor {
    /**
     * Declared at file scope, ahead of main, so main can read them. Each body's data sets their
     * values.
     */
    private static final String UNIFORMS = """
            uniform int SableFrontierEnabled;
            uniform vec3 SableFrontierNormal;
            uniform float SableFrontierDistance;
            uniform float SableFrontierGradientWidth;
            """;
    /**
     * Depth is positive on the shown side and negative past the plane. Alpha rises from 0 at the
     * plane to full at one gradient width; with a width of 2, a depth of 0.5 scales alpha by 0.25.
     * The shader must already declare sable_LocalPos and fragColor.
     */
    private static final String CLIP = """
                if (SableFrontierEnabled != 0) {
                    float sableFrontierDepth = SableFrontierDistance - dot(sable_LocalPos, SableFrontierNormal);
                    if (sableFrontierDepth < 0.0) {
                        discard;
                    }
                    fragColor.a *= clamp(sableFrontierDepth / SableFrontierGradientWidth, 0.0, 1.0);
                }
            """;

    @Override
    public String modify(Context context, String source) {
        // Only fragment shaders of Sable's, known by name, have a colour to clip; a raw source has no name.
        if (context.type() != GL20C.GL_FRAGMENT_SHADER || context.name() == null
                || !"sable".equals(context.name().getNamespace()) || !source.contains("void main()")) {
            return source;
        }
        // The uniforms go before main, and the clip at the end of main, after the colour is set.
        int main = source.indexOf("void main()");
        // The clip goes in before the last closing brace of the whole source, so main must be the
        // last function in it.
        int end = source.lastIndexOf('}');
        return source.substring(0, main) + UNIFORMS + source.substring(main, end) + CLIP + source.substring(end);
    }
}
