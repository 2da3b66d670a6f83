/*
 * Builds blueprint NBT by hand and reads it through SableBlueprint.loadWithDiagnostics. The good
 * case goes through a real compressed write and read, then checks sub-level order, palettes,
 * block-entity links, bounds and global extra data. Three malformed trees must each raise
 * IllegalArgumentException. The helpers root, subLevel and block write the same keys the loader
 * reads: sub_levels, id, palette with Name entries, blocks with palette and pos.
 */
package dev.fenrivo.sableschematicapi.blueprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintSummary;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A blueprint reads: a good file reads back whole, and a bad one is refused with an exception. */
class SableBlueprintTest {
    /**
     * Fixed UUIDs, so the order of the loaded sub-levels can be checked against known ids.
     */
    private static final UUID SHIP = new UUID(1L, 2L);
    private static final UUID RAFT = new UUID(3L, 4L);

    // The game registers its blocks at bootstrap; here, touching Blocks registers them.
    @BeforeAll
    static void registerVanillaBlocks() {
        // Touching a field of Blocks runs its static setup, which registers the vanilla blocks the
        // palettes name; without it, the palette names would not resolve to states.
        assertNotNull(Blocks.STONE);
    }

    @Test
    void twoSubLevelBlueprintReadsBackFromAFile() throws IOException {
        // Sub-level one: stone at 0,0,0 and a chest with block-entity data at 1,0,0.
        CompoundTag ship = subLevel(SHIP, List.of("minecraft:stone", "minecraft:chest"),
                block(0, 0, 0, 0), block(1, 1, 0, 0));
        ((CompoundTag) ship.getList("blocks", 10).get(1)).putInt("block_entity", 0);
        // The chest block above points at index 0 of this list through its block_entity int.
        ListTag blockEntities = new ListTag();
        CompoundTag chest = new CompoundTag();
        chest.putString("id", "minecraft:chest");
        blockEntities.add(chest);
        ship.put("block_entities", blockEntities);
        // Bounds are inclusive min and max corners: 0,0,0 to 1,0,0 covers the two blocks.
        ship.putIntArray("local_bounds", new int[]{0, 0, 0, 1, 0, 0});
        ListTag anchor = new ListTag();
        // Six doubles, min x, y, z and then max x, y, z, in the order BoundingBox3d takes them
        // below.
        for (double value : new double[]{-1.0D, -0.5D, -0.5D, 1.0D, 0.5D, 0.5D}) {
            anchor.add(DoubleTag.valueOf(value));
        }
        ship.put("anchor_bounds", anchor);
        // Sub-level two: a palette but no blocks, so its bounds are left out.
        CompoundTag raft = subLevel(RAFT, List.of("minecraft:oak_planks"));
        // The raft has one palette entry and an empty blocks list.
        CompoundTag root = root(ship, raft);
        ListTag entities = new ListTag();
        entities.add(new CompoundTag());
        root.put("entities", entities);
        CompoundTag extra = new CompoundTag();
        extra.putString("author", "fenrivo");
        root.put("global_extra_data", extra);

        // A real compressed write and read, so the loader sees a tree as it comes back from a
        // file.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NbtIo.writeCompressed(root, bytes);
        CompoundTag read = NbtIo.readCompressed(new ByteArrayInputStream(bytes.toByteArray()), NbtAccounter.unlimitedHeap());
        SableBlueprint blueprint = SableBlueprint.loadWithDiagnostics(read).blueprint();

        // All counts here are 2 or 1: two sub-levels, two blocks in all, one block entity and one
        // entity.
        assertEquals(new BlueprintSummary(2, 2, 1, 1), BlueprintSummary.of(blueprint));
        assertEquals("fenrivo", blueprint.globalExtraData().getString("author"));
        SableBlueprint.SubLevelData first = blueprint.subLevels().get(0);
        assertEquals(SHIP, first.id());
        // Palette names come back as each block's default state, in file order.
        assertEquals(List.of(Blocks.STONE.defaultBlockState(), Blocks.CHEST.defaultBlockState()), first.blockPalette());
        SableBlueprint.BlockData chestBlock = first.blocks().get(1);
        assertEquals(new BlockPos(1, 0, 0), chestBlock.localPos());
        assertTrue(chestBlock.hasBlockEntityData());
        // blockEntityDataId indexes the sub-level's block_entities list, so here it reaches the
        // chest compound written above.
        assertEquals(chest, first.blockEntities().get(chestBlock.blockEntityDataId()));
        assertFalse(first.blocks().get(0).hasBlockEntityData());
        assertTrue(first.isPaletteAvailable(1));
        // The palette has two entries, so index 1 is the last available one and 2 is out of range.
        assertFalse(first.isPaletteAvailable(2));
        assertEquals(new BoundingBox3i(0, 0, 0, 1, 0, 0), first.localBounds());
        // Volume counts both inclusive ends: 2 x 1 x 1 = 2.
        assertEquals(2, first.localBounds().volume());
        assertEquals(new BoundingBox3d(-1.0D, -0.5D, -0.5D, 1.0D, 0.5D, 0.5D), first.anchorBounds());
        SableBlueprint.SubLevelData second = blueprint.subLevels().get(1);
        assertEquals(RAFT, second.id());
        assertEquals(List.of(Blocks.OAK_PLANKS.defaultBlockState()), second.blockPalette());
        // With no bounds written, both boxes are the shared EMPTY instances, which assertSame
        // checks by identity rather than equality.
        assertSame(BoundingBox3i.EMPTY, second.localBounds());
        assertSame(BoundingBox3d.EMPTY, second.anchorBounds());
    }

