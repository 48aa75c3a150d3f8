// Stand-in host example: a text console over standin.Host. Each line is one verb (see README), and what
// the players receive is printed.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.scores.PlayerTeam;

public final class Console {
    private Console() {}

    public static void main(String[] args) throws IOException {
        Host host = Host.boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            try {
                run(host, line);
            } catch (RuntimeException e) {
                Host.out("! " + e);
            }
        }
        host.stop();
    }

    /** Runs one console line; then the client runs the work the line queued for it (replies to its requests among it). */
    public static void run(Host host, String line) {
        try {
            verb(host, line);
        } finally {
            Minecraft.getInstance().runTasks();
        }
    }

    private static void verb(Host host, String line) {
        String[] w = line.split("\\s+");
        if (w.length > 1 && w[1].startsWith("/")) {
            String command = line.substring(line.indexOf('/'));
            host.command(w[0].equals("console") ? null : host.player(w[0]), command);
            return;
        }
        if (ClientConsole.console(w)) return;
        switch (w[0]) {
            case "login" -> host.login(w[1], w.length > 2 && w[2].equals("op"));
            case "logout" -> host.logout(w[1]);
            case "restart" -> host.restart();
            case "tick" -> host.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "give" -> give(host.player(w[1]), w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
            case "inv" -> inventory(host.player(w[1]));
            case "tp" -> {
                ServerPlayer p = host.player(w[1]);
                p.teleportTo((ServerLevel) p.level(), num(w[2]), num(w[3]), num(w[4]), p.getYRot(), p.getXRot());
            }
            case "look" -> {
                ServerPlayer p = host.player(w[1]);
                p.teleportTo((ServerLevel) p.level(), p.getX(), p.getY(), p.getZ(), (float) num(w[2]), (float) num(w[3]));
            }
            case "sneak" -> host.player(w[1]).setShiftKeyDown(w[2].equals("on"));
            case "hold" -> host.player(w[1]).getInventory().selected = Integer.parseInt(w[2]);
            case "setblock" -> {
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(w[4]));
                if (block == null) throw new IllegalArgumentException("Unknown block " + w[4]);
                host.server().overworld().setBlockAndUpdate(pos(w, 1), block.defaultBlockState());
            }
            case "use" -> host.useItem(host.player(w[1]));
            case "useon" -> host.useOn(host.player(w[1]), pos(w, 2));
            case "break" -> host.breakBlock(host.player(w[1]), pos(w, 2));
            case "stop" -> host.player(w[1]).releaseUsingItem();
            case "attack" -> host.attack(host.player(w[1]), entity(host, w[2]));
            case "interact" -> host.interact(host.player(w[1]), entity(host, w[2]));
            case "toss" -> host.toss(host.player(w[1]));
            case "chat" -> host.chat(host.player(w[1]), line.split("\\s+", 3)[2]);
            case "summon" -> summon(host, w);
            case "entities" -> {
                // Unlike the game's entity selectors, which search every level, this listing and
                // the #N and name lookups cover only the overworld's entity list. #N is the
                // position in that list, so it shifts as entities are added or removed.
                List<Entity> all = host.server().overworld().entityList;
                for (int i = 0; i < all.size(); i++) Host.out("#" + i + " " + describe(all.get(i)));
            }
            case "state" -> state(host.player(w[1]));
            default -> throw new IllegalArgumentException("Unknown verb " + w[0]);
        }
    }

    /** summon type x y z [key=value ...]: like Minecraft's /summon, the pairs go into the mob's persistent data. */
    private static void summon(Host host, String[] w) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", w[1]);
        ListTag pos = new ListTag();
        for (int i = 2; i <= 4; i++) pos.add(DoubleTag.valueOf(num(w[i])));
        tag.put("Pos", pos);
        ServerLevel level = host.server().overworld();
        Entity e = EntityType.loadEntityRecursive(tag, level, loaded -> {
            for (int i = 5; i < w.length; i++) {
                String[] kv = w[i].split("=", 2);
                // A value of whole digits, with an optional minus sign, is stored as a long and
                // anything else as a string. The game's /summon parses typed NBT instead.
                if (kv[1].matches("-?\\d+")) loaded.getPersistentData().putLong(kv[0], Long.parseLong(kv[1]));
                else loaded.getPersistentData().putString(kv[0], kv[1]);
            }
            return loaded;
        });
        if (e == null) throw new IllegalArgumentException("Unknown entity type " + w[1]);
        if (level.addFreshEntity(e)) Host.out("(summon) " + describe(e));
    }

    private static void give(ServerPlayer p, String id, int count) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) throw new IllegalArgumentException("Unknown item " + id);
        p.getInventory().add(new ItemStack(item, count));
    }

    private static void inventory(ServerPlayer p) {
        var inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty()) Host.out("[" + p.getScoreboardName() + "] (inv) " + i + ": " + s.getCount() + " " + BuiltInRegistries.ITEM.getKey(s.getItem()));
        }
    }

    private static void state(ServerPlayer p) {
        String who = "[" + p.getScoreboardName() + "] (state) ";
        Host.out(who + "pos " + p.getX() + " " + p.getY() + " " + p.getZ()
                + " look " + p.getYRot() + " " + p.getXRot() + " mode " + p.gameMode.getGameModeForPlayer()
                + " health " + p.getHealth() + " sneaking " + p.isShiftKeyDown()
                + " holding " + BuiltInRegistries.ITEM.getKey(p.getMainHandItem().getItem())
                + " invulnerable " + p.isInvulnerable() + " time of day " + p.serverLevel().getDayTime());
        for (MobEffectInstance effect : p.getActiveEffects()) Host.out(who + "effect " + effect);
        PlayerTeam team = p.getServer().getScoreboard().getPlayersTeam(p.getScoreboardName());
        if (team != null) Host.out(who + "team " + team);
        for (ServerBossEvent bar : p.bossBars) Host.out(who + "boss bar " + bar);
    }

    private static String describe(Entity e) {
        return e.getName().getString() + " at " + e.getX() + " " + e.getY() + " " + e.getZ();
    }

    /** A player name, {@code #N} (the index shown by {@code entities}), or an entity's name. */
    private static Entity entity(Host host, String target) {
        ServerPlayer p = host.server().getPlayerList().getPlayerByName(target);
        if (p != null) return p;
        List<Entity> all = host.server().overworld().entityList;
        if (target.startsWith("#")) return all.get(Integer.parseInt(target.substring(1)));
        for (Entity e : all) if (e.getName().getString().equals(target)) return e;
        throw new IllegalArgumentException("No entity " + target);
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }
}
