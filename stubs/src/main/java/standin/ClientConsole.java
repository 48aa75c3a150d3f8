// Stand-in host example (what the Minecraft client does): its registration events, its tick, and the
// console's client verbs over Minecraft.getInstance().
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import org.lwjgl.glfw.GLFW;

/**
 * Client side of the host: {@link Host} calls register, tick, joining and loggingOut; {@link Console}
 * calls console.
 */
public final class ClientConsole {
    private ClientConsole() {}

    /** Keys registered through RegisterKeyMappingsEvent, by name. */
    static final Map<String, KeyMapping> KEYS = new LinkedHashMap<>();
    /** HUD layers registered through RegisterGuiLayersEvent, in drawing order. */
    static final Map<ResourceLocation, LayeredDraw.Layer> LAYERS = new LinkedHashMap<>();
    /** Model layer definitions registered through EntityRenderersEvent.RegisterLayerDefinitions. */
    static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYER_DEFINITIONS = new LinkedHashMap<>();
    /** The living-entity renderers the stand-in game sets up, by entity type. */
    static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new LinkedHashMap<>();
    private static final DeltaTracker DELTA = new DeltaTracker() {};

    /** Fires the client registration events on each mod's bus (Host, after constructing the mods). */
    public static void register(List<IEventBus> modBuses) {
        loggingOut();
        KEYS.clear();
        LAYERS.clear();
        LAYER_DEFINITIONS.clear();
        RENDERERS.clear();
        for (IEventBus bus : modBuses) {
            bus.post(new RegisterKeyMappingsEvent(KEYS));
            bus.post(new RegisterGuiLayersEvent(LAYERS));
            bus.post(new EntityRenderersEvent.RegisterLayerDefinitions(LAYER_DEFINITIONS));
        }
        // AddLayers is posted with renderers for only the five entity types set up in
        // createRenderers. The game has a renderer for every entity type by then.
        createRenderers();
        EntityModelSet models = new EntityModelSet(LAYER_DEFINITIONS);
        for (IEventBus bus : modBuses) bus.post(new EntityRenderersEvent.AddLayers(RENDERERS, models));
    }

