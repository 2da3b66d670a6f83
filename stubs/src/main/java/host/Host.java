// Stand-in for NeoForge's mod loader and for a single-player game: it loads the @Mod classes with their mod
// bus as NeoForge would, posts the mod-bus events, runs an integrated server with one player and the client
// beside it in this JVM, ticks both, and offers the inputs a player gives as small public calls.
package host;

import com.lowdragmc.lowdraglib2.gui.factory.BlockUIMenuType;
import com.lowdragmc.lowdraglib2.gui.factory.HeldItemUIMenuType;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextArea;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import foundry.veil.api.client.render.MatrixStack;
import foundry.veil.api.client.render.shader.ShaderManager;
import foundry.veil.api.event.VeilRenderLevelStageEvent;
import foundry.veil.platform.VeilEventPlatform;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.capabilities.CapabilityHooks;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.joml.Matrix4f;

public final class Host {
    public static final UUID PLAYER_ID = UUID.fromString("00000000-0000-4000-8000-000000000001");
    /** Stand-in mods that load only when the host is started with them: -Dhost.with=create (comma-separated). */
    private static final Set<String> OPTIONAL_MODS = Set.of("create");
    private static Host instance;
    public final ListeningBus modBus = new ListeningBus(BusBuilder.builder().markerType(IModBusEvent.class).build());
    public final Map<String, ModContainer> mods = new LinkedHashMap<>();
    /** Each constructed @Mod class, with the event types it listens to on the mod bus and then on the game bus. */
    public final Map<Class<?>, List<Class<?>>> listeners = new LinkedHashMap<>();
    /** What the last frame drew into the level, relative to its camera. */
    public MultiBufferSource.BufferSource worldFrame = new MultiBufferSource.BufferSource();
    public Camera camera;
    public final Minecraft client = Minecraft.getInstance();
    public MinecraftServer server;
    public ServerPlayer player;

    /** The loaded game, once per JVM, with its integrated server running (started again if it was stopped). */
    public static synchronized Host get() {
        if (instance == null) {
            instance = new Host();
        }
        if (instance.server == null) {
            instance.startServer();
        }
        return instance;
    }

    private Host() {
        Items.AIR.hashCode();
        Blocks.AIR.hashCode();
        for (Class<?> type : modClasses()) {
            construct(type);
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.addListener(CapabilityHooks::registerVanillaProviders);
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new FMLClientSetupEvent()).runQueuedWork();
        ShaderManager.INSTANCE.reload();
    }

