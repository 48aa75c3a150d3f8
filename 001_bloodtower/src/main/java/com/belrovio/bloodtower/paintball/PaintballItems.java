package com.belrovio.bloodtower.paintball;

import com.belrovio.bloodtower.BloodTowerItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side tool behaviour: gun shots (a ranged paint drop) and gadget use
 * (area splats, smoke blindness, speed effect, shield, sniper).  Stacks are
 * tagged with the gun marker or their shop id in
 * {@link DataComponents#CUSTOM_DATA}; the items themselves are recognised
 * through {@link GadgetItemMarker}.
 */
public final class PaintballItems {

    /**
     * Key under which both the gun marker and every shop id are written into the stack's custom
     * data.
     */
    private static final String TAG = "paintballItem";
    private static final String GUN = "gun";

    private final PaintballGame game;

    public PaintballItems(PaintballGame game) {
        this.game = game;
    }

    /** A named paintball gun stack. */
    public static ItemStack gunStack() {
        ItemStack stack = new ItemStack(BloodTowerItems.PAINTBALL_GUN.get());
        tag(stack, GUN);
        stack.set(DataComponents.CUSTOM_NAME,
                Component.translatable("bloodtower.paintball.gun").withStyle(ChatFormatting.AQUA));
        return stack;
    }

    /** A named gadget stack for {@code item}, at least one item large. */
    public static ItemStack stackFor(PaintballShopItem item, int charges) {
        // A count of 0 makes an empty stack, so the count is floored at 1.
        ItemStack stack = new ItemStack(BloodTowerItems.PAINTBALL_GADGETS.get(item).get(),
                Math.max(1, charges));
        tag(stack, item.id);
        stack.set(DataComponents.CUSTOM_NAME,
                Component.translatable(item.nameKey()).withStyle(ChatFormatting.AQUA));
        return stack;
    }

    /**
     * Replaces the whole custom-data component, so any custom data the stack already had is
     * dropped.
     */
    private static void tag(ItemStack stack, String id) {
        CompoundTag tag = new CompoundTag();
        tag.putString(TAG, id);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static boolean isGun(ItemStack stack) {
        // Recognition goes by the item type's marker id, not by the custom-data tag written in
        // tag().
        return stack.getItem() instanceof GadgetItemMarker marker && GUN.equals(marker.paintballId());
    }

    /** The shop item behind {@code stack}, or null when it is none. */
    @Nullable
    public static PaintballShopItem itemOf(ItemStack stack) {
        if (stack.getItem() instanceof GadgetItemMarker marker) {
            // The gun's id "gun" matches no shop item, so a gun yields null here.
            return PaintballShopItem.byId(marker.paintballId());
        }
        return null;
    }

    /** One gun shot: cooldown → raycast → circular paint drop. */
    public void fireGun(PaintballPlayer p, ServerPlayer sp) {
        // Outside the round, or while dead, a shot does nothing and starts no cooldown.
        if (game.phase() != PaintballPhase.ROUND || !p.alive) return;
        if (p.gunCooldown > 0) return;
        // The cooldown starts before the shot resolves. The default of 6 ticks allows one shot per
        // 0.3 s at 20 ticks per second.
        p.gunCooldown = game.settings().gunCooldownTicks;

        Vec3 hit = raycast(sp, game.settings().gunRange);
        splat(p, hit, game.settings().gunSplatRadius);
        // A wet, juicy crack — paintball thwack.
        sp.playNotifySound(SoundEvents.SPLASH_POTION_BREAK, SoundSource.PLAYERS,
                0.5F, 1.6F);
    }

    /** Uses a gadget.  Consumes one charge. */
    public void activate(PaintballPlayer p, ServerPlayer sp, PaintballShopItem item) {
        if (game.phase() != PaintballPhase.ROUND || !p.alive) return;
        // Checked before the switch so an unbought or spent gadget never runs its effect.
        if (p.chargesOf(item) <= 0) {
            sp.sendSystemMessage(Component.translatable("bloodtower.hunt.item.spent"),
                    true);
            return;
        }
        // A switch expression over the enum without a default: adding a shop item without a case
        // here fails to compile.
        boolean used = switch (item) {
            case SMOKE -> smoke(p, sp);
            case CONVERTER -> converter(p, sp);
            case SPEED_BOOTS -> speedBoots(p, sp);
            case GRENADE -> grenade(p, sp);
            case SHIELD -> shield(p, sp);
            case SNIPER -> sniper(p, sp);
        };
        // A charge is spent only when the effect reports it was used.
        if (used) {
            p.useCharge(item);
            // Runs after useCharge so the rebuilt stacks show the reduced count.
            game.applyLoadout(p); // rebuild the gadget stacks
            game.log("use " + item.id + " by " + p.name);
        }
    }

    /** Smoke: enemies within six blocks get BLINDNESS for 3 seconds. */
    private boolean smoke(PaintballPlayer p, ServerPlayer sp) {
        PaintballTeam enemyTeam = p.team.other();
        int blinded = 0;
        for (PaintballPlayer enemy : game.team(enemyTeam)) {
            ServerPlayer esp = game.serverPlayer(enemy.uuid);
            if (esp == null) continue;
            // Squared distance: 36.0 is a radius of 6 blocks.
            if (esp.distanceToSqr(sp) <= 36.0) {
                esp.addEffect(new MobEffectInstance(MobEffects.BLINDNESS,
                        3 * 20, 0, false, false));
                blinded++;
            }
        }
        // The smoke is shown even when no enemy was in range.
        game.level().sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE,
                sp.getX(), sp.getY() + 1.0, sp.getZ(), 20, 1.5, 0.5, 1.5, 0.02);
        sp.sendSystemMessage(Component.translatable(
                "bloodtower.paintball.smoke.used", blinded), true);
        return true;
    }

    /** Converter: an area splat centred on the caster. */
    private boolean converter(PaintballPlayer p, ServerPlayer sp) {
        splat(p, sp.position(), 2);
        sp.sendSystemMessage(Component.translatable(
                "bloodtower.paintball.converter.used"), true);
        return true;
    }

    /** Speed boots: 7 seconds of speed. */
    private boolean speedBoots(PaintballPlayer p, ServerPlayer sp) {
        // Amplifier 1 is the second speed level, for 7 * 20 = 140 ticks.
        sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,
                7 * 20, 1, false, false));
        sp.sendSystemMessage(Component.translatable(
                "bloodtower.paintball.speed.used"), true);
        return true;
    }

    /** Grenade: a bigger splat where you look. */
    private boolean grenade(PaintballPlayer p, ServerPlayer sp) {
        Vec3 hit = raycast(sp, game.settings().gunRange);
        splat(p, hit, 4);
        sp.playNotifySound(SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS,
                0.6F, 1.3F);
        return true;
    }

    /** Shield: 8 seconds of shield ticks. */
    private boolean shield(PaintballPlayer p, ServerPlayer sp) {
        // Overwrites rather than adds, so a second shield resets the timer to 160 ticks.
        p.shieldTicks = 8 * 20;
        sp.sendSystemMessage(Component.translatable(
                "bloodtower.paintball.shield.used"), true);
        return true;
    }

    /** Sniper: long raycast, one-block splat. */
    private boolean sniper(PaintballPlayer p, ServerPlayer sp) {
        // A fixed 60 blocks, independent of the gunRange setting (default 20).
        Vec3 hit = raycast(sp, 60.0);
        splat(p, hit, 1);
        sp.playNotifySound(SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS,
                0.6F, 0.8F);
        return true;
    }

    /**
     * Paints the grid around {@code centre} with {@code p}'s colour and
     * splashes the same spot.
     */
    private void splat(PaintballPlayer p, Vec3 centre, int r) {
        // Paint and splash use the same centre and radius.
        game.grid().paint(p.team, centre, r, p.uuid);
        game.grid().splashAt(game.level(), centre, r, p.team);
    }

    /**
     * The first block the player's look hits — falls back to the end of the
     * range when the ray hits nothing.
     */
    private Vec3 raycast(ServerPlayer sp, double range) {
        Vec3 eye = sp.getEyePosition();
        Vec3 look = sp.getLookAngle();
        Vec3 end = eye.add(look.scale(range));
        // Only blocks with collision shapes stop the ray. Fluids are ignored, and the block clip
        // never hits entities.
        ClipContext ctx = new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, sp);
        BlockHitResult hit = sp.level().clip(ctx);
        // On a miss the end point is used, so a shot into open air still paints, e.g. 20 blocks
        // along the look direction.
        return hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
    }

    /** Per-tick housekeeping; nothing to do yet. */
    public void tick() {}

    /** Round teardown. */
    public void clear() {}

    /** Implemented by items that carry a paintball id. */
    public interface GadgetItemMarker {
        String paintballId();
    }
}
