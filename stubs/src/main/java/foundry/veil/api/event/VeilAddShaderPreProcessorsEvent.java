// Stand-in for Veil's VeilAddShaderPreProcessorsEvent: asked, each time the shaders load, for the preprocessors to
// run over every shader source.
package foundry.veil.api.event;

import foundry.veil.api.client.render.shader.ShaderManager;
import foundry.veil.api.client.render.shader.processor.ShaderPreProcessor;

@FunctionalInterface
public interface VeilAddShaderPreProcessorsEvent {
    void onRegisterShaderPreProcessors(ShaderManager shaderManager, Registry registry);

    /** Where the listener adds its preprocessors. */
    interface Registry {
        void addPreprocessor(ShaderPreProcessor processor, boolean modifyImports);
    }
}