    /** The classes of the classpath folders whose bytes carry the @Mod annotation, as NeoForge's scan finds them. */
    private static List<Class<?>> modClasses() {
        List<Class<?>> found = new ArrayList<>();
        try {
            for (URL root : Collections.list(Host.class.getClassLoader().getResources(""))) {
                Path base = Path.of(root.toURI());
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                        if (new String(Files.readAllBytes(file), java.nio.charset.StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) {
                            String name = base.relativize(file).toString().replace('/', '.').replace(".class", "");
                            Class<?> type = Class.forName(name);
                            if (type.isAnnotationPresent(Mod.class)) {
                                found.add(type);
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException exception) {
            throw new IllegalStateException("Cannot scan for mods", exception);
        }
        return found;
    }

    /** The constructor gets the mod bus, the container and the side by their types, as NeoForge hands them. */
    private void construct(Class<?> type) {
        Mod mod = type.getAnnotation(Mod.class);
        if (!Arrays.asList(mod.dist()).contains(Dist.CLIENT)
                || OPTIONAL_MODS.contains(mod.value()) && !Arrays.asList(System.getProperty("host.with", "").split(",")).contains(mod.value())) {
            return;
        }
        ModContainer container = mods.computeIfAbsent(mod.value(), ModContainer::new);
        ListeningBus gameBus = (ListeningBus) NeoForge.EVENT_BUS;
        int modListeners = modBus.listened().size();
        int gameListeners = gameBus.listened().size();
        try {
            Constructor<?> constructor = type.getConstructors()[0];
            Object[] args = Arrays.stream(constructor.getParameterTypes())
                    .map(parameter -> parameter == IEventBus.class ? modBus : parameter == ModContainer.class ? container : Dist.CLIENT)
                    .toArray();
            constructor.newInstance(args);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot construct " + type, exception);
        }
        List<Class<?>> added = new ArrayList<>(modBus.listened().subList(modListeners, modBus.listened().size()));
        added.addAll(gameBus.listened().subList(gameListeners, gameBus.listened().size()));
        listeners.put(type, added);
    }

    public void startServer() {
        server = new MinecraftServer(client.gameDirectory.toPath().resolve("saves/world"));
        ServerLifecycleHooks.setCurrentServer(server);
        login();
    }

    /** The player joins the running server with an empty inventory, in the overworld. */
    public void login() {
        player = new ServerPlayer(server, server.overworld(), PLAYER_ID, "Dev");
        server.getPlayerList().getPlayers().add(player);
        client.level = new ClientLevel(Level.OVERWORLD);
        client.level.setGameTime(server.overworld().getGameTime());
        client.player = new LocalPlayer(client.level, PLAYER_ID, "Dev");
        post(new PlayerEvent.PlayerLoggedInEvent(player));
        post(new RegisterClientCommandsEvent());
    }

    private static void post(Event event) {
        NeoForge.EVENT_BUS.post(event);
    }

    /** One server tick, then one client tick; each side first handles the payloads sent to it. */
    public void tick() {
        if (server != null) {
            PacketDistributor.deliver(true);
            post(new ServerTickEvent.Pre(server));
            server.tickServer();
            post(new ServerTickEvent.Post(server));
            for (ServerPlayer each : List.copyOf(server.getPlayerList().getPlayers())) {
                HeldItemUIMenuType.tickServer(each);
                BlockUIMenuType.tickServer(each);
            }
            syncInventory();
        }
        ServerGamePacketListenerImpl.deliver();
        PacketDistributor.deliver(false);
        if (client.level != null) {
            client.level.tickTime();
        }
        post(new ClientTickEvent.Pre());
        if (client.screen != null) {
            client.screen.tick();
        }
        post(new ClientTickEvent.Post());
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** The server owns the inventory: what changed there is copied to the client's player, as the menu sync does. */
    private void syncInventory() {
        if (player == null || client.player == null) {
            return;
        }
        // Only the main item list is copied. Armor and offhand changes never reach the client
        // here, though the game's menu sync sends them.
        List<ItemStack> from = player.getInventory().items;
        List<ItemStack> to = client.player.getInventory().items;
        for (int slot = 0; slot < from.size(); slot++) {
            if (!ItemStack.matches(from.get(slot), to.get(slot))) {
                to.set(slot, from.get(slot).copy());
            }
        }
    }

    /** The /give command: the stack goes into the server player's inventory and reaches the client on the next tick. */
    public void give(ItemStack stack) {
        // What does not fit is left in the stack; the game's /give drops it at the player as an
        // item.
        player.getInventory().add(stack);
        syncInventory();
    }

    /** Use the item in a hand, sneaking or not: the client's item use runs, then the server's, as the use packet carries it. */
    public InteractionResultHolder<ItemStack> useItem(InteractionHand hand, boolean sneaking) {
        client.player.setShiftKeyDown(sneaking);
        player.setShiftKeyDown(sneaking);
        // The client's result is dropped, so its hand keeps the old stack until the next sync; the
        // game's client puts the returned stack in the hand.
        client.player.getItemInHand(hand).getItem().use(client.level, client.player, hand);
        InteractionResultHolder<ItemStack> result = player.getItemInHand(hand).getItem().use(player.level(), player, hand);
        player.setItemInHand(hand, result.getObject());
        return result;
    }

    /** Pick a hotbar slot: the client selects it and tells the server. */
    public void selectHotbar(int slot) {
        // No range check is made here; the game's server ignores a slot outside 0 to 8.
        client.player.getInventory().selected = slot;
        player.getInventory().selected = slot;
    }

    /** The open screen's element of that type, the index-th met depth first. */
    public <T extends UIElement> T element(Class<T> type, int index) {
        return ((ModularUIScreen) client.screen).getModularUI().getRoot().findAll(type).get(index);
    }

    /** The open screen's first element of that type that matches, met depth first; null when none does. */
    public <T extends UIElement> T find(Class<T> type, Predicate<? super T> match) {
        return screenUi().getRoot().findAll(type).stream().filter(match).findFirst().orElse(null);
    }

    private ModularUI screenUi() {
        return ((ModularUIScreen) client.screen).getModularUI();
    }

    /** Click a shown element of the open screen with the left mouse button. */
    public boolean click(UIElement element) {
        return click(element, 0);
    }

    /** Click a shown element of the open screen with a mouse button (0 left, 1 right). */
    public boolean click(UIElement element, int button) {
        return screenUi().click(element, button);
    }

    /** Click into a text field and type: the field's text becomes the given text, if the field takes it. */
    public boolean type(TextField field, String text) {
        field.focus();
        return field.input(text);
    }

    /** Click into a text area and type: its lines become the given text's lines. */
    public void type(TextArea area, String text) {
        area.focus();
        area.setLines(List.of(text.split("\\R", -1)));
    }

    /** Sneak or stand up, on both sides. */
    public void sneak(boolean sneaking) {
        client.player.setShiftKeyDown(sneaking);
        player.setShiftKeyDown(sneaking);
    }

    /**
     * Press (or, held down, repeat) the attack or use key with no screen open: the client hears of it first; a use
     * nothing cancelled uses the main hand's item.
     */
    public void press(KeyMapping key) {
        key.setDown(true);
        InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(
                key == client.options.keyAttack ? 0 : 1, key, InteractionHand.MAIN_HAND));
        // An attack that nothing cancelled goes no further here; the game would then hit an entity
        // or start breaking a block.
        if (key == client.options.keyUse && !event.isCanceled()) {
            useItem(InteractionHand.MAIN_HAND, client.player.isShiftKeyDown());
        }
    }

    public void release(KeyMapping key) {
        key.setDown(false);
    }

    /** Press a key (a GLFW key code) while the screen is open. */
    public void pressKey(int keyCode) {
        screenUi().keyDown(keyCode);
    }

    /**
     * One client frame: the level, seen from the player's eyes, through Veil's stage hooks (kept in worldFrame), then
     * the HUD and the open screen; returns what the HUD and the screen drew.
     */
    public GuiGraphics renderFrame() {
        worldFrame = new MultiBufferSource.BufferSource();
        if (client.level != null && client.player != null) {
            Vec3 feet = client.player.position();
            // The eye height stays 1.62 while sneaking, where the game lowers it to 1.27.
            camera = new Camera(new Vec3(feet.x, feet.y + 1.62D, feet.z));
            for (VeilRenderLevelStageEvent.Stage stage : VeilRenderLevelStageEvent.Stage.values()) {
                for (VeilRenderLevelStageEvent hook : VeilEventPlatform.INSTANCE.renderLevelStageListeners()) {
                    hook.onRenderLevelStage(stage, new LevelRenderer(), worldFrame, new MatrixStack(), new Matrix4f(),
                            new Matrix4f(), (int) client.level.getGameTime(), new DeltaTracker(), camera, new Frustum());
                }
            }
        }
        GuiGraphics graphics = new GuiGraphics();
        post(new RenderGuiEvent.Post(graphics));
        if (client.screen != null) {
            client.screen.render(graphics, 0, 0, 0.0F);
        }
        return graphics;
    }

    /** Shift-click an inventory slot while a screen is open: the server's menu moves the stack into the screen's slots. */
    public void quickMove(int inventorySlot) {
        ModularUI menu = HeldItemUIMenuType.openMenu(player);
        (menu != null ? menu : BlockUIMenuType.openMenu(player)).quickMove(inventorySlot);
    }

    /** Use a block with the main hand: the client's use runs on its copy of the block, then the server's. */
    public InteractionResult useBlock(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // The block's use runs even when sneaking with an item in hand, which the game skips, and
        // the item's use on the block is never tried first.
        client.level.getBlockState(pos).useWithoutItem(client.level, client.player, hit);
        return player.level().getBlockState(pos).useWithoutItem(player.level(), player, hit);
    }

    /** Use a block with the main hand, sneaking or not. */
    public InteractionResult useBlock(BlockPos pos, boolean sneaking) {
        client.player.setShiftKeyDown(sneaking);
        player.setShiftKeyDown(sneaking);
        return useBlock(pos);
    }

    /** Turn to a yaw in degrees (0 looks south, 90 west, 180 north, 270 east), on both sides. */
    public void turn(float yRot) {
        client.player.setYRot(yRot);
        player.setYRot(yRot);
    }

    /** Place the block in the main hand against a face of a block, on the server; the client sees it on its next tick. */
    public InteractionResult placeBlock(BlockPos against, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(against), face, against, false);
        return player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /** Break a block in survival: what it drops is picked up by the player, and returned. */
    public List<ItemStack> breakBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // Drops are worked out as for an empty hand and go straight into the inventory; the game
        // spawns them in the level as item entities.
        List<ItemStack> drops = Block.getDrops(state, level, pos, blockEntity);
        drops.forEach(drop -> player.getInventory().add(drop.copy()));
        syncInventory();
        return drops;
    }

    /** Power a position (a lever or redstone block there), 0 to turn it off, in the player's level and the client's. */
    public void setRedstoneSignal(BlockPos pos, int power) {
        player.level().setSignal(pos, power);
        client.level.setSignal(pos, power);
    }

    public void closeScreen() {
        client.setScreen(null);
    }

    public void logout() {
        closeScreen();
        post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        disconnect();
    }

    /** What the server sent before the connection closed still reaches the client. */
    private void disconnect() {
        PacketDistributor.deliver(false);
        post(new ClientPlayerNetworkEvent.LoggingOut());
        player = null;
        client.player = null;
        client.level = null;
    }

    public void die() {
        post(new LivingDeathEvent(player, new DamageSource("generic")));
    }

    public void changeDimension(ResourceKey<Level> to) {
        ResourceKey<Level> from = player.level().dimension();
        player.setLevel(server.getLevel(to));
        client.level = new ClientLevel(to);
        client.level.setGameTime(server.getLevel(to).getGameTime());
        client.player.setLevel(client.level);
        post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, to));
    }

    /** The server stops with its player still on it; the next get() starts a new one. */
    public void stopServer() {
        closeScreen();
        // No ServerStoppingEvent or PlayerLoggedOutEvent is posted, though the game logs each
        // player out as the server stops.
        post(new ServerStoppedEvent(server));
        disconnect();
        server = null;
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
