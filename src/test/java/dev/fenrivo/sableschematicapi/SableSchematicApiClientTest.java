/*
 * Checks what the client entry point sets up once the host has built the game. It covers two
 * item-model predicates that read 0 until an item's state is set and 1 after, and a shader
 * preprocessor that edits only the sub_level fragment shader. The predicate helper calls a
 * registered property with the host's client level and player. The shader checks read the
 * processed source back from Veil's ShaderManager and compare where the inserted lines sit.
 */
package dev.fenrivo.sableschematicapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintSummary;
import dev.fenrivo.sableschematicapi.client.frontier.SableFrontierShaderPreProcessor;
import dev.fenrivo.sableschematicapi.survival.film.FilmItem;
import dev.fenrivo.sableschematicapi.survival.film.FilmSnapshot;
import dev.fenrivo.sableschematicapi.survival.film.FilmState;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintAlias;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptItem;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptState;
import dev.fenrivo.sableschematicapi.survival.manuscript.QuarterTurn;
import dev.fenrivo.sableschematicapi.tool.SableSchematicApiItems;

import foundry.veil.api.client.render.shader.ShaderManager;
import foundry.veil.api.client.render.shader.processor.ShaderPreProcessor;

import host.Host;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL20C;

/** What the client entry point sets up as the host constructs it. */
class SableSchematicApiClientTest {
    /**
     * Obtained when each test instance is built, so the client level and player are in place
     * before any predicate is called.
     */
    private final Host host = Host.get();

    @Test
    void itemModelsReadFilledAndRecordedAndSubLevelFragmentShadersClipAtTheRevealPlane() {
        ItemStack manuscript = new ItemStack(SableSchematicApiItems.BLUEPRINT_MANUSCRIPT.get());
        // A manuscript with no state set reads 0; setting a filled state turns the same predicate
        // to 1.
        assertEquals(0.0F, predicate(manuscript, "filled"));
        BlueprintManuscriptItem.setState(manuscript, BlueprintManuscriptState.filled(new BlueprintAlias(Host.PLAYER_ID, "Dev", "raft")));
        assertEquals(1.0F, predicate(manuscript, "filled"));
        ItemStack film = new ItemStack(SableSchematicApiItems.FILM.get());
        assertEquals(0.0F, predicate(film, "recorded"));
        // The hash is a 64-character string, the length of a SHA-256 in hex.
        FilmItem.setState(film, FilmState.recorded("0".repeat(64), QuarterTurn.DEG_90,
                new FilmSnapshot("raft", "", Host.PLAYER_ID, "Dev", new BlueprintSummary(1, 3, 0, 0))));
        assertEquals(1.0F, predicate(film, "recorded"));

        ResourceLocation subLevel = ResourceLocation.fromNamespaceAndPath("sable", "sub_level");
        String fragment = ShaderManager.INSTANCE.getSource(subLevel, GL20C.GL_FRAGMENT_SHADER);
        assertTrue(fragment.contains("uniform vec3 SableFrontierNormal;"));
        // The discard must come later in the source than the line that samples the texture into
        // fragColor.
        assertTrue(fragment.indexOf("discard;") > fragment.indexOf("fragColor = texture"));
        // Only the sub_level fragment stage is edited; its vertex stage and the vanilla
        // rendertype_solid fragment shader carry no SableFrontier text.
        assertFalse(ShaderManager.INSTANCE.getSource(subLevel, GL20C.GL_VERTEX_SHADER).contains("SableFrontier"));
        assertFalse(ShaderManager.INSTANCE.getSource(ResourceLocation.withDefaultNamespace("rendertype_solid"), GL20C.GL_FRAGMENT_SHADER)
                .contains("SableFrontier"));
        // A fragment shader compiled from a raw string has no name, and is left as it is.
        String raw = "out vec4 fragColor;\nvoid main() {\n}\n";
        // The context gives a null name and the fragment type, and the output must equal the input
        // string exactly.
        assertEquals(raw, new SableFrontierShaderPreProcessor().modify(new ShaderPreProcessor.Context() {
            @Override
            public ResourceLocation name() {
                return null;
            }

            @Override
            public int type() {
                return GL20C.GL_FRAGMENT_SHADER;
            }
        }, raw));
    }

    private float predicate(ItemStack stack, String name) {
        // Looks up the property registered under the mod's id for that name and calls it with the
        // client level, the client player and a seed of 0.
        return ItemProperties.getProperty(stack, SableSchematicApi.id(name)).call(stack, host.client.level, host.client.player, 0);
    }
}
