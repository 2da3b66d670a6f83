package dev.fenrivo.sableschematicapi.client.frontier;

import com.mojang.blaze3d.vertex.VertexConsumer;

import foundry.veil.api.client.render.MatrixStack;
import foundry.veil.api.event.VeilRenderLevelStageEvent;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;
import org.joml.Vector3dc;

/**
 * Draws each reveal's laser: a translucent cone from the projector's lens to the outline of the
 * plane where it cuts the revealed bodies.
 */
public final class SableFrontierLaserRenderer {
    private static final int COLOR = 0x5580D8FF;

    private SableFrontierLaserRenderer() {
    }

    public static void render(VeilRenderLevelStageEvent.Stage stage, LevelRenderer levelRenderer,
                              MultiBufferSource.BufferSource bufferSource, MatrixStack matrixStack,
                              Matrix4fc frustumMatrix, Matrix4fc projectionMatrix, int renderTick,
                              DeltaTracker deltaTracker, Camera camera, Frustum frustum) {
        // The cone is translucent, so it is drawn once a frame, after the translucent blocks.
        if (stage != VeilRenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        List<ProjectorFrontierClientGroups.LaserEntry> entries = ProjectorFrontierClientGroups.laserEntries();
        if (entries.isEmpty()) {
            return;
        }
        Vec3 origin = camera.getPosition();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());
        for (ProjectorFrontierClientGroups.LaserEntry entry : entries) {
            List<? extends Vector3dc> points = entry.base().points();
            // Each side of the base polygon and the apex make one face of the cone, drawn as a quad
            // whose last corner is the apex again.
            for (int i = 0; i < points.size(); i++) {
                // Each face is a quad whose first and last corners are both the apex, so it draws
                // as a triangle. A base of n points gives n faces.
                vertex(consumer, origin, entry.apex());
                vertex(consumer, origin, points.get(i));
                // The modulo joins the last point back to the first and closes the cone. An empty
                // point list draws nothing for that entry.
                vertex(consumer, origin, points.get((i + 1) % points.size()));
                vertex(consumer, origin, entry.apex());
            }
        }
    }

    private static void vertex(VertexConsumer consumer, Vec3 origin, Vector3dc point) {
        // The camera position is subtracted while still in double and only then cast to float.
        // This keeps the precision far from the world origin, and gives the camera-relative
        // vertices the buffer is drawn with.
        consumer.addVertex((float) (point.x() - origin.x), (float) (point.y() - origin.y), (float) (point.z() - origin.z))
                .setColor(COLOR);
    }
}
