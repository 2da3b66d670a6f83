/*
 * Carries printer data on the item. The tag is copied when the state is built and again on every
 * read, so no caller shares the stored tag. A null tag becomes an empty one.
 */
package dev.fenrivo.sableschematicapi.survival.filmprinter;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

public record FilmPrinterPortableState(CompoundTag data) {
    public static final Codec<FilmPrinterPortableState> CODEC =
            CompoundTag.CODEC.xmap(FilmPrinterPortableState::new, FilmPrinterPortableState::data);

    public FilmPrinterPortableState {
        data = data == null ? new CompoundTag() : data.copy();
    }

    @Override
    public CompoundTag data() {
        return this.data.copy();
    }
}
