/*
 * Defines the film item, whose per-stack data is a FilmState held in a data component; state and
 * setState are the accessors, and the tooltip shows what a recorded film holds. A stack without
 * the component reads as EMPTY, and setting null stores EMPTY.
 */
package dev.fenrivo.sableschematicapi.survival.film;

import dev.fenrivo.sableschematicapi.survival.SableSchematicApiDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class FilmItem extends Item {

    public FilmItem(final Properties properties) {
        super(properties);
    }

    public static FilmState state(final ItemStack stack) {
        return stack.getOrDefault(
                SableSchematicApiDataComponents.FILM_STATE.get(),
                FilmState.EMPTY);
    }

    public static void setState(final ItemStack stack, final FilmState state) {
        stack.set(
                SableSchematicApiDataComponents.FILM_STATE.get(),
                state == null ? FilmState.EMPTY : state);
    }

    @Override
    public void appendHoverText(
            final ItemStack stack,
            final TooltipContext context,
            final List<Component> components,
            final TooltipFlag flag
    ) {
        final FilmState state = state(stack);
        // An unrecorded film shows one grey line and nothing else.
        if (!state.isRecorded()) {
            components.add(Component.translatable("tooltip.sable_schematic_api.film.empty")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // A recorded state always has a snapshot, because FilmState clears the hash whenever the
        // snapshot is missing, so this branch runs for every recorded film.
        state.snapshot().ifPresent(snapshot -> {
            components.add(Component.literal(snapshot.name()).withStyle(ChatFormatting.AQUA));
            components.add(Component.translatable(
                    "tooltip.sable_schematic_api.film.author",
                    snapshot.author().isBlank() ? "-" : snapshot.author())
                    .withStyle(ChatFormatting.GRAY));
            components.add(Component.translatable(
                    "tooltip.sable_schematic_api.film.summary",
                    snapshot.summary().blocks(),
                    snapshot.summary().entities())
                    .withStyle(ChatFormatting.GRAY));
            components.add(Component.translatable(
                    "tooltip.sable_schematic_api.film.rotation",
                    state.rotation().degrees())
                    .withStyle(ChatFormatting.GRAY));
        });
        // The hash is always 64 characters in a recorded state, so taking the first 12 cannot
        // fail.
        state.objectSha256().ifPresent(sha256 -> components.add(Component.translatable(
                "tooltip.sable_schematic_api.film.hash",
                sha256.substring(0, 12)).withStyle(ChatFormatting.DARK_GRAY)));
    }
}
