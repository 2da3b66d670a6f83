package dev.fenrivo.sableschematicapi.survival.camera.client;

import foundry.veil.platform.VeilEventPlatform;

import net.neoforged.neoforge.common.NeoForge;

/** Hooks the camera's client side into the client's ticks and frames. */
public final class CameraClientEvents {
    private CameraClientEvents() {
    }

    public static void register() {
        // The tick prunes the outlines and the render draws them. Render is called for every stage
        // and filters out the others itself.
        NeoForge.EVENT_BUS.addListener(CameraBodyOutlineRenderer::tick);
        VeilEventPlatform.INSTANCE.onVeilRenderLevelStage(CameraBodyOutlineRenderer::render);
    }
}
