package dev.fenrivo.sableschematicapi.api.blueprint.survival;

/** What survival building does with a blueprint block's block entity data. */
public enum BlueprintNbtLoadMode {
    /** There is no data to load; the block is built bare. */
    SKIP,
    /** The data is loaded into the built block. */
    LOAD,
    /** The block may not be built at all. */
    DENY
}
