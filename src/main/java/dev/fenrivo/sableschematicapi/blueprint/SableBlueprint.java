package dev.fenrivo.sableschematicapi.blueprint;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A blueprint file's content, read from NBT. Only reading exists; there is no encoder.
 *
 * <p>Layout (keys not listed, such as {@code preview}, are ignored; an optional key may be absent,
 * but a present key must have the listed type). Palette and block-entity ids are kept as written:
 * the callers check them against their lists.
 * <pre>
 * root
 *   sub_levels         list of compounds (required)
 *     id               UUID (int array of 4, required)
 *     palette          list of block-state compounds {Name, ...}
 *     blocks           list of compounds
 *       palette        int, index into palette
 *       pos            int array [x, y, z]
 *       block_entity   int, index into block_entities (optional)
 *     block_entities   list of compounds
 *     local_bounds     int array [minX, minY, minZ, maxX, maxY, maxZ], inclusive; absent means
 *                      BoundingBox3i.EMPTY
 *     anchor_bounds    list of 6 doubles [minX, minY, minZ, maxX, maxY, maxZ]; absent means
 *                      BoundingBox3d.EMPTY
 *   entities           list of compounds, only counted
 *   global_extra_data  compound
 * </pre>
 */
public record SableBlueprint(List<SubLevelData> subLevels, CompoundTag globalExtraData, int entityCount) {

    /**
     * The lists are copied and the extra data deep-copied, so later edits to the caller's tags
     * don't reach the blueprint. A null element throws.
     */
    public SableBlueprint {
        subLevels = List.copyOf(subLevels);
        globalExtraData = globalExtraData.copy();
    }

    /** Reads a blueprint root, or throws IllegalArgumentException naming the first bad entry. */
    public static DecodeResult loadWithDiagnostics(final CompoundTag root) {
        // A missing sub_levels key throws. An empty list is accepted and gives a blueprint with no
        // bodies.
        final ListTag subLevelTags = list(root, "sub_levels", Tag.TAG_COMPOUND, true, "blueprint");
        final List<SubLevelData> subLevels = new ArrayList<>();
        for (int i = 0; i < subLevelTags.size(); i++) {
            // The index goes into the error path, for example "sub_levels[2]: missing or malformed
            // id".
            subLevels.add(readSubLevel(subLevelTags.getCompound(i), "sub_levels[" + i + "]"));
        }
        // Entities are only counted, never read. An absent list counts 0.
        final int entityCount = list(root, "entities", Tag.TAG_COMPOUND, false, "blueprint").size();
        // An absent global_extra_data gives an empty compound. A present value that is not a
        // compound throws.
        final CompoundTag extra = root.contains("global_extra_data")
                ? compound(root.get("global_extra_data"), "global_extra_data")
                : new CompoundTag();
        return new DecodeResult(new SableBlueprint(subLevels, extra, entityCount));
    }

    /**
     * Counts every block entry, including ones whose palette id is out of range and which the
     * placer skips.
     */
    public int blockCount() {
        return subLevels.stream().mapToInt(subLevel -> subLevel.blocks().size()).sum();
    }

    public int blockEntityCount() {
        return subLevels.stream().mapToInt(subLevel -> subLevel.blockEntities().size()).sum();
    }

