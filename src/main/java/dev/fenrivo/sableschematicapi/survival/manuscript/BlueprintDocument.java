package dev.fenrivo.sableschematicapi.survival.manuscript;

import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintSummary;
import dev.fenrivo.sableschematicapi.blueprint.preview.SableBlueprintPreview;

import org.jetbrains.annotations.Nullable;

/**
 * What {@link BlueprintWorldStore#inspect} reads from a checked blueprint file: the hash of its
 * bytes, the author and description stored in its root, its counts and its preview, if any.
 */
public record BlueprintDocument(
        String sha256,
        String author,
        String description,
        BlueprintSummary summary,
        @Nullable SableBlueprintPreview preview
) {
}
