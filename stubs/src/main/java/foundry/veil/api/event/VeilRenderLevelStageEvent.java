// Stand-in for Veil's VeilRenderLevelStageEvent: a hook called at each stage of drawing the level.
package foundry.veil.api.event;

import foundry.veil.api.client.render.MatrixStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;

import org.joml.Matrix4fc;

@FunctionalInterface
public interface VeilRenderLevelStageEvent {
    void onRenderLevelStage(Stage stage, LevelRenderer levelRenderer, MultiBufferSource.BufferSource bufferSource,
                            MatrixStack matrixStack, Matrix4fc frustumMatrix, Matrix4fc projectionMatrix,
                            int renderTick, DeltaTracker deltaTracker, Camera camera, Frustum frustum);

    /** The stages of a level frame, in drawing order. */
    enum Stage {
        AFTER_ENTITIES,
        AFTER_TRANSLUCENT_BLOCKS
    }
}
