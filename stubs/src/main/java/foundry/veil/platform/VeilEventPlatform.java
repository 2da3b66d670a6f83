// Stand-in for Veil's VeilEventPlatform: where mods hook into Veil's rendering; the hooks are kept for the client's
// frames and shader loads.
package foundry.veil.platform;

import foundry.veil.api.event.VeilAddShaderPreProcessorsEvent;
import foundry.veil.api.event.VeilRenderLevelStageEvent;

import java.util.ArrayList;
import java.util.List;

public class VeilEventPlatform {
    public static final VeilEventPlatform INSTANCE = new VeilEventPlatform();
    private final List<VeilRenderLevelStageEvent> renderLevelStageListeners = new ArrayList<>();
    private final List<VeilAddShaderPreProcessorsEvent> shaderPreProcessorListeners = new ArrayList<>();

    public void onVeilRenderLevelStage(VeilRenderLevelStageEvent listener) {
        renderLevelStageListeners.add(listener);
    }

    public void onVeilAddShaderProcessors(VeilAddShaderPreProcessorsEvent listener) {
        shaderPreProcessorListeners.add(listener);
    }

    public List<VeilRenderLevelStageEvent> renderLevelStageListeners() {
        return List.copyOf(renderLevelStageListeners);
    }

    public List<VeilAddShaderPreProcessorsEvent> shaderPreProcessorListeners() {
        return List.copyOf(shaderPreProcessorListeners);
    }
}
