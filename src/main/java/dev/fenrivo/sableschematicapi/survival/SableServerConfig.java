/*
 * Defines the server config spec for the survival features, in the sections camera, manuscript,
 * filmPrinter, projector and honeyWelder. All fields are built in declaration order on one shared
 * builder. The push and pop calls chained into the first field of each section therefore decide
 * which section every following value lands in. SPEC is built last, after the final pop, and
 * values are read through the returned IntValue and DoubleValue handles.
 */
package dev.fenrivo.sableschematicapi.survival;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class SableServerConfig {
    /**
     * The builder's current section path is mutable state carried from one static initializer to
     * the next, so the order of the fields matters.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * push opens the camera section, and the next two values stay in it until the pop chained into
     * MANUSCRIPT_MAX_UPLOAD_BYTES.
     */
    public static final ModConfigSpec.IntValue CAMERA_MAX_CAPTURE_RANGE = BUILDER
            .push("camera")
            .comment("Maximum distance, in blocks, at which a camera may capture a Sable body.")
            .defineInRange("maxCaptureRange", 128, 1, 32768);

    public static final ModConfigSpec.IntValue CAMERA_MAX_CAPTURED_BODIES = BUILDER
            .comment("Maximum number of Sable bodies a single camera capture may contain.")
            .defineInRange("maxCapturedBodies", 128, 1, 4096);

    /**
     * The default is 16 × 1024 × 1024 = 16,777,216 bytes, and the accepted range is 1 KiB to 64
     * MiB.
     */
    public static final ModConfigSpec.IntValue CAMERA_MAX_BLUEPRINT_BYTES = BUILDER
            .comment("Maximum compressed byte size of a camera capture.")
            .defineInRange("maxBlueprintBytes", 16 * 1024 * 1024, 1024, 64 * 1024 * 1024);

    /**
     * pop closes camera before manuscript is pushed, so moving this field would shift a section
     * boundary. The upper bound here is 256 MiB, four times the camera cap.
     */
    public static final ModConfigSpec.IntValue MANUSCRIPT_MAX_UPLOAD_BYTES = BUILDER
            .pop()
            .push("manuscript")
            .comment("Maximum compressed byte size of one blueprint manuscript upload.")
            .defineInRange("maxUploadBytes", 16 * 1024 * 1024, 1024, 256 * 1024 * 1024);

    public static final ModConfigSpec.IntValue FILM_PRINTER_BLOCKS_PER_TICK = BUILDER
            .pop()
            .push("filmPrinter")
            .comment("Film printer manufacturing work units completed per server tick.")
            .defineInRange("blocksPerTick", 64, 1, 4096);

    /**
     * The projector entries with no comment call carry no description into the config file.
     */
    public static final ModConfigSpec.IntValue PROJECTOR_MAX_RAY_DISTANCE = BUILDER
            .pop()
            .push("projector")
            .defineInRange("maxRayDistance", 256, 1, 1024);

    public static final ModConfigSpec.IntValue PROJECTOR_MAX_SCREEN_BLOCKS = BUILDER
            .defineInRange("maxScreenBlocks", 4096, 1, 65536);

    /**
     * The upper bound is 1,048,576, which is 2 to the power of 20.
     */
    public static final ModConfigSpec.IntValue PROJECTOR_TERRAIN_CHECKS_PER_TICK = BUILDER
            .comment("Whole-server budget shared fairly by all active projector scans.")
            .defineInRange("terrainChecksPerTick", 4096, 1, 1048576);

    public static final ModConfigSpec.DoubleValue PROJECTOR_FRONTIER_SPEED = BUILDER
            .defineInRange("frontierSpeedBlocksPerSecond", 8.0D, 0.01D, 1024.0D);

    public static final ModConfigSpec.DoubleValue PROJECTOR_ANCHOR_TRANSLATION_THRESHOLD = BUILDER
            .defineInRange("anchorTranslationThreshold", 0.25D, 0.0D, 64.0D);

    public static final ModConfigSpec.DoubleValue PROJECTOR_ANCHOR_ROTATION_THRESHOLD_DEGREES = BUILDER
            .defineInRange("anchorRotationThresholdDegrees", 2.0D, 0.0D, 180.0D);

    /**
     * The range stops at 89.9, so the half-angle always stays strictly below a right angle.
     */
    public static final ModConfigSpec.DoubleValue PROJECTOR_HALF_CONE_ANGLE_DEGREES = BUILDER
            .defineInRange("halfConeAngleDegrees", 45.0D, 1.0D, 89.9D);

    public static final ModConfigSpec.IntValue HONEY_WELDER_CAPACITY = BUILDER
            .pop()
            .push("honeyWelder")
            .comment("Maximum fuel stored by one honey welder.")
            .defineInRange("capacity", 1000, 1, 1_000_000);

    /**
     * With the defaults, four bottles' worth equals one full capacity (4 × 250 = 1000).
     */
    public static final ModConfigSpec.IntValue HONEY_WELDER_FUEL_PER_BOTTLE = BUILDER
            .comment("Fuel granted by one vanilla honey bottle.")
            .defineInRange("fuelPerBottle", 250, 1, 1_000_000);

    /**
     * pop closes honeyWelder, so the builder is back at the root path when build produces the
     * spec. This field must stay last, or later values would be missing from SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.pop().build();

    private SableServerConfig() {
    }
}
