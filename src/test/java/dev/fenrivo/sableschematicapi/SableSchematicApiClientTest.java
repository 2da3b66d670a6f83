package dev.fenrivo.sableschematicapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintSummary;
import dev.fenrivo.sableschematicapi.survival.film.FilmItem;
import dev.fenrivo.sableschematicapi.survival.film.FilmSnapshot;
import dev.fenrivo.sableschematicapi.survival.film.FilmState;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintAlias;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptItem;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptState;
import dev.fenrivo.sableschematicapi.survival.manuscript.QuarterTurn;
import dev.fenrivo.sableschematicapi.tool.SableSchematicApiItems;

import foundry.veil.api.client.render.shader.ShaderManager;

import host.Host;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** What the client entry point sets up as the host constructs it. */
class SableSchematicApiClientTest {
    private final Host host = Host.get();

    @Test
    void itemModelsReadFilledAndRecordedAndSubLevelShadersClipAtTheRevealPlane() {
        ItemStack manuscript = new ItemStack(SableSchematicApiItems.BLUEPRINT_MANUSCRIPT.get());
        assertEquals(0.0F, predicate(manuscript, "filled"));
        BlueprintManuscriptItem.setState(manuscript, BlueprintManuscriptState.filled(new BlueprintAlias(Host.PLAYER_ID, "Dev", "raft")));
        assertEquals(1.0F, predicate(manuscript, "filled"));
        ItemStack film = new ItemStack(SableSchematicApiItems.FILM.get());
        assertEquals(0.0F, predicate(film, "recorded"));
        FilmItem.setState(film, FilmState.recorded("0".repeat(64), QuarterTurn.DEG_90,
                new FilmSnapshot("raft", "", Host.PLAYER_ID, "Dev", new BlueprintSummary(1, 3, 0, 0))));
        assertEquals(1.0F, predicate(film, "recorded"));

        String subLevel = ShaderManager.INSTANCE.getSource(ResourceLocation.fromNamespaceAndPath("sable", "sub_level"));
        assertTrue(subLevel.contains("uniform vec3 SableFrontierNormal;"));
        assertTrue(subLevel.indexOf("discard;") > subLevel.indexOf("fragColor = texture"));
        assertFalse(ShaderManager.INSTANCE.getSource(ResourceLocation.withDefaultNamespace("rendertype_solid")).contains("SableFrontier"));
    }

    private float predicate(ItemStack stack, String name) {
        return ItemProperties.getProperty(stack, SableSchematicApi.id(name)).call(stack, host.client.level, host.client.player, 0);
    }
}
