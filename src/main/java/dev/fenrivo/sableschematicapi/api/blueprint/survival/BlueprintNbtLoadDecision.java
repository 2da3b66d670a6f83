package dev.fenrivo.sableschematicapi.api.blueprint.survival;

import java.util.Objects;

/** The NBT policy's answer for one blueprint block. */
public record BlueprintNbtLoadDecision(BlueprintNbtLoadMode mode) {
    /**
     * A null mode throws here, so loadsNbt never compares against null.
     */
    public BlueprintNbtLoadDecision {
        mode = Objects.requireNonNull(mode, "mode");
    }

    public boolean loadsNbt() {
        return this.mode == BlueprintNbtLoadMode.LOAD;
    }
}
