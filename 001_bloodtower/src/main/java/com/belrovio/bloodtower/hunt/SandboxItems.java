/*
 * Gives shop items an effect when they are used outside a running hunt. appliesTo decides whether
 * a player falls under these rules, grant builds the stack handed over on purchase, and activate
 * sends a consumed item to its effect. Instant items act once inside activate. Candles, kryptonite
 * zones, portals and decoys are instead recorded in static collections, which tick reads on every
 * server tick to draw particles, ping owners, apply glowing and teleport players. That state is
 * shared by all players on the server and is only emptied by clear, which also discards live decoy
 * stands.
 */
package com.belrovio.bloodtower.hunt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Effets des objets du commerce utilisés hors d'une partie en cours (bac à sable).
 */
public final class SandboxItems {
    private SandboxItems() {
    }

    /** Vrai si le joueur ne participe pas à une partie en cours. */
    public static boolean appliesTo(ServerPlayer sp) {
        // Returns true when no hunt exists, when the hunt's phase is not in play, or when the
        // player is not among its participants; only a participant of a running hunt gets false.
        HuntGame game = HuntManager.current();
        // Hors partie : le commerce sert de sandbox pour les deux camps.
        return game == null || !game.phase().inGame() || !game.isParticipant(sp.getUUID());
    }

    // ---------------------------------------------------------------------
    // Distribution et activation
    // ---------------------------------------------------------------------

    /** L'objet physique délivré à l'achat. */
    public static ItemStack grant(ShopItem item) {
        // Delegates to HuntItems with a fixed second argument of 1; the item's charges field is
        // not read here.
        return HuntItems.stackFor(item, 1);
    }