    /** One client tick (Host, after each server tick): the screen's tick, then ClientTickEvent.Post. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && Host.get().clientPlayer() == null) loggingOut();
        if (mc.player != null) mc.player.follow();
        if (mc.screen != null) mc.screen.tick();
        // Only the Post phase is posted. NeoForge's client tick also posts ClientTickEvent.Pre
        // before the tick, which this stub never does.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        mc.runTasks();
    }

    /** The local client leaves its world (Host, when the client player logs out). */
    public static void loggingOut() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.setScreen(null);
        mc.player = null;
        mc.level = null;
    }

    /** Handles a client verb (Console, before its own verbs); false if the verb is not a client one. */
    public static boolean console(String[] words) {
        Minecraft mc = Minecraft.getInstance();
        String verb = words[0];
        String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
        String rest = String.join(" ", args);
        switch (verb) {
            case "client" -> client(rest);
            case "key" -> {
                KeyMapping key = KEYS.get(rest);
                if (key == null) Host.out("(client) no key " + rest + "; keys: " + String.join(", ", KEYS.keySet()));
                else key.click();
            }
            case "screen" -> printScreen(args);
            case "click" -> click(rest);
            case "type" -> {
                if (mc.screen == null) { Host.out("(client) no screen open"); break; }
                // Typing goes to the focused widget; with none, to the first edit box, as if clicked.
                if (mc.screen.getFocused() == null) {
                    mc.screen.widgets().stream().filter(w -> w instanceof EditBox).findFirst().ifPresent(mc.screen::setFocused);
                }
                for (char c : rest.toCharArray()) mc.screen.charTyped(c, 0);
            }
            case "press" -> press(rest);
            case "close" -> {
                if (mc.screen == null) { Host.out("(client) no screen open"); break; }
                mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                if (mc.screen != null) Host.out("(client) the screen stays open");
            }
            case "hud" -> printHud();
            case "render" -> render(rest);
            default -> { return false; }
        }
        return true;
    }

    /** The local client plays as that player: now if logged in, else when the player logs in. */
    private static void client(String name) {
        loggingOut();
        Host.get().setClient(name);
        if (Host.get().clientPlayer() == null) Host.out("(client) waiting for " + name + " to log in");
        else joining();
    }

    /** The local client enters the world as the client player (the console's client verb, or Host at that player's login). */
    static void joining() {
        Minecraft mc = Minecraft.getInstance();
        mc.player = new LocalPlayer(Host.get().clientPlayer());
        mc.level = new ClientLevel(mc.player);
        Host.out("(client) playing as " + mc.player.getScoreboardName());
    }

    /** A GLFW key code, or a single letter or digit (GLFW codes them as their upper-case ASCII). */
    private static void press(String code) {
        Minecraft mc = Minecraft.getInstance();
        int key;
        if (code.length() == 1 && Character.isLetterOrDigit(code.charAt(0))) {
            key = Character.toUpperCase(code.charAt(0));
        } else if (code.matches("\\d+")) {
            key = Integer.parseInt(code);
        } else {
            Host.out("(client) unknown key code " + code);
            return;
        }
        if (mc.screen != null) {
            mc.screen.keyPressed(key, 0, 0);
            return;
        }
        for (KeyMapping k : KEYS.values()) if (k.matches(key)) k.click();
    }

    private static GuiGraphics draw(int mouseX, int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = new GuiGraphics(Minecraft.WIDTH, Minecraft.HEIGHT);
        mc.screen.render(g, mouseX, mouseY, 0F);
        return g;
    }

    private static void printScreen(String[] args) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null) { Host.out("(screen) none"); return; }
        int mx = args.length >= 2 ? Integer.parseInt(args[0]) : -1;
        int my = args.length >= 2 ? Integer.parseInt(args[1]) : -1;
        GuiGraphics g = draw(mx, my);
        Host.out("(screen) " + mc.screen.getClass().getSimpleName() + ": " + mc.screen.getTitle().getString());
        print(g, args.length > 0 && args[args.length - 1].equals("fills"));
        for (AbstractWidget w : mc.screen.widgets()) {
            String kind = w instanceof EditBox box ? "edit box \"" + box.getValue() + "\"" : "button";
            Host.out("  " + kind + " [" + w.getMessage().getString() + "] at " + w.getX() + "," + w.getY()
                    + " " + w.getWidth() + "x" + w.getHeight() + (w.active ? "" : " (inactive)"));
        }
    }

    /** The drawn text; with {@code all}, every fill too (what a player would see of a picture). */
    private static void print(GuiGraphics g, boolean all) {
        int fills = 0;
        for (GuiGraphics.Op op : g.ops()) {
            if (op.text() == null) fills++;
            if (op.text() != null || all) Host.out("  " + op);
        }
        Host.out("  (" + fills + " fills)");
    }

    private static void click(String label) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null) { Host.out("(client) no screen open"); return; }
        String[] xy = label.split(" ");
        if (xy.length == 2 && xy[0].matches("-?\\d+") && xy[1].matches("-?\\d+")) {
            mc.screen.mouseClicked(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), 0);
            return;
        }
        AbstractWidget found = null;
        for (AbstractWidget w : mc.screen.widgets()) {
            String text = w.getMessage().getString();
            if (text.equals(label)) { found = w; break; }
            if (found == null && text.toLowerCase(Locale.ROOT).contains(label.toLowerCase(Locale.ROOT))) found = w;
        }
        if (found != null) {
            if (!found.active) Host.out("(client) [" + found.getMessage().getString() + "] is inactive");
            mc.screen.mouseClicked(found.getX() + found.getWidth() / 2.0, found.getY() + found.getHeight() / 2.0, 0);
            return;
        }
        for (GuiGraphics.Op op : draw(-1, -1).ops()) {
            if (op.text() != null && op.text().contains(label)) {
                mc.screen.mouseClicked(op.x() + op.w() / 2.0, op.y() + 4, 0);
                return;
            }
        }
        Host.out("(client) nothing labelled " + label);
    }

    private static void printHud() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) { Host.out("(hud) no client player"); return; }
        GuiGraphics g = new GuiGraphics(Minecraft.WIDTH, Minecraft.HEIGHT);
        for (LayeredDraw.Layer layer : LAYERS.values()) layer.render(g, DELTA);
        Host.out("(hud)");
        print(g, false);
        for (ServerPlayer other : Host.get().server().getPlayerList().getPlayers()) {
            if (other.getUUID().equals(mc.player.getUUID()) || other.level() != mc.player.level()) continue;
            // Name-tag events are posted here only for other players in the client's level, with a
            // partial tick of 0. In the game, NeoForge posts RenderNameTagEvent while rendering
            // any entity whose name tag may be drawn.
            RenderNameTagEvent event = new RenderNameTagEvent(other, 0F);
            NeoForge.EVENT_BUS.post(event);
            Host.out("  name tag " + other.getGameProfile().getName()
                    + (event.getCanRender() == TriState.FALSE ? " hidden" : " shown"));
        }
    }

    // ---- entity rendering (the boss layers) ----

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void render(String target) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) { Host.out("(render) no client player"); return; }
        for (Entity e : new ArrayList<>(mc.player.level().entityList)) {
            if (!(e instanceof LivingEntity living) || !(RENDERERS.get(e.getType()) instanceof LivingEntityRenderer r)) continue;
            String name = e.getDisplayName().getString();
            if (!target.isEmpty() && !name.contains(target)) continue;
            CountingBuffers buffers = new CountingBuffers();
            r.render(living, 0F, new PoseStack(), buffers, 0xF000F0);
            Host.out("(render) " + name + ": " + (buffers.counts.isEmpty() ? "no layers drawn" : buffers.counts));
        }
    }

    /** Buffers that count the vertices given to each render type. */
    static final class CountingBuffers implements MultiBufferSource {
        final Map<String, Integer> counts = new TreeMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Vertices are counted, never stored: each one adds 1 to the count for its render
            // type's name. The game's buffers keep the vertex data for drawing.
            return (x, y, z) -> counts.merge(type.toString(), 1, Integer::sum);
        }
    }

    /** The vanilla renderers the boss layers attach to, with the bones they look up. */
    private static void createRenderers() {
        RENDERERS.put(EntityType.SKELETON, new LivingEntityRenderer<>(new HumanoidModel<>(bones("head", "body"))));
        RENDERERS.put(EntityType.ZOMBIE, new LivingEntityRenderer<>(new HumanoidModel<>(bones("head", "body"))));
        RENDERERS.put(EntityType.SPIDER, new LivingEntityRenderer<>(hierarchical(bones("head", "body0", "body1"))));
        RENDERERS.put(EntityType.MAGMA_CUBE, new LivingEntityRenderer<>(hierarchical(bones("cube"))));
        RENDERERS.put(EntityType.VINDICATOR, new LivingEntityRenderer<>(hierarchical(bones("head", "body"))));
    }

    private static ModelPart bones(String... names) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Only the named parts exist, and each is the same 8-unit cube at the origin on a 64x64
        // texture. The game's models for these mobs differ in both their parts and their shapes.
        for (String n : names) root.addOrReplaceChild(n, CubeListBuilder.create().addBox(-4F, -4F, -4F, 8F, 8F, 8F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64).bakeRoot();
    }

    private static <T extends LivingEntity> HierarchicalModel<T> hierarchical(ModelPart root) {
        return new HierarchicalModel<>() {
            @Override
            public ModelPart root() {
                return root;
            }
        };
    }
}