    @Test
    void unreadableBlueprintsAreRefused() {
        // A block whose position is not three ints.
        CompoundTag flatBlock = subLevel(SHIP, List.of("minecraft:stone"), block(0, 0, 0, 0));
        ((CompoundTag) flatBlock.getList("blocks", 10).get(0)).putIntArray("pos", new int[]{0, 0});
        // Two ints where three are needed.
        assertThrows(IllegalArgumentException.class, () -> SableBlueprint.loadWithDiagnostics(root(flatBlock)));
        // A sub-level list holding strings instead of compounds.
        CompoundTag wrongType = new CompoundTag();
        ListTag subLevels = new ListTag();
        subLevels.add(StringTag.valueOf("not a sub-level"));
        wrongType.put("sub_levels", subLevels);
        // The list of strings gives no compound to read as a sub-level.
        assertThrows(IllegalArgumentException.class, () -> SableBlueprint.loadWithDiagnostics(wrongType));
        // Block-entity data holding strings, which would otherwise read as empty compounds.
        CompoundTag stringEntities = subLevel(SHIP, List.of());
        ListTag strings = new ListTag();
        strings.add(StringTag.valueOf("minecraft:chest"));
        stringEntities.put("block_entities", strings);
        // The comment below the block-entity case explains why strings must be refused rather than
        // read leniently.
        assertThrows(IllegalArgumentException.class, () -> SableBlueprint.loadWithDiagnostics(root(stringEntities)));
    }

    /**
     * Wraps the given sub-levels, in order, in a root compound under sub_levels.
     */
    private static CompoundTag root(CompoundTag... subLevels) {
        ListTag list = new ListTag();
        list.addAll(List.of(subLevels));
        CompoundTag root = new CompoundTag();
        root.put("sub_levels", list);
        return root;
    }

    // A sub-level with the named palette and the given blocks, without bounds.
    private static CompoundTag subLevel(UUID id, List<String> palette, CompoundTag... blocks) {
        // The id is written with putUUID, and each palette entry is a compound carrying only a
        // Name.
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        ListTag states = new ListTag();
        for (String name : palette) {
            CompoundTag state = new CompoundTag();
            state.putString("Name", name);
            states.add(state);
        }
        tag.put("palette", states);
        ListTag list = new ListTag();
        list.addAll(List.of(blocks));
        tag.put("blocks", list);
        return tag;
    }

    /**
     * paletteId indexes the sub-level's palette; pos is the block's local position as three ints.
     */
    private static CompoundTag block(int paletteId, int x, int y, int z) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("palette", paletteId);
        tag.putIntArray("pos", new int[]{x, y, z});
        return tag;
    }
}
