/*
 * Client-only entry point that hooks the mod's client features into the event systems while the
 * mod is being constructed. The constructor adds listeners to the mod bus, the NeoForge game bus
 * and Veil's event platform, then calls the static register hooks of several client feature
 * classes. Item model properties and local blueprint table files are not set up there. They are
 * deferred to the client setup event, which queues that work to run later instead of running it
 * inside the event handler.
 */
package dev.fenrivo.sableschematicapi;

import dev.fenrivo.sableschematicapi.client.frontier.SableFrontierAnimations;
import dev.fenrivo.sableschematicapi.client.frontier.SableFrontierClientCommands;
import dev.fenrivo.sableschematicapi.client.frontier.SableFrontierLaserRenderer;
import dev.fenrivo.sableschematicapi.client.frontier.SableFrontierShaderPreProcessor;
import dev.fenrivo.sableschematicapi.compat.create.client.CreateBlueprintToolClientCompat;
import dev.fenrivo.sableschematicapi.survival.camera.client.CameraClientEvents;
import dev.fenrivo.sableschematicapi.survival.camera.client.CameraKeyMappings;
import dev.fenrivo.sableschematicapi.survival.client.BlueprintTableClientLocalFiles;
import dev.fenrivo.sableschematicapi.survival.film.FilmItem;
import dev.fenrivo.sableschematicapi.survival.honeywelder.client.HoneyWelderClientEvents;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptClientAccess;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptItem;
import dev.fenrivo.sableschematicapi.survival.manuscript.client.ManuscriptClientSession;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.client.PhysicsManagerClientSession;
import dev.fenrivo.sableschematicapi.tool.SableSchematicApiItems;
import dev.fenrivo.sableschematicapi.tool.client.BlueprintToolClientEvents;
import dev.fenrivo.sableschematicapi.tool.client.input.BlueprintToolKeyMappings;

import foundry.veil.platform.VeilEventPlatform;

import net.minecraft.client.renderer.item.ItemProperties;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * With dist = Dist.CLIENT the loader constructs this class only on the physical client, so the
 * client-only classes it references are not loaded on a dedicated server.
 */
@Mod(value = SableSchematicApi.MOD_ID, dist = Dist.CLIENT)
public final class SableSchematicApiClient {

    /**
     * The loader passes in the mod event bus. Key mappings and clientSetup are added to it, while
     * commands, the animation tick and the logout hook are added to NeoForge.EVENT_BUS.
     */
    public SableSchematicApiClient(IEventBus modEventBus) {
        modEventBus.addListener(BlueprintToolKeyMappings::register);
        modEventBus.addListener(CameraKeyMappings::register);
        modEventBus.addListener(SableSchematicApiClient::clientSetup);
        NeoForge.EVENT_BUS.addListener(SableFrontierClientCommands::register);
        NeoForge.EVENT_BUS.addListener(SableFrontierAnimations::tick);
        VeilEventPlatform.INSTANCE.onVeilRenderLevelStage(SableFrontierLaserRenderer::render);
        // A new SableFrontierShaderPreProcessor is created for each shader pass that Veil reports,
        // and is added with the flag argument set to false.
        VeilEventPlatform.INSTANCE.onVeilAddShaderProcessors((manager, pass) ->
                pass.addPreprocessor(new SableFrontierShaderPreProcessor(), false));
        BlueprintToolClientEvents.register();
        HoneyWelderClientEvents.register();
        CameraClientEvents.register();
        PhysicsManagerClientSession.register();
        // ManuscriptClientSession::begin is handed to BlueprintManuscriptClientAccess as a
        // callback; the session's own listeners are registered separately on the next line.
        BlueprintManuscriptClientAccess.register(ManuscriptClientSession::begin);
        ManuscriptClientSession.register();
        NeoForge.EVENT_BUS.addListener(ManuscriptClientSession::onLoggingOut);
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers this body to the main client thread instead of running it on the
        // parallel setup worker that delivers the event.
        event.enqueueWork(() -> {
            BlueprintTableClientLocalFiles.register();
            // The "filled" property returns 1.0 when the manuscript state reports filled and 0.0
            // otherwise, so an item model override keyed on it can swap the model. The level,
            // entity and seed arguments are ignored.
            ItemProperties.register(
                    SableSchematicApiItems.BLUEPRINT_MANUSCRIPT.get(),
                    SableSchematicApi.id("filled"),
                    (stack, level, entity, seed) -> BlueprintManuscriptItem.state(stack).isFilled() ? 1.0F : 0.0F
            );
            // Same scheme for film: "recorded" is 1.0 for a recorded film and 0.0 for a blank one.
            ItemProperties.register(
                    SableSchematicApiItems.FILM.get(),
                    SableSchematicApi.id("recorded"),
                    (stack, level, entity, seed) -> FilmItem.state(stack).isRecorded() ? 1.0F : 0.0F
            );
            // Create integration is registered only when a mod with id "create" is loaded, so its
            // compat class is not touched otherwise.
            if (ModList.get().isLoaded("create")) {
                CreateBlueprintToolClientCompat.register();
            }
        });
    }
}
