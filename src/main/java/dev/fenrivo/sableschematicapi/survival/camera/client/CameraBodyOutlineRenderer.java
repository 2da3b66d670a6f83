package dev.fenrivo.sableschematicapi.survival.camera.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import foundry.veil.api.client.render.MatrixStack;
import foundry.veil.api.event.VeilRenderLevelStageEvent;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Matrix4fc;
import org.joml.Vector3d;

/**
 * World outlines of sub-levels. The physics manager's bodies are kept in their own set, which it replaces or
 * clears as a whole.
 */
public final class CameraBodyOutlineRenderer {
    /**
     * Opaque ARGB colour shared by every line of the outlines.
     */
    private static final int MANAGER_COLOR = 0xFFFFD477;
    /**
     * Kept in insertion order, so bodies are drawn in the order their ids arrived. A repeated id
     * counts once.
     */
    private static final Set<UUID> MANAGER_BODIES = new LinkedHashSet<>();

    private CameraBodyOutlineRenderer() {
    }

    /**
     * Only bodies the client's level has can be outlined, so the rest of the ids are dropped; returns how many are
     * kept. An empty set clears the manager's outlines.
     */
    public static int updateManager(Set<UUID> bodyIds) {
        // Cleared first, so a call made with no level still drops the previous outlines.
        MANAGER_BODIES.clear();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return 0;
        ClientSubLevelContainer container = SubLevelContainer.getContainer(minecraft.level);
        for (UUID id : bodyIds) {
            if (container.getSubLevel(id) != null) MANAGER_BODIES.add(id);
        }
        return MANAGER_BODIES.size();
    }

    /** Bodies the client no longer has, or all of them once the client leaves its level, stop being outlined. */
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            MANAGER_BODIES.clear();
            return;
        }
        ClientSubLevelContainer container = SubLevelContainer.getContainer(minecraft.level);
        // Runs after every client tick, so a body the client loses stops being outlined within one
        // tick.
        MANAGER_BODIES.removeIf(id -> container.getSubLevel(id) == null);
    }

    /** Draws the box of each outlined body, as placed by its render pose, once a frame after the entities. */
    public static void render(VeilRenderLevelStageEvent.Stage stage, LevelRenderer levelRenderer,
                              MultiBufferSource.BufferSource bufferSource, MatrixStack matrixStack,
                              Matrix4fc frustumMatrix, Matrix4fc projectionMatrix, int renderTick,
                              DeltaTracker deltaTracker, Camera camera, Frustum frustum) {
        Minecraft minecraft = Minecraft.getInstance();
        // The event fires for every render stage. Drawing only in AFTER_ENTITIES keeps it to once
        // a frame.
        if (stage != VeilRenderLevelStageEvent.Stage.AFTER_ENTITIES || MANAGER_BODIES.isEmpty() || minecraft.level == null) {
            return;
        }
        ClientSubLevelContainer container = SubLevelContainer.getContainer(minecraft.level);
        VertexConsumer lines = bufferSource.getBuffer(RenderType.lines());
        // Vertices are written relative to the camera, which is why line subtracts this position
        // from every point.
        Vec3 origin = camera.getPosition();
        for (UUID id : MANAGER_BODIES) {
            // A body can disappear or be removed between ticks, so each one is checked again every
            // frame.
            if (!(container.getSubLevel(id) instanceof ClientSubLevel subLevel) || subLevel.isRemoved()) {
                continue;
            }
            BoundingBox3ic bounds = subLevel.getPlot().getBoundingBox();
            Vector3d[] corners = new Vector3d[8];
            // Bounds are inclusive block coordinates, so the far faces lie at max + 1; the corner index bits are
            // x = 4, y = 2 and z = 1.
            for (int corner = 0; corner < corners.length; corner++) {
                corners[corner] = subLevel.renderPose().transformPosition(new Vector3d(
                        (corner & 4) == 0 ? bounds.minX() : bounds.maxX() + 1.0D,
                        (corner & 2) == 0 ? bounds.minY() : bounds.maxY() + 1.0D,
                        (corner & 1) == 0 ? bounds.minZ() : bounds.maxZ() + 1.0D));
            }
            // The twelve edges join the corners whose indexes differ in one bit.
            for (int from = 0; from < corners.length; from++) {
                // bit takes the values 1, 2 and 4. Each corner with that bit clear joins the
                // corner with it set, giving four edges per bit and twelve in all.
                for (int bit = 1; bit < corners.length; bit <<= 1) {
                    if ((from & bit) == 0) {
                        line(lines, origin, corners[from], corners[from | bit]);
                    }
                }
            }
        }
    }

    private static void line(VertexConsumer lines, Vec3 origin, Vector3d from, Vector3d to) {
        // The lines render type needs a normal along the line at each vertex, so both ends share
        // this one.
        Vector3d normal = new Vector3d(to).sub(from).normalize();
        lines.addVertex((float) (from.x - origin.x), (float) (from.y - origin.y), (float) (from.z - origin.z))
                .setColor(MANAGER_COLOR).setNormal((float) normal.x, (float) normal.y, (float) normal.z);
        lines.addVertex((float) (to.x - origin.x), (float) (to.y - origin.y), (float) (to.z - origin.z))
                .setColor(MANAGER_COLOR).setNormal((float) normal.x, (float) normal.y, (float) normal.z);
    }
}
