/*
 * Writes a one-block blueprint where a finished manuscript upload would leave it, and freezes a
 * clockwise-turned manuscript of it into the world's object store. It then resolves the film state
 * again. Freezing is checked to be repeatable, and the resolved bytes must match the stored file,
 * its length and its SHA-256 address. Overwriting the stored object, or resolving the EMPTY film,
 * must throw IOException.
 */
package dev.fenrivo.sableschematicapi.survival.film;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.fenrivo.sableschematicapi.survival.BlueprintPayloads;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintAlias;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptState;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintWorldStore;
import dev.fenrivo.sableschematicapi.survival.manuscript.QuarterTurn;

import host.Host;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Freezing a manuscript into the world's object store, and resolving the film again, as the projector does. */
class FilmBlueprintFreezerTest {
    @Test
    void freezeStoresTheRotatedBlueprintOnceAndResolveGivesBackTheSameVerifiedBytes() throws IOException {
        // The object store and upload paths both hang off this server.
        MinecraftServer server = Host.get().server;
        // One sub-level with a single stone block at its origin.
        CompoundTag block = new CompoundTag();
        block.putInt("palette", 0);
        block.putIntArray("pos", new int[]{0, 0, 0});
        ListTag blocks = new ListTag();
        blocks.add(block);
        CompoundTag stone = new CompoundTag();
        stone.putString("Name", "minecraft:stone");
        ListTag palette = new ListTag();
        palette.add(stone);
        CompoundTag subLevel = new CompoundTag();
        subLevel.putUUID("id", UUID.randomUUID());
        subLevel.put("palette", palette);
        subLevel.put("blocks", blocks);
        ListTag subLevels = new ListTag();
        subLevels.add(subLevel);
        CompoundTag root = new CompoundTag();
        root.put("sub_levels", subLevels);
        // The parent directories may not exist yet, hence createDirectories before the write.
        Path upload = BlueprintWorldStore.uploadPath(server, Host.PLAYER_ID, "bridge");
        Files.createDirectories(upload.getParent());
        NbtIo.writeCompressed(root, upload);
        // A single clockwise turn from filled, which the frozen film reports as DEG_90.
        BlueprintManuscriptState manuscript = BlueprintManuscriptState.filled(new BlueprintAlias(Host.PLAYER_ID, "Dev", "bridge"))
                .rotateClockwise();

        FilmBlueprintFreezer.FrozenBlueprint frozen = FilmBlueprintFreezer.freeze(server, manuscript);
        String sha = frozen.filmState().objectSha256().orElseThrow();
        assertEquals(QuarterTurn.DEG_90, frozen.filmState().rotation());
        assertEquals(frozen.filmState(), FilmItem.state(frozen.createFilmStack()));
        // Freezing the same manuscript again gives an equal film state, with the same hash and
        // rotation.
        assertEquals(frozen.filmState(), FilmBlueprintFreezer.freeze(server, manuscript).filmState());

        byte[] bytes = FilmBlueprintFreezer.resolve(server, frozen.filmState()).compressedBlueprint();
        // compressedBytes on the frozen result is a length, and it matches the resolved array.
        assertEquals(frozen.compressedBytes(), bytes.length);
        // The hash of the resolved bytes equals the hash the film was addressed by.
        assertEquals(sha, BlueprintPayloads.hashString(BlueprintPayloads.sha256(bytes)));
        assertArrayEquals(Files.readAllBytes(BlueprintObjectStore.path(server, sha)), bytes);
        assertEquals(1, BlueprintPayloads.readCompressed(bytes).blockCount());
        CompoundTag stored = NbtIo.readCompressed(new ByteArrayInputStream(bytes), NbtAccounter.unlimitedHeap());
        // The rotation is written into the stored blueprint's root as whole degrees.
        assertEquals(90, stored.getInt("sable_schematic_api_film_rotation"));

        // An object changed on disk no longer matches its address, so the film does not resolve.
        NbtIo.writeCompressed(root, BlueprintObjectStore.path(server, sha));
        // Rewriting the object with the unrotated root changes its bytes, so they no longer hash
        // to the film's address.
        assertThrows(IOException.class, () -> FilmBlueprintFreezer.resolve(server, frozen.filmState()));
        // A film with no recorded hash has nothing to resolve.
        assertThrows(IOException.class, () -> FilmBlueprintFreezer.resolve(server, FilmState.EMPTY));
    }
}
