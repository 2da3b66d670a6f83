/*
 * Registers the mod's content and event wiring when NeoForge constructs it. Deferred registers for
 * items, blocks and block entities, plus the data components, attach to the mod event bus so their
 * entries are created during registration. The payload and capability handlers also listen on that
 * bus. Session, scan, reveal-group and sub-level services hook into the NeoForge game bus, some
 * through their own register methods and others as direct listeners.
 */
package dev.fenrivo.sableschematicapi;

import dev.fenrivo.sableschematicapi.network.SableSchematicApiPackets;
import dev.fenrivo.sableschematicapi.sublevel.PendingSubLevelDirectoryRemovalService;
import dev.fenrivo.sableschematicapi.sublevel.PendingSubLevelLoadTeleportService;
import dev.fenrivo.sableschematicapi.survival.SableSchematicApiBlockEntities;
import dev.fenrivo.sableschematicapi.survival.SableSchematicApiBlocks;
import dev.fenrivo.sableschematicapi.survival.SableSchematicApiDataComponents;
import dev.fenrivo.sableschematicapi.survival.SableServerConfig;
import dev.fenrivo.sableschematicapi.survival.honeywelder.HoneyWelderServerSessions;
import dev.fenrivo.sableschematicapi.survival.manuscript.ManuscriptServerSessions;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.PhysicsManagerServerActions;
import dev.fenrivo.sableschematicapi.survival.projector.ProjectorForceLoadTickets;
import dev.fenrivo.sableschematicapi.survival.projector.ProjectorRevealGroups;
import dev.fenrivo.sableschematicapi.survival.projector.ProjectorTerrainScanScheduler;
import dev.fenrivo.sableschematicapi.tool.SableSchematicApiItems;
import dev.ryanhcode.sable.platform.SableEventPlatform;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry point, constructed by NeoForge on both physical sides: registries, item data,
 * the server config, the payloads and the server-side game-bus listeners.
 */
@Mod(SableSchematicApi.MOD_ID)
public final class SableSchematicApi {
    public static final String MOD_ID = "sable_schematic_api";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public SableSchematicApi(IEventBus modEventBus, ModContainer modContainer) {
        SableSchematicApiItems.ITEMS.register(modEventBus);
        SableSchematicApiBlocks.BLOCKS.register(modEventBus);
        SableSchematicApiBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        SableSchematicApiDataComponents.register(modEventBus);
        // A SERVER config is loaded with each world, so its values are only readable once a server
        // has started.
        modContainer.registerConfig(ModConfig.Type.SERVER, SableServerConfig.SPEC);
        modEventBus.addListener(SableSchematicApiPackets::register);
        modEventBus.addListener(SableSchematicApiBlockEntities::registerCapabilities);
        HoneyWelderServerSessions.register();
        PendingSubLevelLoadTeleportService.register();
        PendingSubLevelDirectoryRemovalService.register();
        PhysicsManagerServerActions.register();
        // addListener picks the event type from the method's parameter, so each of these handlers
        // receives only the event it declares.
        NeoForge.EVENT_BUS.addListener(ManuscriptServerSessions::tick);
        NeoForge.EVENT_BUS.addListener(ManuscriptServerSessions::onServerStopped);
        NeoForge.EVENT_BUS.addListener(ManuscriptServerSessions::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(ManuscriptServerSessions::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(ProjectorTerrainScanScheduler::tick);
        NeoForge.EVENT_BUS.addListener(ProjectorTerrainScanScheduler::onServerStopped);
        NeoForge.EVENT_BUS.addListener(ProjectorRevealGroups::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(ProjectorRevealGroups::onPlayerChangedDimension);
        NeoForge.EVENT_BUS.addListener(ProjectorRevealGroups::onServerStopped);
        ProjectorForceLoadTickets.register();
        // No level exists while mods are constructed, so orphan cleanup is handed to Sable to run
        // once a sub-level container is ready.
        SableEventPlatform.INSTANCE.onSubLevelContainerReady(ProjectorForceLoadTickets::cleanupOrphans);
    }

    /**
     * For example, id("projector") gives sable_schematic_api:projector; a path with characters
     * outside the resource-location rules throws.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
