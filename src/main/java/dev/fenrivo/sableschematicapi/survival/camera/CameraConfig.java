/*
 * Exposes the server config's manuscript upload limit under the camera; both names refer to the
 * same config value.
 */
package dev.fenrivo.sableschematicapi.survival.camera;

import dev.fenrivo.sableschematicapi.survival.SableServerConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class CameraConfig {
    public static final ModConfigSpec.IntValue MAX_MANUSCRIPT_UPLOAD_BYTES = SableServerConfig.MANUSCRIPT_MAX_UPLOAD_BYTES;

    private CameraConfig() {
    }
}
