/*
 * Sets a manuscript state, a film state and a honey welder state on ordinary vanilla stacks, then
 * saves the stacks, writes them as compressed NBT, and reads and parses them back. Each state must
 * come back equal, and the stacks must keep their own item. A provider with no overrides stands in
 * wherever saving and parsing ask for registries.
 */
package dev.fenrivo.sableschematicapi.survival;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintSummary;
import dev.fenrivo.sableschematicapi.survival.film.FilmSnapshot;
import dev.fenrivo.sableschematicapi.survival.film.FilmState;
import dev.fenrivo.sableschematicapi.survival.honeywelder.HoneyWelderState;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintAlias;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptState;
import dev.fenrivo.sableschematicapi.survival.manuscript.QuarterTurn;

import host.Host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ItemDataTest {
    /**
     * An anonymous provider with no overrides, passed to every save and parse call below.
     */
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    @Test
    void itemStatesSurviveASaveAndLoad() throws IOException {
        // Called only for what it sets up; the returned host is not used.
        Host.get();
        UUID owner = UUID.randomUUID();
        // One counter-clockwise turn from a freshly filled state; it reads back as DEG_270.
        BlueprintManuscriptState manuscript = BlueprintManuscriptState.filled(new BlueprintAlias(owner, "Dev", "tower"))
                .rotateCounterClockwise();
        // "AB" repeated 32 times is 64 uppercase hex characters. It reads back lowercase, and
        // since the loaded state still equals film, the state built here already holds the
        // lowercase form.
        FilmState film = FilmState.recorded("AB".repeat(32), QuarterTurn.DEG_180,
                new FilmSnapshot("tower", "someone", owner, "Dev", new BlueprintSummary(2, 40, 3, 1)));
        HoneyWelderState welder = new HoneyWelderState(750, Optional.of(ResourceLocation.parse("example:glue")));
        // A glass bottle carries both mod components, so they are not tied to the mod's own items.
        ItemStack first = new ItemStack(Items.GLASS_BOTTLE);
        first.set(SableSchematicApiDataComponents.BLUEPRINT_MANUSCRIPT_STATE.get(), manuscript);
        first.set(SableSchematicApiDataComponents.FILM_STATE.get(), film);
        ItemStack second = new ItemStack(Items.HONEY_BOTTLE);
        // The welder state goes through HoneyWelderState.write and comes back through
        // HoneyWelderState.read, not through a direct set and get.
        HoneyWelderState.write(second, welder);

        ListTag saved = new ListTag();
        saved.add(first.saveOptional(REGISTRIES));
        saved.add(second.saveOptional(REGISTRIES));
        CompoundTag root = new CompoundTag();
        root.put("items", saved);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Both stacks go through one real compressed write and read, as a saved world would.
        NbtIo.writeCompressed(root, bytes);
        ListTag loaded = NbtIo.readCompressed(new ByteArrayInputStream(bytes.toByteArray()), NbtAccounter.unlimitedHeap())
                .getList("items", Tag.TAG_COMPOUND);
        List<ItemStack> stacks = List.of(ItemStack.parseOptional(REGISTRIES, loaded.getCompound(0)),
                ItemStack.parseOptional(REGISTRIES, loaded.getCompound(1)));

        assertEquals(manuscript, stacks.get(0).get(SableSchematicApiDataComponents.BLUEPRINT_MANUSCRIPT_STATE.get()));
        assertEquals(QuarterTurn.DEG_270, stacks.get(0).get(SableSchematicApiDataComponents.BLUEPRINT_MANUSCRIPT_STATE.get()).rotation());
        assertEquals(film, stacks.get(0).get(SableSchematicApiDataComponents.FILM_STATE.get()));
        assertEquals("ab".repeat(32), stacks.get(0).get(SableSchematicApiDataComponents.FILM_STATE.get()).objectSha256().orElseThrow());
        assertEquals(welder, HoneyWelderState.read(stacks.get(1)));
        // Parsing keeps the item itself as well as its data.
        assertEquals(Items.HONEY_BOTTLE, stacks.get(1).getItem());
    }
}
