// Stand-in host example (what the NeoForge loader and the Minecraft client with its integrated server do):
// loads the mods found on the class path, runs one server and the players' actions.
package standin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.InterModProcessEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class Host {
    /** Every line a player or the console received, in order. */
    public static final List<String> OUTPUT = Collections.synchronizedList(new ArrayList<>());
    /**
     * Mod ids are found by a regular expression over each modId line rather than by a TOML parser
     * as in the NeoForge loader, so an id written in any other layout or quoting is not loaded.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static Host instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private MinecraftServer server;
    private String clientName;
    /** The player data kept from logout to the next login for this server's life: where, game mode, inventory, effects. */
    private final Map<UUID, ServerPlayer> offline = new HashMap<>();

    private Host() {}

    public static void out(String line) {
        System.out.println(line);
        OUTPUT.add(line);
    }

    public static Host get() {
        return instance;
    }

    /** Loads every mod on the class path once per run and starts a server; later calls return the same host. */
    public static synchronized Host boot() {
        if (instance != null) {
            if (instance.server == null) instance.startServer();
            return instance;
        }
        Host host = new Host();
        instance = host;
        try {
            host.load();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Loading the mods failed", e);
        }
        host.startServer();
        return host;
    }

    private void load() throws IOException, ReflectiveOperationException {
        ClassLoader loader = Host.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            try (var in = toml.openStream()) {
                Matcher m = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) {
                    IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
                    mods.putIfAbsent(m.group(1), new ModContainer(m.group(1), bus));
                }
            }
        }
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        // Only classes in class directories under this one package are scanned, and a jar on the
        // class path cannot be walked as a Path here; the NeoForge loader scans the classes of
        // every mod file.
        for (String name : classNames(loader, "com/belrovio")) {
            Class<?> c = Class.forName(name, false, loader);
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mods.containsKey(mod.value())) modClasses.add(c);
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null && mods.containsKey(sub.modid())) subscribers.add(c);
        }
        // The common entry point is built before the client one, as the loader does.
        modClasses.sort((a, b) -> Boolean.compare(isClientOnly(a), isClientOnly(b)));
        for (Class<?> c : modClasses) construct(c, mods.get(c.getAnnotation(Mod.class).value()));
        for (Class<?> c : subscribers) subscribe(c, mods.get(c.getAnnotation(EventBusSubscriber.class).modid()).getEventBus());

        DeferredRegister.registerAll();
        postToMods(new RegisterPayloadHandlersEvent());
        ClientConsole.register(modBuses());
        processInterModMessages();
    }

    private static boolean isClientOnly(Class<?> c) {
        return !Arrays.asList(c.getAnnotation(Mod.class).dist()).contains(Dist.DEDICATED_SERVER);
    }

    /** The class names under {@code root} in every class directory of the class path, sorted. */
    private static TreeSet<String> classNames(ClassLoader loader, String root) throws IOException {
        TreeSet<String> names = new TreeSet<>();
        for (URL url : Collections.list(loader.getResources(root))) {
            Path dir;
            try {
                dir = Path.of(url.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            Path base = dir;
            for (int i = root.split("/").length; i > 0; i--) base = base.getParent();
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    String rel = base.relativize(p).toString().replace(File.separatorChar, '/');
                    if (rel.endsWith(".class")) names.add(rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
                }
            }
        }
        return names;
    }

    private static void construct(Class<?> c, ModContainer container) throws ReflectiveOperationException {
        IEventBus bus = container.getEventBus();
        for (Constructor<?> k : c.getDeclaredConstructors()) {
            Class<?>[] types = k.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean fits = true;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) args[i] = bus;
                else if (types[i] == ModContainer.class) args[i] = container;
                else fits = false;
            }
            if (!fits) continue;
            k.setAccessible(true);
            try {
                k.newInstance(args);
            } catch (InvocationTargetException e) {
                throw rethrow(e.getCause());
            }
            return;
        }
        throw new IllegalStateException("No usable constructor in " + c.getName());
    }

    /** Adds the static @SubscribeEvent methods: mod-bus events on the mod's bus, the others on NeoForge.EVENT_BUS. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void subscribe(Class<?> c, IEventBus modBus) {
        for (Method m : c.getDeclaredMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
            Class type = m.getParameterTypes()[0];
            m.setAccessible(true);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            bus.addListener(s.priority(), s.receiveCanceled(), type, event -> {
                try {
                    m.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw rethrow(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException r) throw r;
        if (t instanceof Error e) throw e;
        throw new IllegalStateException(t);
    }

    private List<IEventBus> modBuses() {
        return mods.values().stream().map(ModContainer::getEventBus).toList();
    }

    private void postToMods(Event event) {
        for (IEventBus bus : modBuses()) bus.post(event);
    }

    /** Hands the queued InterModComms messages to each mod (posted at boot; again for messages sent later). */
    public void processInterModMessages() {
        postToMods(new InterModProcessEvent());
    }

    // ── Server ──────────────────────────────────────────────────────────

    private void startServer() {
        server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    public MinecraftServer server() {
        return server;
    }

    public void stop() {
        if (server == null) return;
        ClientConsole.loggingOut();
        clientName = null;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.stopServer();
        server = null;
        offline.clear();
    }

    /** Stops the server if it runs and starts a new one in this run; saved data carries over. */
    public void restart() {
        stop();
        startServer();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
            server.tickServer();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            ClientConsole.tick();
        }
    }

    public int command(ServerPlayer player, String line) {
        var source = player == null ? server.createCommandSourceStack() : player.createCommandSourceStack();
        return server.getCommands().performPrefixedCommand(source, line);
    }

    // ── Players ─────────────────────────────────────────────────────────

    public ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("No player " + name);
        return p;
    }

    public ServerPlayer login(String name, boolean op) {
        ServerLevel level = server.overworld();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, level, new GameProfile(id, name));
        BlockPos spawn = level.getSharedSpawnPos();
        // The player kept in memory at logout is the only source copied back here; Minecraft reads
        // the player's saved data from the world instead, so it also survives a server stop.
        ServerPlayer old = offline.remove(id);
        if (old == null) p.teleportTo(level, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
        else {
            p.teleportTo(old.serverLevel(), old.getX(), old.getY(), old.getZ(), old.getYRot(), old.getXRot());
            p.setGameMode(old.gameMode.getGameModeForPlayer());
            for (int i = 0; i < old.getInventory().getContainerSize(); i++) p.getInventory().setItem(i, old.getInventory().getItem(i));
            old.getActiveEffects().forEach(p::addEffect);
        }
        server.getPlayerList().addPlayer(p);
        if (op) server.getPlayerList().op(id);
        if (name.equals(clientName)) ClientConsole.joining();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    public void logout(String name) {
        ServerPlayer p = player(name);
        if (name.equals(clientName)) {
            ClientConsole.loggingOut();
            clientName = null;
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.getPlayerList().removePlayer(p);
        offline.put(p.getUUID(), p);
    }

    /** The name of the local client player, or null when no player is the client. */
    public String clientName() {
        return clientName;
    }

    /** The local client plays as that player, who may log in later. */
    public void setClient(String name) {
        clientName = name;
    }

    public ServerPlayer clientPlayer() {
        return clientName == null || server == null ? null : server.getPlayerList().getPlayerByName(clientName);
    }

    // ── Actions: the event first, the vanilla action when it is not cancelled ──

    public void useItem(ServerPlayer p) {
        // Only the main hand is tried; the Minecraft client also tries the off hand when the main
        // hand's use does nothing.
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND)).isCanceled()) return;
        p.getMainHandItem().getItem().use(p.level(), p, InteractionHand.MAIN_HAND);
    }

    /** Right-click on a block: the block event, then the block acts (a bell rings, a task block opens); the held item only when the block passes. */
    public void useOn(ServerPlayer p, BlockPos pos) {
        var hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), Direction.UP, pos, false);
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos, hit)).isCanceled()) return;
        // When the block passes, Minecraft first tries the held item's use on the block (placing a
        // block, for example) before its use in the air; here only the use in the air runs.
        if (p.level().getBlockState(pos).useWithoutItem(p.level(), p, hit) == InteractionResult.PASS) useItem(p);
    }

    public void attack(ServerPlayer p, Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(p, target)).isCanceled()) return;
        p.attack(target);
    }

    public void interact(ServerPlayer p, Entity target) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(p, hand, target, Vec3.ZERO)).isCanceled()) return;
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, hand, target)).isCanceled()) return;
        target.interact(p, hand);
    }

    /** Throws one of the held item, as NeoForge does: it leaves the inventory first; a cancelled toss spawns nothing. */
    public void toss(ServerPlayer p) {
        p.drop(p.getMainHandItem().split(1), false);
    }

    public void chat(ServerPlayer p, String text) {
        var event = NeoForge.EVENT_BUS.post(new ServerChatEvent(p, text, Component.literal(text)));
        if (event.isCanceled()) return;
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("<" + p.getScoreboardName() + "> " + event.getMessage().getString()), false);
    }

    public void breakBlock(ServerPlayer p, BlockPos pos) {
        Level level = p.level();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, p)).isCanceled()) return;
        // The block becomes air with no drops and no tool wear, unlike a survival block break in
        // Minecraft.
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }
}
