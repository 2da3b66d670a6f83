package dev.fenrivo.sableschematicapi.api.blueprint;

import java.util.UUID;

import net.minecraft.core.BlockPos;

/** Names one block of a blueprint: the sub-level it belongs to and its position local to that sub-level. */
public record BlueprintBlockRef(UUID subLevelId, BlockPos localPos) {
}
