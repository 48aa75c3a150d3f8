/*
 * Builds and recognizes the tagged item stacks for the knife and the shop gadgets, and carries out
 * a gadget when a player uses one. activate checks the phase and the remaining charges, then hands
 * off to a handler for that item, and spends a charge only when the handler returns true. Some
 * handlers act once and are done. Others add state (candle and kryptonite traps, portal point
 * pairs with per-player teleport cooldowns, and training dummies) that tick() reads each server
 * tick and clear() empties at teardown. The tick timing is keyed to game.ticksLeft() modulo fixed
 * intervals.
 */
package com.belrovio.bloodtower.hunt;

import com.belrovio.bloodtower.BloodTowerItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Rotations;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Owns the shop gadgets: their instant effects and the placed traps and zones that tick. */
public final class HuntItems {

    private final HuntGame game;
    public HuntItems(HuntGame game) { this.game = game; }

    /**
     * Key inside the stack's custom data. Its value is either a ShopItem id or the knife marker,
     * and itemOf and isKnife both read it back.
     */
    private static final String TAG = "huntItem";
    private static final String KNIFE = "knife";

    /**
     * Creates a HUNT_KNIFE stack and also tags it, so isKnife can match it either by item type or
     * by the custom-data marker.
     */
    public static ItemStack knife() {
        ItemStack stack = new ItemStack(BloodTowerItems.HUNT_KNIFE.get());
        tag(stack, KNIFE);
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable("bloodtower.hunt.knife")
                .withStyle(ChatFormatting.RED));
        return stack;
    }

    /**
     * The stack count mirrors the charges but is clamped to at least one, so 0 charges still gives
     * a one-item stack and 3 charges gives three. This lets activate's charge check, not the stack
     * size, decide whether the item is spent.
     */
    public static ItemStack stackFor(ShopItem item, int charges) {
        ItemStack stack = new ItemStack(BloodTowerItems.GADGETS.get(item).get(), Math.max(1, charges));
        tag(stack, item.id);
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable(item.nameKey())
                .withStyle(ChatFormatting.AQUA));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable(item.descKey()).withStyle(ChatFormatting.GRAY))));
        return stack;
    }

    /**
     * Replaces the whole CUSTOM_DATA component with a fresh compound that holds only the id key,
     * so any earlier custom data on the stack is dropped.
     */
    private static void tag(ItemStack stack, String id) {
        CompoundTag tag = new CompoundTag();
        tag.putString(TAG, id);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Resolves a stack first by its item class and only then by tag. A missing key reads back as
     * an empty string, which returns null instead of looking up an id.
     */
    public static @Nullable ShopItem itemOf(ItemStack stack) {
        if (stack.getItem() instanceof GadgetItem gadget) return gadget.gadget;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        String id = data.copyTag().getString(TAG);
        return id.isEmpty() ? null : ShopItem.byId(id);
    }

    /**
     * Matches either the dedicated knife item or any stack carrying the knife marker in its custom
     * data.
     */
    public static boolean isKnife(ItemStack stack) {
        if (stack.is(BloodTowerItems.HUNT_KNIFE.get())) return true;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && KNIFE.equals(data.copyTag().getString(TAG));
    }

    // --- activation ----------------------------------------------------------

    public void activate(HuntPlayer user, ServerPlayer userEntity, ShopItem item) {
        // Passive items are never activated by hand. The player gets an action-bar notice and no
        // charge is touched.
        if (item.passive) {
            userEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.item.passive"), true);
            return;
        }
        // Outside the HIDING and HUNT phases, use is ignored silently, with no message and no
        // charge spent.
        if (game.phase() != HuntPhase.HUNT && game.phase() != HuntPhase.HIDING) return;
        if (user.chargesOf(item) <= 0) {
            userEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.item.spent"), true);
            return;
        }

        // Each handler returns whether the gadget was actually consumed. The default branch covers
        // any item without a handler, so nothing is spent for it.
        boolean used = switch (item) {
            case SCANNER -> scanner(user, userEntity);
            case CANDLE -> candle(user, userEntity);
            case CLOAK -> cloak(user, userEntity);
            case PISTOL -> pistol(user, userEntity);
            case SONAR -> sonar(user, userEntity);
            case JAMMER -> jammer(user, userEntity);
            case TAZER -> tazer(user, userEntity);
            case DECOY -> decoy(user, userEntity);
            case KRYPTONITE -> kryptonite(user, userEntity);
            case PORTAL -> portal(user, userEntity);
            case SHRINK -> shrink(user, userEntity);
            case SWITCHER -> switcher(user, userEntity);
            default -> false;
        };

        // The charge is spent only after a successful use. The loadout is then reapplied so the
        // held stack's count matches the new charge total.
        if (used) {
            user.useCharge(item);
            game.applyRoleLoadout(user); // refresh the stack with its new count
            game.log("use " + item.id + " by " + user.name);
        }
    }

    /**
     * Detects hiders within 10 blocks (squared distance 100). Each one gets a column of six glow
     * particles, from 0.5 to 1.75 blocks above the feet, sent only to the user, plus a warning. It
     * returns true even with zero hits, so a charge is spent either way.
     */
    private boolean scanner(HuntPlayer user, ServerPlayer userEntity) {
        ServerLevel level = game.level();
        int hits = 0;
        for (HuntPlayer hider : game.hiders()) {
            ServerPlayer hiderEntity = game.serverPlayer(hider.uuid);
            if (hiderEntity == null) continue;
            if (hiderEntity.distanceToSqr(userEntity) <= 100) {
                hits++;
                for (int i = 0; i < 6; i++) {
                    level.sendParticles(userEntity, ParticleTypes.GLOW, true, hiderEntity.getX(),
                            hiderEntity.getY() + 0.5 + i * 0.25, hiderEntity.getZ(), 1, 0, 0, 0, 0);
                }
                hiderEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.scanner.detected")
                        .withStyle(ChatFormatting.RED));
                hiderEntity.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.MASTER, 0.7F, 0.6F);
            }
        }
        userEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.scanner.result", hits), true);
        userEntity.playNotifySound(SoundEvents.BEACON_ACTIVATE, SoundSource.MASTER, 0.4F, 1.6F);
        return true;
    }

    /**
     * Drops a candle trap of radius 4 at the user's feet. The owner's uuid is kept so tickCandles
     * knows whom to ping.
     */
    private boolean candle(HuntPlayer user, ServerPlayer userEntity) {
        candles.add(new Trap(user.uuid, userEntity.position(), 4.0));
        userEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.candle.placed"), true);
        return true;
    }

    /**
     * 160 ticks is 8 seconds at 20 ticks per second. cloakTicks on the player is set to the same
     * length as the invisibility effect, which is applied with its particles hidden.
     */
    private boolean cloak(HuntPlayer user, ServerPlayer userEntity) {
        user.cloakTicks = 160;
        userEntity.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 160, 0, false, false));
        userEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.cloak.on"), true);
        return true;
    }

    /**
     * Hitscan shot along the look vector, which is a unit vector, so a dot product gives the
     * distance along the ray.
     */
    private boolean pistol(HuntPlayer user, ServerPlayer userEntity) {
        Vec3 eye = userEntity.getEyePosition();
        Vec3 look = userEntity.getLookAngle();
        ServerLevel level = game.level();

        HuntPlayer best = null;
        double bestDist = Double.MAX_VALUE;
        for (HuntPlayer hider : game.hiders()) {
            ServerPlayer hiderEntity = game.serverPlayer(hider.uuid);
            // Hiders with immuneTicks above zero cannot be chosen as the target.
            if (hiderEntity == null || hider.immuneTicks > 0) continue;
            // Aims at a point one block above the hider's feet. along is how far ahead that point
            // lies, and it must be in the range (0, 30].
            Vec3 to = hiderEntity.position().add(0, 1.0, 0).subtract(eye);
            double along = to.dot(look);
            if (along <= 0 || along > 30) continue;
            // offRay is the perpendicular distance from the ray. For example, a hider 10 blocks
            // ahead and 1 block to the side has along 10 and offRay 1, which is within the 1.2
            // tolerance. Among all hits, the one with the smallest along wins.
            double offRay = to.subtract(look.scale(along)).length();
            if (offRay <= 1.2 && along < bestDist) { bestDist = along; best = hider; }
        }
        // Tracer particles are drawn from 1 to 29 blocks out for everyone, whether or not anything
        // was hit.
        for (int i = 1; i < 30; i++) {
            Vec3 p = eye.add(look.scale(i));
            level.sendParticles(ParticleTypes.CRIT, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }

        // The bang and the broadcast happen on a miss as well, and the method returns true, so
        // every shot costs a charge.
        game.playToAll(SoundEvents.GENERIC_EXPLODE, 0.9F, 1.6F);
        game.broadcast(Component.translatable("bloodtower.hunt.pistol.shot", user.name)
                .withStyle(ChatFormatting.RED));

        if (best != null) game.kill(best, user);
        return true;
    }

    /**
     * Pings every seeker who has a loaded entity. Particles go only to the user, and the distance
     * in the message is truncated to whole blocks.
     */
    private boolean sonar(HuntPlayer user, ServerPlayer userEntity) {
        ServerLevel level = game.level();
        int hits = 0;
        for (HuntPlayer seeker : game.seekers()) {
            ServerPlayer seekerEntity = game.serverPlayer(seeker.uuid);
            if (seekerEntity == null) continue;
            hits++;
            for (int i = 0; i < 8; i++) {
                level.sendParticles(userEntity, ParticleTypes.SOUL_FIRE_FLAME, true, seekerEntity.getX(),
                        seekerEntity.getY() + 0.5 + i * 0.3, seekerEntity.getZ(), 1, 0, 0, 0, 0);
            }
            userEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.sonar.ping",
                    seeker.name, (int) userEntity.position().distanceTo(seekerEntity.position())), true);
        }
        // With no seekers online, the user is told so instead of getting silence. A charge is
        // still spent.
        if (hits == 0) userEntity.sendSystemMessage(
                Component.translatable("bloodtower.hunt.sonar.nothing"), true);
        return true;
    }

    private boolean jammer(HuntPlayer user, ServerPlayer userEntity) {
        // Six big-fall sounds are played at one random arena point. They are played with no
        // excluded player, so everyone nearby can hear them.
        Vec3 spot = game.arena().randomPoint();
        ServerLevel level = game.level();
        for (int i = 0; i < 6; i++) {
            level.playSound(null, spot.x, spot.y, spot.z, SoundEvents.PLAYER_BIG_FALL,
                    SoundSource.PLAYERS, 0.6F, 1.0F);
        }
        userEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.jammer.placed"), true);
        return true;
    }

    private boolean tazer(HuntPlayer user, ServerPlayer userEntity) {
        HuntPlayer best = null;
        ServerPlayer bestEntity = null;
        // The starting best is 16, the square of 4, so only seekers strictly within 4 blocks
        // qualify. The nearest of them is chosen.
        double bestDist = 4.0 * 4.0;
        for (HuntPlayer seeker : game.seekers()) {
            ServerPlayer seekerEntity = game.serverPlayer(seeker.uuid);
            if (seekerEntity == null) continue;
            double d = seekerEntity.distanceToSqr(userEntity);
            if (d < bestDist) { bestDist = d; best = seeker; bestEntity = seekerEntity; }
        }
        if (best == null || bestEntity == null) {
            userEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.tazer.miss"), true);
            // A miss returns false, so the charge is kept.
            return false;
        }
        // Amplifier 1 means Slowness II, and 80 ticks is 4 seconds. The seeker is told, and the
        // user's tazerHits counter goes up.
        bestEntity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1, false, true));
        bestEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.tazer.hit_seeker")
                .withStyle(ChatFormatting.RED));
        user.tazerHits++;
        userEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.tazer.hit"), true);
        game.playToAll(SoundEvents.LIGHTNING_BOLT_IMPACT, 0.35F, 1.8F);
        return true;
    }

    private boolean decoy(HuntPlayer user, ServerPlayer userEntity) {
        ServerLevel level = game.level();
        // The armor stand is spawned and then registered through game.track.
        ArmorStand decoy = buildDecoy(level, userEntity);
        level.addFreshEntity(decoy);
        game.track(decoy);
        userEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.decoy.placed"), true);
        return true;
    }

    /** A dressed armor stand standing in the owner's place. */
    static ArmorStand buildDecoy(ServerLevel level, ServerPlayer owner) {
        ArmorStand decoy = new ArmorStand(EntityType.ARMOR_STAND, level);
        // Copies the owner's position and yaw, but sets the pitch to 0.
        decoy.moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), 0);
        decoy.setNoBasePlate(true);
        decoy.setInvulnerable(true);
        decoy.setCustomNameVisible(false);
        decoy.setShowArms(true);
        ItemStack head = new ItemStack(Items.PLAYER_HEAD);
        // The head shows the owner's skin through their game profile.
        head.set(DataComponents.PROFILE, new ResolvableProfile(owner.getGameProfile()));
        decoy.setItemSlot(EquipmentSlot.HEAD, head);
        // Each piece of equipment is copied, so the stand holds its own stacks and does not share
        // them with the owner's inventory.
        decoy.setItemSlot(EquipmentSlot.CHEST, owner.getItemBySlot(EquipmentSlot.CHEST).copy());
        decoy.setItemSlot(EquipmentSlot.LEGS, owner.getItemBySlot(EquipmentSlot.LEGS).copy());
        decoy.setItemSlot(EquipmentSlot.FEET, owner.getItemBySlot(EquipmentSlot.FEET).copy());
        decoy.setItemSlot(EquipmentSlot.MAINHAND, owner.getItemBySlot(EquipmentSlot.MAINHAND).copy());
        decoy.setItemSlot(EquipmentSlot.OFFHAND, owner.getItemBySlot(EquipmentSlot.OFFHAND).copy());
        // Arm poses are mirrored between the two sides so the arms hang slightly out, which is
        // possible because setShowArms is enabled above.
        decoy.setRightArmPose(new Rotations(-10, 5, -5));
        decoy.setLeftArmPose(new Rotations(-10, -5, 5));
        return decoy;
    }

    private boolean kryptonite(HuntPlayer user, ServerPlayer userEntity) {
        // Places a kryptonite zone of radius 6 at the user's feet. Its owner is stored but never
        // read by the zone checks.
        kryptonite.add(new Trap(user.uuid, userEntity.position(), 6.0));
        userEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.kryptonite.placed"), true);
        return true;
    }

    private boolean portal(HuntPlayer user, ServerPlayer userEntity) {
        // Each user has one list of portal points. Points are never removed except by clear(), so
        // an owner can place at most two.
        List<Vec3> points = portalPoints.computeIfAbsent(user.uuid, k -> new ArrayList<>());
        if (points.size() >= 2) {
            userEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.portal.full"), true);
            return false; // not used, so no charge is spent
        }
        points.add(userEntity.position());
        game.playToAll(SoundEvents.ENDERMAN_TELEPORT, 0.4F, 0.8F);
        userEntity.sendSystemMessage(Component.translatable(points.size() == 1
                ? "bloodtower.hunt.portal.first" : "bloodtower.hunt.portal.second"), true);
        return true;
    }

    /**
     * 20 * 20 is 400 ticks, or 20 seconds, and the player is scaled to half size through setScale.
     */
    private boolean shrink(HuntPlayer user, ServerPlayer userEntity) {
        user.shrinkTicks = 20 * 20;
        setScale(user, 0.5);
        userEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.shrink.on"), true);
        return true;
    }

    private boolean switcher(HuntPlayer user, ServerPlayer userEntity) {
        // Only roles that hide may switch. A refusal returns false, so the charge is kept.
        if (!user.role.hides()) {
            userEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.switcher.hider_only"), true);
            return false;
        }
        // Swap with the first seeker within 8 blocks that this hider can see.
        for (HuntPlayer seeker : game.seekers()) {
            ServerPlayer seekerEntity = game.serverPlayer(seeker.uuid);
            if (seekerEntity == null) continue;
            // The limit is 8 blocks, compared against the squared distance 64. The first seeker in
            // seekers() order that passes both the distance and sight checks is taken, not the
            // nearest one.
            if (seekerEntity.distanceToSqr(userEntity) > 8 * 8) continue;
            if (!userEntity.hasLineOfSight(seekerEntity)) continue;
            game.handover(seeker, user);
            game.broadcast(Component.translatable("bloodtower.hunt.switcher.done", user.name, seeker.name)
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            return true;
        }
        userEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.switcher.no_target"), true);
        return false;
    }

    // --- placed things that tick ---------------------------------------------

    public void tick() {
        // Runs the portals first, then the candles, then the kryptonite. The three handlers share
        // no state, so the order only affects when their effects appear within the same tick.
        tickPortals();
        tickCandles();
        tickKryptonite();
    }

    private void tickPortals() {
        // Cooldowns drop by one each tick and stop at zero.
        portalCooldown.replaceAll((uuid, ticks) -> Math.max(0, ticks - 1));
        ServerLevel level = game.level();
        for (Map.Entry<UUID, List<Vec3>> entry : portalPoints.entrySet()) {
            List<Vec3> points = entry.getValue();
            for (Vec3 point : points) {
                // Portal particles show every fifth tick, even while an owner has placed only one
                // point.
                if (game.ticksLeft() % 5 == 0) {
                    level.sendParticles(ParticleTypes.PORTAL, point.x, point.y + 1.0, point.z, 4, 0.3, 0.6, 0.3, 0.02);
                }
            }
            // A lone point is only decorative. Teleporting needs both ends.
            if (points.size() < 2) continue;

            for (HuntPlayer player : game.players()) {
                ServerPlayer playerEntity = game.serverPlayer(player.uuid);
                // Any living, online player can use any owner's portal pair, whatever their role.
                if (playerEntity == null || !player.alive()) continue;
                if (portalCooldown.getOrDefault(player.uuid, 0) > 0) continue;
                for (int i = 0; i < 2; i++) {
                    // A player standing within 1.5 blocks of either end (squared distance 2.25) is
                    // sent to the other end. The 60-tick cooldown, 3 seconds, keeps them from
                    // bouncing straight back, because they arrive right on the other point. It
                    // also blocks other pairs in the same tick.
                    if (playerEntity.position().distanceToSqr(points.get(i)) < 1.5 * 1.5) {
                        Vec3 exit = points.get(1 - i);
                        playerEntity.teleportTo(level, exit.x, exit.y, exit.z,
                                playerEntity.getYRot(), playerEntity.getXRot());
                        portalCooldown.put(player.uuid, 60);
                        level.playSound(null, exit.x, exit.y, exit.z, SoundEvents.ENDERMAN_TELEPORT,
                                SoundSource.PLAYERS, 0.8F, 1.0F);
                        // Once a player is teleported, the second end is not checked, so they
                        // cannot be moved twice in one pass over this pair.
                        break;
                    }
                }
            }
        }
    }

    private void tickCandles() {
        // Candles are checked once a second, on ticks where ticksLeft is divisible by 20.
        if (game.ticksLeft() % 20 != 0) return; // ping once a second
        ServerLevel level = game.level();
        for (Trap candle : candles) {
            level.sendParticles(ParticleTypes.FLAME, candle.center().x, candle.center().y + 0.5, candle.center().z,
                    2, 0.1, 0.2, 0.1, 0);
            // The flame is still drawn while the owner is offline, but no ping is sent.
            ServerPlayer owner = game.serverPlayer(candle.owner());
            if (owner == null) continue;
            for (HuntPlayer hider : game.hiders()) {
                ServerPlayer hiderEntity = game.serverPlayer(hider.uuid);
                if (hiderEntity == null) continue;
                // The radius test uses strict less-than. The first hider inside triggers one ping
                // and the loop breaks, so each candle pings at most once a second however many
                // hiders are in range. The message gives the owner's distance to the candle, not
                // the hider's position.
                if (hiderEntity.position().distanceToSqr(candle.center())
                        < candle.radius() * candle.radius()) {
                    owner.sendSystemMessage(Component.translatable("bloodtower.hunt.candle.ping",
                            (int) owner.position().distanceTo(candle.center())).withStyle(ChatFormatting.GOLD));
                    owner.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.MASTER, 0.6F, 1.4F);
                    break;
                }
            }
        }
    }

    private void tickKryptonite() {
        ServerLevel level = game.level();
        for (Trap zone : kryptonite) {
            // Zone particles appear every 10 ticks, spread over half the radius on the horizontal
            // axes.
            if (game.ticksLeft() % 10 == 0) {
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, zone.center().x, zone.center().y + 0.3,
                        zone.center().z, 6, zone.radius() * 0.5, 0.2, zone.radius() * 0.5, 0);
            }
        }
        // Once a second, a seeker inside any zone is shown 10 minus their kryptoniteHits; for
        // example, 3 hits shows 7.
        if (game.ticksLeft() % 20 == 0) {
            for (HuntPlayer seeker : game.seekers()) {
                ServerPlayer seekerEntity = game.serverPlayer(seeker.uuid);
                if (seekerEntity == null) continue;
                if (inKryptonite(seekerEntity.position())) {
                    seekerEntity.sendSystemMessage(Component.translatable(
                            "bloodtower.hunt.kryptonite.vulnerable",
                            10 - seeker.kryptoniteHits).withStyle(ChatFormatting.RED), true);
                }
            }
        }
    }

    /**
     * Checks against every zone, with an inclusive boundary, unlike the candles' strict test.
     * Points exactly at the radius count as inside.
     */
    public boolean inKryptonite(Vec3 pos) {
        for (Trap zone : kryptonite) {
            if (pos.distanceToSqr(zone.center()) <= zone.radius() * zone.radius()) return true;
        }
        return false;
    }

    // --- scale ---------------------------------------------------------------

    public void setScale(HuntPlayer user, double scale) {
        // Offline players are skipped. Only the attribute's base value is set, so any modifiers
        // still apply on top of it, and 0.5 halves the base size.
        ServerPlayer entity = game.serverPlayer(user.uuid);
        if (entity == null) return;
        var attribute = entity.getAttribute(Attributes.SCALE);
        if (attribute != null) attribute.setBaseValue(scale);
    }

    // --- dummies -------------------------------------------------------------

    public ArmorStand spawnDummy(Vec3 pos) {
        // Spawns an invulnerable, visibly named armor stand with a random yaw. It is kept in
        // dummies and also registered through game.track.
        ServerLevel level = game.level();
        ArmorStand dummy = new ArmorStand(EntityType.ARMOR_STAND, level);
        dummy.moveTo(pos.x, pos.y, pos.z, game.random().nextFloat() * 360f, 0);
        dummy.setNoBasePlate(true);
        dummy.setInvulnerable(true);
        dummy.setCustomName(Component.literal("dummy").withStyle(ChatFormatting.DARK_AQUA));
        dummy.setCustomNameVisible(true);
        level.addFreshEntity(dummy);
        dummies.add(dummy);
        game.track(dummy);
        return dummy;
    }

    public int dummyCount() {
        // Dead stands are pruned before counting, so dummies removed by other means drop out of
        // the total.
        dummies.removeIf(d -> !d.isAlive());
        return dummies.size();
    }

    /** Checked against a seeker: a dummy within knife reach dies as if it were a hider. */
    public void checkDummyContact(HuntPlayer seeker, ServerPlayer seekerEntity) {
        // Does nothing while the seeker's knife is on cooldown. Reach is compared as a squared
        // distance.
        if (dummies.isEmpty() || seeker.knifeCooldown > 0) return;
        double reach = game.settings().knifeReach * game.settings().knifeReach;
        // Iterates over a copy because the matching dummy is removed from the list inside the
        // loop.
        for (ArmorStand dummy : new ArrayList<>(dummies)) {
            if (!dummy.isAlive()) continue;
            if (dummy.distanceToSqr(seekerEntity) > reach) continue;
            // At most one dummy dies per call. It costs the seeker a knife cooldown and counts as
            // a kill, just like hitting a hider.
            dummy.discard();
            dummies.remove(dummy);
            seeker.knifeCooldown = game.settings().knifeCooldownTicks;
            seeker.kills++;
            seekerEntity.sendSystemMessage(Component.translatable("bloodtower.hunt.debug.dummy_killed",
                    dummyCount()).withStyle(ChatFormatting.DARK_AQUA));
            game.log("dummy killed, " + dummyCount() + " left");
            return;
        }
    }

    // --- teardown ------------------------------------------------------------

    public void clear() {
        // Drops all traps, portals and cooldowns, and discards only the dummies that are still
        // alive. Player scale is not reset here.
        portalPoints.clear();
        portalCooldown.clear();
        kryptonite.clear();
        candles.clear();
        for (ArmorStand dummy : dummies) {
            if (dummy.isAlive()) dummy.discard();
        }
        dummies.clear();
    }

    /**
     * portals counts owners, not points. dummyCount also prunes dead dummies as a side effect.
     */
    public String summary() {
        return "portals=" + portalPoints.size() + " krypto=" + kryptonite.size()
                + " candles=" + candles.size() + " dummies=" + dummyCount();
    }

    /**
     * A circular area with its owner's uuid. Candles read the owner, while kryptonite zones only
     * use the center and the radius.
     */
    private record Trap(UUID owner, Vec3 center, double radius) {}

    /**
     * Portal points per owner, in placement order. Index 0 is the first point and index 1 is the
     * second, and each one is the exit of the other.
     */
    private final Map<UUID, List<Vec3>> portalPoints = new HashMap<>();
    private final List<Trap> kryptonite = new ArrayList<>();
    private final List<Trap> candles = new ArrayList<>();
    /**
     * Teleport cooldown in ticks for each player. It is set to 60 on teleport and counted down by
     * tickPortals.
     */
    private final Map<UUID, Integer> portalCooldown = new HashMap<>();
    /**
     * Dummies spawned by spawnDummy. Dead entries are pruned lazily by dummyCount.
     */
    private final List<ArmorStand> dummies = new ArrayList<>();
}