    private static SubLevelData readSubLevel(final CompoundTag tag, final String where) {
        // hasUUID accepts only an int array of 4.
        if (!tag.hasUUID("id")) {
            throw new IllegalArgumentException(where + ": missing or malformed id");
        }
        final List<BlockState> palette = new ArrayList<>();
        final ListTag paletteTags = list(tag, "palette", Tag.TAG_COMPOUND, false, where);
        for (int i = 0; i < paletteTags.size(); i++) {
            // NbtUtils turns a missing or unknown Name into air instead of throwing, so a
            // blueprint using a block that isn't registered still loads.
            palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), paletteTags.getCompound(i)));
        }
        final List<CompoundTag> blockEntities = new ArrayList<>();
        final ListTag blockEntityTags = list(tag, "block_entities", Tag.TAG_COMPOUND, false, where);
        for (int i = 0; i < blockEntityTags.size(); i++) {
            // Copied so the blueprint shares no mutable tag with the file's root.
            blockEntities.add(blockEntityTags.getCompound(i).copy());
        }
        final List<BlockData> blocks = new ArrayList<>();
        // Palette and block-entity indexes are not checked against their lists here.
        final ListTag blockTags = list(tag, "blocks", Tag.TAG_COMPOUND, false, where);
        for (int i = 0; i < blockTags.size(); i++) {
            blocks.add(readBlock(blockTags.getCompound(i), where + ".blocks[" + i + "]"));
        }
        return new SubLevelData(tag.getUUID("id"), palette, blocks, blockEntities, localBounds(tag, where),
                anchorBounds(tag, where));
    }

    private static BlockData readBlock(final CompoundTag tag, final String where) {
        final int paletteId = integer(tag, "palette", where);
        // pos must be an int array of exactly 3; a list of ints or an array of 4 throws.
        if (!tag.contains("pos", Tag.TAG_INT_ARRAY) || tag.getIntArray("pos").length != 3) {
            throw new IllegalArgumentException(where + ": pos must be an int array of 3");
        }
        final int[] pos = tag.getIntArray("pos");
        // An absent block_entity reads as NO_BLOCK_ENTITY. A stored -1 also reads as "none".
        final int blockEntityId = tag.contains("block_entity")
                ? integer(tag, "block_entity", where)
                : BlockData.NO_BLOCK_ENTITY;
        return new BlockData(paletteId, new BlockPos(pos[0], pos[1], pos[2]), blockEntityId);
    }

    private static BoundingBox3i localBounds(final CompoundTag tag, final String where) {
        // Absence gives EMPTY, but a present value of the wrong type or length throws rather than
        // falling back.
        if (!tag.contains("local_bounds")) {
            return BoundingBox3i.EMPTY;
        }
        if (!tag.contains("local_bounds", Tag.TAG_INT_ARRAY) || tag.getIntArray("local_bounds").length != 6) {
            throw new IllegalArgumentException(where + ": local_bounds must be an int array of 6");
        }
        final int[] b = tag.getIntArray("local_bounds");
        // The bounds are inclusive, so [0, 0, 0, 2, 1, 3] covers 3 × 2 × 4 blocks.
        return new BoundingBox3i(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    private static BoundingBox3d anchorBounds(final CompoundTag tag, final String where) {
        if (!tag.contains("anchor_bounds")) {
            return BoundingBox3d.EMPTY;
        }
        // Required here because the key is known to be present. An empty list passes this check
        // and then fails the size check.
        final ListTag list = list(tag, "anchor_bounds", Tag.TAG_DOUBLE, true, where);
        if (list.size() != 6) {
            throw new IllegalArgumentException(where + ": anchor_bounds must be a list of 6 doubles");
        }
        final double[] b = new double[6];
        for (int i = 0; i < b.length; i++) {
            b[i] = list.getDouble(i);
        }
        return new BoundingBox3d(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    // An empty ListTag has no element type, so only a non-empty list is checked against it.
    private static ListTag list(final CompoundTag tag, final String key, final int elementType,
                                final boolean required, final String where) {
        // An absent optional key gives a fresh empty list. An absent required key is null, fails
        // instanceof and throws. The error gives the numeric tag type, for example 10 for
        // compound.
        final Tag value = tag.get(key);
        if (value == null && !required) {
            return new ListTag();
        }
        if (!(value instanceof ListTag list) || !list.isEmpty() && list.getElementType() != elementType) {
            throw new IllegalArgumentException(where + ": " + key + " must be a list of tag type " + elementType);
        }
        return list;
    }

    private static int integer(final CompoundTag tag, final String key, final String where) {
        // Only an exact int tag passes; a byte, short or long stored under the key throws.
        if (!tag.contains(key, Tag.TAG_INT)) {
            throw new IllegalArgumentException(where + ": " + key + " must be an int");
        }
        return tag.getInt(key);
    }

    private static CompoundTag compound(final Tag tag, final String where) {
        if (!(tag instanceof CompoundTag compound)) {
            throw new IllegalArgumentException(where + " must be a compound");
        }
        return compound;
    }

    /** The outcome of {@link #loadWithDiagnostics}; a blueprint that cannot be read throws instead. */
    public record DecodeResult(SableBlueprint blueprint) {
    }

    /** One body of the blueprint; block positions and bounds are local to the sub-level. */
    public record SubLevelData(
            UUID id,
            List<BlockState> blockPalette,
            List<BlockData> blocks,
            List<CompoundTag> blockEntities,
            BoundingBox3i localBounds,
            BoundingBox3d anchorBounds
    ) {
        public SubLevelData {
            blockPalette = List.copyOf(blockPalette);
            blocks = List.copyOf(blocks);
            blockEntities = List.copyOf(blockEntities);
        }

        /**
         * Rejects negative ids and ids at or past the palette size. A 4-entry palette accepts 0 to
         * 3.
         */
        public boolean isPaletteAvailable(final int paletteId) {
            return paletteId >= 0 && paletteId < this.blockPalette.size();
        }
    }

    /** One block: its palette entry, local position and, if any, its index into blockEntities. */
    public record BlockData(int paletteId, BlockPos localPos, int blockEntityDataId) {
        /**
         * -1 marks a block without block-entity data.
         */
        public static final int NO_BLOCK_ENTITY = -1;

        public boolean hasBlockEntityData() {
            return this.blockEntityDataId != NO_BLOCK_ENTITY;
        }
    }
}