    /** Effet instantané d'un objet consommé. */
    public static void activate(ServerPlayer sp, ShopItem item) {
        // Each of the fifteen ShopItem constants has a branch. Most act at once, CANDLE and
        // KRYPTONITE only record the owner and current position for tick to use later, and items
        // that need a match just tell the player so.
        switch (item) {
            case SCANNER -> scanner(sp);
            case SONAR -> sonar(sp);
            case CANDLE -> {
                // The position is captured now; the candle stays there, is checked on every slow
                // tick by tick, and lasts until clear.
                candles.add(new Placed(sp.getUUID(), sp.position()));
                feedback(sp, "bloodtower.hunt.candle.placed");
            }
            case CLOAK -> {
                // 160 ticks is 8 seconds at the standard 20 ticks per second; the final false
                // hides the effect's particles.
                sp.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 160, 0, false, false));
                feedback(sp, "bloodtower.hunt.sandbox.cloak");
            }
            case PISTOL -> pistol(sp);
            case JAMMER -> jammer(sp);
            case TAZER -> tazer(sp);
            case DECOY -> decoy(sp);
            case KRYPTONITE -> {
                // Like candles, zones are fixed at the use position and processed by tick until
                // clear.
                zones.add(new Placed(sp.getUUID(), sp.position()));
                feedback(sp, "bloodtower.hunt.sandbox.zone");
            }
            case PORTAL -> portal(sp);
            case SHRINK -> shrink(sp);
            // Objets sans contexte hors partie : message explicite.
            case BOOTS, SECOND_WIND, CANNIBAL, SWITCHER ->
                    sp.sendSystemMessage(Component.translatable(
                            "bloodtower.hunt.sandbox.match_only",
                            Component.translatable(item.nameKey())).withStyle(ChatFormatting.GRAY), true);
        }
    }

    private static void feedback(ServerPlayer sp, String key) {
        // The true flag puts the text in the action bar overlay instead of the chat log.
        sp.sendSystemMessage(Component.translatable(key), true);
    }

    // ---------------------------------------------------------------------
    // Objets à effet immédiat
    // ---------------------------------------------------------------------

    /** Scanner : particules lumineuses sur les joueurs proches. */
    private static void scanner(ServerPlayer sp) {
        ServerLevel level = sp.serverLevel();
        // The radius is compared squared, so anyone within 10 blocks (squared distance up to 100)
        // counts; players in other levels are never scanned.
        double radius = 10;
        int found = 0;
        for (ServerPlayer other : level.players()) {
            if (other == sp || other.distanceToSqr(sp) > radius * radius) continue;
            found++;
            for (int i = 0; i < 6; i++) {
                // Passing sp as the receiver shows the column only to the scanning player. Six
                // particles stack from 0.5 to 1.75 blocks above the target's feet, and the true
                // flag lets them render at long range.
                level.sendParticles(sp, ParticleTypes.GLOW, true,
                        other.getX(), other.getY() + 0.5 + i * 0.25, other.getZ(),
                        1, 0, 0, 0, 0);
            }
            // Each detected player is warned in chat, so a scan is never silent to the players it
            // finds.
            other.sendSystemMessage(Component.translatable("bloodtower.hunt.scanner.detected")
                    .withStyle(ChatFormatting.RED));
        }
        // found counts every player in range, the same players warned above.
        sp.sendSystemMessage(Component.translatable("bloodtower.hunt.scanner.result", found), true);
        sp.playNotifySound(SoundEvents.BEACON_ACTIVATE, SoundSource.MASTER, 0.4f, 1.6f);
    }

    /** Sonar : ping vers le joueur le plus proche + distance affichée. */
    private static void sonar(ServerPlayer sp) {
        ServerLevel level = sp.serverLevel();
        ServerPlayer nearest = null;
        // best holds a squared distance. The ping takes its root and truncates it, so 50 becomes 7
        // blocks. There is no range limit within the level.
        double best = Double.MAX_VALUE;
        for (ServerPlayer other : level.players()) {
            if (other == sp) continue;
            double d = other.distanceToSqr(sp);
            if (d < best) {
                best = d;
                nearest = other;
            }
        }
        // Null only when sp is alone in its level.
        if (nearest == null) {
            feedback(sp, "bloodtower.hunt.sonar.nothing");
            return;
        }
        for (int i = 0; i < 8; i++) {
            // Eight flame particles 0.3 apart, shown only to sp, mark the nearest player.
            level.sendParticles(sp, ParticleTypes.SOUL_FIRE_FLAME, true,
                    nearest.getX(), nearest.getY() + 0.5 + i * 0.3, nearest.getZ(),
                    1, 0, 0, 0, 0);
        }
        sp.sendSystemMessage(Component.translatable("bloodtower.hunt.sonar.ping",
                nearest.getGameProfile().getName(), (int) Math.sqrt(best)), true);
    }

    /** Pistolet : particules le long de la ligne de mire + joueur touché projeté. */
    private static void pistol(ServerPlayer sp) {
        ServerLevel level = sp.serverLevel();
        Vec3 eye = sp.getEyePosition();
        Vec3 dir = sp.getLookAngle();
        // Recherche de la cible la plus proche le long de la ligne de mire.
        ServerPlayer hit = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer other : level.players()) {
            if (other == sp) continue;
            // Aims at a point one block above the target's feet and expresses it relative to sp's
            // eyes.
            Vec3 to = other.position().add(0, 1.0, 0).subtract(eye);
            // dir is a unit look vector, so the dot product is the distance along the line of
            // sight; targets behind (0 or less) or beyond 30 blocks are skipped.
            double along = to.dot(dir);
            if (along <= 0 || along > 30) continue;
            // Perpendicular distance from the line. For a target 10 blocks ahead and 1 block to
            // the side, along is 10 and offAxis is 1, which is within 1.2 and counts. The smallest
            // along wins, so the first player on the line is the one hit.
            double offAxis = to.subtract(dir.scale(along)).length();
            if (offAxis <= 1.2 && along < best) {
                best = along;
                hit = other;
            }
        }
        // Tir visuel le long de la ligne.
        for (int i = 1; i < 30; i++) {
            Vec3 p = eye.add(dir.scale(i));
            level.sendParticles(ParticleTypes.CRIT, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.4f, 1.6f);
        if (hit != null) {
            // Knockback follows the aim's horizontal part scaled by 1.2, with a fixed 0.45 upward
            // kick; hurtMarked makes the server send the new velocity to the hit player's client.
            hit.push(dir.x * 1.2, 0.45, dir.z * 1.2);
            hit.hurtMarked = true;
            // 100 ticks of glowing keeps the hit player visible for 5 seconds after the shot.
            hit.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0, false, false));
            hit.sendSystemMessage(Component.translatable("bloodtower.hunt.sandbox.shot_at",
                    sp.getGameProfile().getName()).withStyle(ChatFormatting.RED));
            sp.sendSystemMessage(Component.translatable("bloodtower.hunt.sandbox.shot_hit",
                    hit.getGameProfile().getName()), true);
        } else {
            feedback(sp, "bloodtower.hunt.sandbox.shot_miss");
        }
    }

    /** Brouilleur : bruits de chute factices à un endroit aléatoire autour du joueur. */
    private static void jammer(ServerPlayer sp) {
        ServerLevel level = sp.serverLevel();
        // Picks a random direction and a distance from 12 up to just under 30 blocks, giving a
        // point on a ring around sp.
        double angle = level.random.nextDouble() * Math.PI * 2;
        double dist = 12 + level.random.nextDouble() * 18;
        double x = sp.getX() + Math.cos(angle) * dist;
        double z = sp.getZ() + Math.sin(angle) * dist;
        // Y comes from the highest motion-blocking block in that column, ignoring leaves, so the
        // sound sits on the ground rather than at sp's height.
        int y = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.containing(x, sp.getY(), z)).getY();
        // Six identical fall sounds play in the same tick at the same spot; a null player means
        // everyone nearby hears them, sp included.
        for (int i = 0; i < 6; i++) {
            level.playSound(null, x, y, z, SoundEvents.PLAYER_BIG_FALL, SoundSource.PLAYERS,
                    0.6f, 1.0f);
        }
        feedback(sp, "bloodtower.hunt.jammer.placed");
    }

    /** Tazer : ralentit le joueur le plus proche s'il est à portée. */
    private static void tazer(ServerPlayer sp) {
        ServerPlayer nearest = null;
        // best starts as a squared distance of 16, so the range is under 4 blocks. A player 3
        // blocks away (9) is taken, one 5 blocks away (25) is not, and the closest in range wins.
        double best = 16.0;
        for (ServerPlayer other : sp.serverLevel().players()) {
            double d = other.distanceToSqr(sp);
            if (other != sp && d < best) {
                best = d;
                nearest = other;
            }
        }
        // Null when no other player is strictly within 4 blocks.
        if (nearest == null) {
            feedback(sp, "bloodtower.hunt.tazer.miss");
            return;
        }
        // Slowness amplifier 1 (level II) for 80 ticks, which is 4 seconds, with visible
        // particles.
        nearest.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1, false, true));
        nearest.sendSystemMessage(Component.translatable("bloodtower.hunt.tazer.hit_seeker")
                .withStyle(ChatFormatting.RED));
        feedback(sp, "bloodtower.hunt.tazer.hit");
        sp.serverLevel().playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.5f, 1.8f);
    }

    /** Leurre : support d'armure placé à la position du joueur. */
    private static void decoy(ServerPlayer sp) {
        ServerLevel level = sp.serverLevel();
        ArmorStand stand = HuntItems.buildDecoy(level, sp);
        level.addFreshEntity(stand);
        // The stand is kept so that clear can later discard it; nothing else removes it from this
        // list.
        decoys.add(stand);
        feedback(sp, "bloodtower.hunt.decoy.placed");
    }

    /** Porte dimensionnelle : 1er usage = ancre A ; 2e = ancre B (lien bidirectionnel) ; 3e = remise à zéro. */
    private static void portal(ServerPlayer sp) {
        // Each player's list holds 0, 1 or 2 anchors and stays in the map as an empty list after a
        // reset.
        List<Vec3> anchors = portals.computeIfAbsent(sp.getUUID(), k -> new ArrayList<>());
        // The third use wipes both anchors without adding one, so the fourth use sets a new anchor
        // A.
        if (anchors.size() >= 2) {
            anchors.clear();
            feedback(sp, "bloodtower.hunt.sandbox.portal_reset");
            return;
        }
        anchors.add(sp.position());
        sp.serverLevel().playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.5f, 0.8f);
        feedback(sp, anchors.size() == 1 ? "bloodtower.hunt.portal.first" : "bloodtower.hunt.portal.second");
    }

    /** Shrink : bascule d'échelle (attribut SCALE). */
    private static void shrink(ServerPlayer sp) {
        AttributeInstance scale = sp.getAttribute(Attributes.SCALE);
        // Null means the player has no scale attribute; nothing changes and no message is sent.
        if (scale == null) return;
        // Toggles on the base value: 1.0 becomes 0.5 and 0.5 becomes 1.0. Any base below 0.9, such
        // as 0.7, is set to 1.0 and reported as growing.
        boolean shrinking = scale.getBaseValue() >= 0.9;
        scale.setBaseValue(shrinking ? 0.5 : 1.0);
        feedback(sp, shrinking ? "bloodtower.hunt.shrink.on" : "bloodtower.hunt.sandbox.grow");
    }

    // ---------------------------------------------------------------------
    // Effets persistants (tick)
    // ---------------------------------------------------------------------

    private static final Map<UUID, List<Vec3>> portals = new HashMap<>();
    /**
     * Remaining ticks per player UUID before another teleport; lowered by one each tick down to 0
     * and emptied only by clear.
     */
    private static final Map<UUID, Integer> portalCooldown = new HashMap<>();
    /**
     * Candles and zones are appended by activate and only removed by clear, so they pile up across
     * uses.
     */
    private static final List<Placed> candles = new ArrayList<>();
    private static final List<Placed> zones = new ArrayList<>();
    private static final List<ArmorStand> decoys = new ArrayList<>();
    /**
     * The owner's UUID plus the position where the item was used; the owner must be online for
     * tick to process the entry.
     */
    private record Placed(UUID owner, Vec3 pos) {}

    /**
     * Both radii are compared squared: 36 for zones and 16 for candles.
     */
    private static final double ZONE_RADIUS = 6.0;
    private static final double CANDLE_RADIUS = 4.0;

    /** Appelé à chaque tick : téléportation des portes ; tous les 10 ticks : particules, ping des balises, aura des zones. */
    public static void tick(MinecraftServer server) {
        // Cooldown de téléportation par portail (anti-ping-pong).
        portalCooldown.replaceAll((k, v) -> Math.max(0, v - 1));
        // At 20 ticks per second this is every half second. Portals run on every tick, while
        // candles and zones run only on these slow ticks.
        boolean slowTick = server.getTickCount() % 10 == 0;

        // --- Portes : la paire A/B transporte tout joueur qui entre dans un rayon. ---
        for (var entry : portals.entrySet()) {
            // Anchors store no level, so particles and teleports use whatever level the owner is
            // in now; an offline owner's portal does nothing.
            ServerPlayer owner = server.getPlayerList().getPlayer(entry.getKey());
            if (owner == null) continue;
            ServerLevel level = owner.serverLevel();
            List<Vec3> anchors = entry.getValue();
            if (slowTick) {
                for (Vec3 a : anchors) {
                    level.sendParticles(ParticleTypes.PORTAL, a.x, a.y + 1, a.z, 4, 0.3, 0.6, 0.3, 0.02);
                }
            }
            // A single anchor only shows particles; teleporting needs both.
            if (anchors.size() < 2) continue;
            // Any player in that level is carried, not only the owner.
            for (ServerPlayer sp : level.players()) {
                if (portalCooldown.getOrDefault(sp.getUUID(), 0) > 0) continue;
                for (int i = 0; i < 2; i++) {
                    // Coming within 1.5 blocks of anchor i (squared 2.25) sends the player to the
                    // other anchor, at index 1 - i.
                    if (sp.position().distanceToSqr(anchors.get(i)) < 1.5 * 1.5) {
                        Vec3 dest = anchors.get(1 - i);
                        sp.teleportTo(level, dest.x, dest.y, dest.z, sp.getYRot(), sp.getXRot());
                        // The player lands inside the other anchor's radius, so 60 ticks (3
                        // seconds) of cooldown stop an instant return. It also makes later portal
                        // pairs in this loop skip that player.
                        portalCooldown.put(sp.getUUID(), 60);
                        level.playSound(null, dest.x, dest.y, dest.z,
                                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8f, 1.0f);
                        // At most one jump per player per portal pair per tick.
                        break;
                    }
                }
            }
        }
        if (!slowTick) {
            return;
        }

        // --- Balises : flammes + ping chat si un autre joueur approche. ---
        for (Placed c : candles) {
            ServerPlayer owner = server.getPlayerList().getPlayer(c.owner());
            if (owner == null) continue;
            ServerLevel level = owner.serverLevel();
            // Flames are sent to everyone in the owner's current level.
            level.sendParticles(ParticleTypes.FLAME, c.pos().x, c.pos().y + 0.5, c.pos().z,
                    2, 0.1, 0.2, 0.1, 0);
            for (ServerPlayer sp : level.players()) {
                if (sp == owner) continue;
                // Any other player within 4 blocks triggers the ping. The number shown is the
                // owner's own distance to the candle, truncated, so 12.8 blocks shows as 12.
                if (sp.position().distanceToSqr(c.pos()) < CANDLE_RADIUS * CANDLE_RADIUS) {
                    owner.sendSystemMessage(Component.translatable(
                            "bloodtower.hunt.candle.ping", (int) owner.position().distanceTo(c.pos()))
                            .withStyle(ChatFormatting.GOLD));
                    // One ping per candle per slow tick, however many players are near.
                    break;
                }
            }
        }

        // --- Zones magnétiques : aura de particules, joueurs GLOWING à portée. ---
        for (Placed z : zones) {
            ServerPlayer owner = server.getPlayerList().getPlayer(z.owner());
            if (owner == null) continue;
            ServerLevel level = owner.serverLevel();
            // Six particles spread 3 blocks (half the radius) on x and z loosely outline the zone.
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, z.pos().x, z.pos().y + 0.3, z.pos().z,
                    6, ZONE_RADIUS / 2, 0.2, ZONE_RADIUS / 2, 0);
            for (ServerPlayer sp : level.players()) {
                // There is no owner check, so the owner glows too. Glowing lasts 25 ticks and is
                // refreshed every 10, so it holds while a player stays inside and lapses 15 to 25
                // ticks after they leave.
                if (sp.position().distanceToSqr(z.pos()) <= ZONE_RADIUS * ZONE_RADIUS) {
                    sp.addEffect(new MobEffectInstance(MobEffects.GLOWING, 25, 0, false, false));
                }
            }
        }
    }

    /** Vide toutes les balises, portes, zones et leurres ; renvoie le nombre d'éléments retirés. */
    public static int clear() {
        // Counts one per portal owner entry (even an empty anchor list) plus one per candle, zone
        // and decoy; cooldowns are cleared but not counted.
        int n = portals.size() + candles.size() + zones.size() + decoys.size();
        portals.clear();
        portalCooldown.clear();
        candles.clear();
        zones.clear();
        for (ArmorStand s : decoys) {
            // Stands that are already dead or removed are skipped, but every stand is dropped from
            // the list either way.
            if (s.isAlive()) {
                s.discard(); // remove de la dimension
            }
        }
        decoys.clear();
        return n;
    }

    public static String summary() {
        // Reports the same per-collection counts that clear adds up.
        return "portals=" + portals.size() + " candles=" + candles.size()
                + " zones=" + zones.size() + " decoys=" + decoys.size();
    }
}
