/*
 * Runs the fights of bound bosses: a caller hands each boss's Fight to tick, which first runs the
 * delayed actions that have come due, then checks the half-health enrage, shows phase-two tells,
 * applies the golem's fire aura and, once the attack cooldown runs out, picks one of four
 * kind-specific attacks. Most attacks play out through Fight.later, which queues lambdas against
 * the mob's own tick counter, so a warning is drawn first and the hit lands a fixed number of
 * ticks afterwards. Blocks placed by attacks go into one static list shared by all fights and
 * levels, which tickTemporaryBlocks expires and clearTemporaryBlocks empties at once. A boss's
 * phase is kept in its persistent data, so a reloaded Fight resumes enraged.
 */
package com.belrovio.coworld.content;

import com.belrovio.coworld.util.Chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Boss combat. Every boss shares the same skeleton: a personal tick loop, two
 * phases (enrage under half health), and a small attack rotation, with
 * warning rings before many of the attacks that hurt.
 *
 * Each kind brings its own attacks. The skeleton king volleys and raises
 * guards; the spider queen webs and broods; the necromancer summons and
 * drains; the magma golem erupts and calls meteors; the fallen knight charges,
 * sweeps and executes. Blocks placed during the fight are temporary.
 */
final class BossFight {

    /**
     * Fixed modifier id for the enrage bonuses; addOrReplacePermanentModifier keys on it, so
     * adding again replaces the old bonus instead of stacking a second one.
     */
    private static final ResourceLocation ENRAGED = ResourceLocation.fromNamespaceAndPath("coworld", "boss_enraged");
    /**
     * Key in the mob's persistent data that holds its phase; within this class only enrage writes
     * it, always with the value 2.
     */
    static final String PHASE_TAG = "coworld.boss_phase";

    /** The state of one bound boss. */
    static final class Fight {
        final Mob mob;
        final MiniBosses.Kind kind;
        final ServerBossEvent bar;
        /**
         * Ticks until the first attack of a new or reloaded fight; tick only counts it down while
         * the boss has a live player target and is not invulnerable.
         */
        int cooldown = 80;
        /**
         * Either 1 or 2, read back from PHASE_TAG so the phase survives a reload.
         */
        int phase;
        /**
         * Index of the previous attack choice; -1 matches none of the choices 0 to 3, so the first
         * roll is unconstrained.
         */
        int lastAttack = -1;
        /** Work scheduled onto specific ticks — the choreography of "warn, then strike". */
        final List<Scheduled> scheduled = new ArrayList<>();

        Fight(Mob mob, MiniBosses.Kind kind) {
            this.mob = mob;
            this.kind = kind;
            // getInt yields 0 for a missing key, so Math.max turns a fresh boss into phase 1 while
            // a stored 2 is kept.
            this.phase = Math.max(1, mob.getPersistentData().getInt(PHASE_TAG));
            // The enrage's scheduled release is not saved, so a boss reloaded while still in its
            // wind-up is released here.
            if (phase >= 2) mob.setInvulnerable(false);
            // The bar starts with an empty name because updateName, called right after, sets the
            // name, the colour and the mob's custom name together.
            this.bar = new ServerBossEvent(Component.empty(), kind.color, BossEvent.BossBarOverlay.NOTCHED_10);
            this.bar.setDarkenScreen(false);
            updateName();
        }

        void updateName() {
            // Builds one name for both the bar and the mob, with the enraged suffix in phase 2;
            // each use takes its own copy before styling it, bold on the bar and red or dark red
            // above the mob.
            Component name = phase >= 2
                    ? kind.displayName().copy().append(" ").append(Component.translatable("coworld.boss.enraged"))
                    : kind.displayName().copy();
            bar.setName(name.copy().withStyle(ChatFormatting.BOLD));
            // In phase 2 the bar is forced red whatever the kind's own colour is.
            bar.setColor(phase >= 2 ? BossEvent.BossBarColor.RED : kind.color);
            mob.setCustomName(name.copy().withStyle(phase >= 2 ? ChatFormatting.RED : ChatFormatting.DARK_RED));
        }

        void later(int ticks, Runnable action) {
            // The due tick is relative to mob.tickCount, the entity's own counter, not the level's
            // game time. A delay of 0 queued from an attack or a running action cannot fire in
            // that same pass, because the due entries were already collected, so it fires on the
            // next tick call.
            scheduled.add(new Scheduled(mob.tickCount + ticks, action));
        }
    }

    /**
     * One queued action and the mob tick on or after which it runs.
     */
    private record Scheduled(int due, Runnable action) {}

    /** A block the boss placed in the player's world, which must vanish again. */
    private record TempBlock(ServerLevel level, BlockPos pos, BlockState state, long until) {}

    /**
     * Every temporary block of every boss in every level, in placement order, held only in this
     * static list.
     */
    private static final List<TempBlock> TEMP_BLOCKS = new ArrayList<>();

    private BossFight() {}

    /** One tick of one boss: pending choreography, phase change, and the next attack. */
    static void tick(Fight fight) {
        // The attack cooldown drops by one per call, so it assumes one call per game tick;
        // scheduled work instead counts against mob.tickCount.
        Mob mob = fight.mob;
        ServerLevel level = (ServerLevel) mob.level();

        // Due entries are moved to a separate list before any of them runs, because an action may
        // call later, and adding to scheduled while this iterator walks it would throw
        // ConcurrentModificationException. They run in the order they were queued.
        Iterator<Scheduled> it = fight.scheduled.iterator();
        List<Scheduled> due = new ArrayList<>();
        while (it.hasNext()) {
            Scheduled next = it.next();
            if (next.due() <= mob.tickCount) {
                due.add(next);
                it.remove();
            }
        }
        due.forEach(s -> s.action().run());

        // Bosses never stay burning.
        if (mob.isOnFire()) {
            mob.clearFire();
        }

        // Phase two — once, and loudly.
        if (fight.phase == 1 && mob.getHealth() < mob.getMaxHealth() * 0.5F) {
            enrage(fight, level);
        }

        // Tells. An enraged boss should never look calm.
        if (fight.phase >= 2 && mob.tickCount % 4 == 0) {
            level.sendParticles(fight.kind == MiniBosses.Kind.MAGMA_GOLEM
                            ? ParticleTypes.LAVA : ParticleTypes.ANGRY_VILLAGER,
                    mob.getX(), mob.getY() + mob.getBbHeight() + 0.3, mob.getZ(), 1, 0.3, 0.1, 0.3, 0);
        }

        // Fire aura for the golem: players close to it catch fire.
        if (fight.kind == MiniBosses.Kind.MAGMA_GOLEM && mob.tickCount % 20 == 0) {
            // Runs every 20 ticks, so a player who stays within about 3 blocks is set alight again
            // each second with a 3-second burn.
            for (LivingEntity near : nearbyPlayers(mob, 3.0)) {
                near.igniteForSeconds(3);
            }
        }

        // The next attack.
        if (mob.getTarget() instanceof ServerPlayer target && target.isAlive() && !mob.isInvulnerable()) {
            if (--fight.cooldown <= 0) {
                // New cooldown of 70 to 109 ticks when enraged and 120 to 179 before, since
                // nextInt(n) gives 0 to n-1.
                fight.cooldown = fight.phase >= 2 ? 70 + mob.getRandom().nextInt(40) : 120 + mob.getRandom().nextInt(60);
                attack(fight, level, target);
            }
        }
    }

    /** Tick down and reverse the blocks bosses left behind. */
    static void tickTemporaryBlocks(long gameTime) {
        // Each entry is timed against its own level's game time. The block is cleared only if that
        // position still holds the placed block type, so a block a player put there is left alone;
        // the entry is dropped either way.
        Iterator<TempBlock> it = TEMP_BLOCKS.iterator();
        while (it.hasNext()) {
            TempBlock temp = it.next();
            if (temp.level().getGameTime() >= temp.until()) {
                if (temp.level().getBlockState(temp.pos()).is(temp.state().getBlock())) {
                    temp.level().setBlockAndUpdate(temp.pos(), Blocks.AIR.defaultBlockState());
                }
                it.remove();
            }
        }
    }

    /** Undo every block a boss left behind, immediately. */
    static void clearTemporaryBlocks() {
        // Uses the same block check as the timed path, but for every entry regardless of expiry,
        // and then empties the list.
        for (TempBlock temp : TEMP_BLOCKS) {
            if (temp.level().getBlockState(temp.pos()).is(temp.state().getBlock())) {
                temp.level().setBlockAndUpdate(temp.pos(), Blocks.AIR.defaultBlockState());
            }
        }
        TEMP_BLOCKS.clear();
    }

    // ----- phase two -----

    private static void enrage(Fight fight, ServerLevel level) {
        Mob mob = fight.mob;
        fight.phase = 2;
        mob.getPersistentData().putInt(PHASE_TAG, 2);
        fight.updateName();
        // Drops every pending step of a phase-one attack so none lands during the wind-up; the
        // release below is queued after this clear and so survives it.
        fight.scheduled.clear();
        mob.setInvulnerable(true);
        mob.getNavigation().stop();
        // The release comes 40 ticks on; the reinforcements below are queued for the same tick but
        // later, so they run just after it.
        fight.later(40, () -> mob.setInvulnerable(false));
        // This only counts down once the boss is vulnerable again, so the first phase-two attack
        // comes about 90 ticks after the enrage.
        fight.cooldown = 50;

        // Faster and harder-hitting while enraged.
        AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // ADD_MULTIPLIED_BASE adds a share of the base value, so a base speed of 0.25 gains
            // 0.0625.
            speed.addOrReplacePermanentModifier(new AttributeModifier(ENRAGED, 0.25,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        AttributeInstance damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            // Adds 40% of base damage, so a base of 10 becomes 14 before other modifiers.
            damage.addOrReplacePermanentModifier(new AttributeModifier(ENRAGED, 0.4,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }

        level.playSound(null, mob.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 3.0F, 0.6F);
        level.playSound(null, mob.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.0F, 1.6F);
        for (int i = 0; i < 4; i++) {
            // Four rings at delays 0, 10, 20 and 30 with radii 1.5, 2.75, 4.0 and 5.25; each
            // lambda reads mob.position() when it runs, so the rings follow the boss.
            int delay = i * 10;
            fight.later(delay, () -> ring(level, mob.position().add(0, 0.2, 0), 1.5 + delay / 8.0,
                    ParticleTypes.SOUL_FIRE_FLAME, 28));
        }
        Chat.forWorld(level, player -> {
            // Squared distance is compared with 64 squared, so only players within 64 blocks get
            // the action-bar line.
            if (player.distanceToSqr(mob) < 64 * 64d) {
                Chat.actionBar(player, Component.translatable("coworld.boss.enrage", fight.kind.displayName())
                        .withStyle(ChatFormatting.RED));
            }
        });

        // Each kind calls its own reinforcements when it enrages.
        LivingEntity target = mob.getTarget();
        switch (fight.kind) {
            case SKELETON_KING -> fight.later(40, () -> minions(level, mob, target, EntityType.WITHER_SKELETON, 2));
            case SPIDER_QUEEN -> fight.later(40, () -> minions(level, mob, target, EntityType.CAVE_SPIDER, 4));
            case NECROMANCER -> fight.later(40, () -> vexes(level, mob, target, 3));
            case MAGMA_GOLEM -> fight.later(40, () -> minions(level, mob, target, EntityType.MAGMA_CUBE, 3));
            case FALLEN_KNIGHT -> {
                // The knight hardens instead of summoning.
                mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 0));
            }
        }
    }

    // ----- the attack rotation -----

    private static void attack(Fight fight, ServerLevel level, ServerPlayer target) {
        // Never the same attack twice running.
        int choice;
        // Rerolls until the choice differs from the last one; with four choices each roll succeeds
        // three times in four. The default branches below take choice 3.
        do {
            choice = fight.mob.getRandom().nextInt(4);
        } while (choice == fight.lastAttack);
        fight.lastAttack = choice;

        // Each kind maps choices 0 to 3 onto its own four attacks.
        switch (fight.kind) {
            case SKELETON_KING -> {
                switch (choice) {
                    case 0 -> volley(fight, level, target);
                    case 1 -> arrowRain(fight, level, target);
                    case 2 -> boneCage(fight, level, target);
                    default -> raiseGuards(fight, level, target);
                }
            }
            case SPIDER_QUEEN -> {
                switch (choice) {
                    case 0 -> webs(fight, level, target);
                    case 1 -> pounce(fight, level, target);
                    case 2 -> venom(fight, level, target);
                    default -> brood(fight, level, target);
                }
            }
            case NECROMANCER -> {
                switch (choice) {
                    case 0 -> raiseDead(fight, level, target);
                    case 1 -> lifeDrain(fight, level, target);
                    case 2 -> blink(fight, level, target);
                    default -> soulNova(fight, level);
                }
            }
            case MAGMA_GOLEM -> {
                switch (choice) {
                    case 0 -> eruption(fight, level, target);
                    case 1 -> meteors(fight, level, target);
                    case 2 -> slam(fight, level);
                    default -> fireTrail(fight, level);
                }
            }
            case FALLEN_KNIGHT -> {
                switch (choice) {
                    case 0 -> charge(fight, level, target);
                    case 1 -> whirlwind(fight, level);
                    case 2 -> guard(fight, level);
                    default -> execution(fight, level, target);
                }
            }
        }
    }

    // ===== skeleton king =====

    /** Fan of arrows — the warning is a draw-back before it happens. */
    private static void volley(Fight fight, ServerLevel level, ServerPlayer target) {
        // Two fans when enraged, released 15 and 27 ticks after the cue, and one fan otherwise.
        Mob mob = fight.mob;
        sound(level, mob, SoundEvents.CROSSBOW_LOADING_MIDDLE.value(), 2.0F, 0.6F);
        int fans = fight.phase >= 2 ? 2 : 1;
        for (int f = 0; f < fans; f++) {
            fight.later(15 + f * 12, () -> {
                // Aim is taken when the fan fires, not at the cue, so it tracks a moving target.
                Vec3 aim = target.getEyePosition().subtract(mob.getEyePosition());
                for (int i = -3; i <= 3; i++) {
                    Arrow arrow = new Arrow(level, mob, new ItemStack(Items.ARROW), mob.getMainHandItem());
                    // Seven arrows, i from -3 to 3, turned 7 degrees apart about the vertical
                    // axis, give a 42-degree spread centred on the aim.
                    Vec3 dir = aim.yRot((float) Math.toRadians(i * 7));
                    // A lift of 0.12 per block of horizontal distance arcs the shot against
                    // gravity; 1.9 is the speed and 2.0 the inaccuracy.
                    arrow.shoot(dir.x, dir.y + dir.horizontalDistance() * 0.12, dir.z, 1.9F, 2.0F);
                    // Players cannot pick these arrows up.
                    arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
                    level.addFreshEntity(arrow);
                }
                sound(level, mob, SoundEvents.SKELETON_SHOOT, 2.0F, 0.6F);
            });
        }
    }

    /** Arrows from the sky over a marked patch of ground. */
    private static void arrowRain(Fight fight, ServerLevel level, ServerPlayer target) {
        // The target's position at cast time; the arrows land on this marked patch, so leaving it
        // during the 30-tick warning dodges them.
        Vec3 center = target.position();
        double radius = fight.phase >= 2 ? 4.5 : 3.5;
        warn(fight, level, center, radius, 30, new DustParticleOptions(new Vector3f(0.9F, 0.9F, 0.85F), 1.4F));
        sound(level, fight.mob, SoundEvents.SKELETON_AMBIENT, 2.0F, 0.5F);
        fight.later(30, () -> {
            int count = fight.phase >= 2 ? 26 : 18;
            for (int i = 0; i < count; i++) {
                double angle = level.random.nextDouble() * Math.PI * 2;
                // Taking the square root of a uniform value spreads the arrows evenly over the
                // disc's area, where a plain uniform radius would crowd them at the centre.
                double r = Math.sqrt(level.random.nextDouble()) * radius;
                double x = center.x + Math.cos(angle) * r;
                double z = center.z + Math.sin(angle) * r;
                Arrow arrow = new Arrow(EntityType.ARROW, level);
                arrow.setOwner(fight.mob);
                // Each arrow spawns 14 to 18 blocks above the patch and falls straight down.
                arrow.setPos(x, center.y + 14 + level.random.nextDouble() * 4, z);
                arrow.setDeltaMovement(0, -2.2, 0);
                arrow.setBaseDamage(3.0);
                arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
                level.addFreshEntity(arrow);
            }
        });
    }

    /**
     * The fight's environmental beat: a cage of bone that forces you to break
     * it or stand in the open. It is temporary — the boss never leaves your
     * world with a fortress in it.
     */
    private static void boneCage(Fight fight, ServerLevel level, ServerPlayer target) {
        // Captured at cast, so the walls rise around where the target stood 12 ticks earlier.
        BlockPos center = target.blockPosition();
        sound(level, fight.mob, SoundEvents.SKELETON_HORSE_DEATH, 2.0F, 0.5F);
        level.sendParticles(new BlockParticleOption(
                        ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()),
                center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5, 40, 1.2, 0.2, 1.2, 0.1);
        fight.later(12, () -> {
            int size = 2;
            for (int dx = -size; dx <= size; dx++) {
                for (int dz = -size; dz <= size; dz++) {
                    // Walls only.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != size) {
                        continue;
                    }
                    for (int dy = 0; dy < 3; dy++) {
                        // The walls last 80 ticks, or 120 enraged; temporary skips any spot that
                        // is not air, so terrain leaves gaps.
                        temporary(level, center.offset(dx, dy, dz), Blocks.BONE_BLOCK.defaultBlockState(),
                                fight.phase >= 2 ? 120 : 80);
                    }
                }
            }
            sound(level, fight.mob, SoundEvents.BONE_BLOCK_PLACE, 2.0F, 0.6F);
        });
    }

    private static void raiseGuards(Fight fight, ServerLevel level, ServerPlayer target) {
        // Two skeletons, or two strays when enraged, appear 20 ticks after the soul ring.
        sound(level, fight.mob, SoundEvents.EVOKER_PREPARE_SUMMON, 2.0F, 0.5F);
        ring(level, fight.mob.position().add(0, 0.1, 0), 2.5, ParticleTypes.SOUL, 24);
        fight.later(20, () -> minions(level, fight.mob, target, fight.phase >= 2 ? EntityType.STRAY : EntityType.SKELETON, 2));
    }

    // ===== spider queen =====

    /** Cobweb over the ground around the target — a slow field, not damage. */
    private static void webs(Fight fight, ServerLevel level, ServerPlayer target) {
        sound(level, fight.mob, SoundEvents.SPIDER_AMBIENT, 2.0F, 0.5F);
        // There is no warning here; the webs appear at once around the feet.
        BlockPos center = target.blockPosition();
        int reach = fight.phase >= 2 ? 2 : 1;
        // The box runs from foot level to one block above, 3x3x2 = 18 spots, or 5x5x2 = 50 when
        // enraged.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-reach, 0, -reach), center.offset(reach, 1, reach))) {
            // nextInt(3) != 0 keeps about two spots in three. immutable() is needed because
            // betweenClosed hands back one reused mutable position.
            if (level.random.nextInt(3) != 0) {
                temporary(level, pos.immutable(), Blocks.COBWEB.defaultBlockState(), 100);
            }
        }
    }

    /** A leap onto the last known square. */
    private static void pounce(Fight fight, ServerLevel level, ServerPlayer target) {
        Mob mob = fight.mob;
        sound(level, mob, SoundEvents.SPIDER_STEP, 2.0F, 0.4F);
        // The warning marks where the target stood, but the leap at tick 16 aims at wherever the
        // target is by then.
        warn(fight, level, target.position(), 2.5, 16, new DustParticleOptions(new Vector3f(0.5F, 0.1F, 0.6F), 1.4F));
        fight.later(16, () -> {
            Vec3 to = target.position().subtract(mob.position());
            // Moves 18% of the horizontal offset plus a fixed 0.75 upward; setting hurtMarked
            // makes the server send the new velocity to the client.
            mob.setDeltaMovement(to.x * 0.18, 0.75, to.z * 0.18);
            mob.hurtMarked = true;
            sound(level, mob, SoundEvents.SPIDER_HURT, 2.0F, 0.5F);
        });
        fight.later(34, () -> {
            // The landing at tick 34 hits players within 3 blocks of where the queen is then, with
            // 5 damage and Poison I, or 8 and Poison II when enraged, for 80 ticks.
            level.sendParticles(ParticleTypes.ITEM_SLIME, mob.getX(), mob.getY() + 0.3, mob.getZ(), 30, 1.5, 0.2, 1.5, 0.1);
            for (LivingEntity near : nearbyPlayers(mob, 3.0)) {
                near.hurt(level.damageSources().mobAttack(mob), fight.phase >= 2 ? 8.0F : 5.0F);
                near.addEffect(new MobEffectInstance(MobEffects.POISON, 80, fight.phase >= 2 ? 1 : 0));
            }
        });
    }

    /** A lob of poison pots. Area effects belong to the potion, not the arrow. */
    private static void venom(Fight fight, ServerLevel level, ServerPlayer target) {
        Mob mob = fight.mob;
        // Throws two or three pots, 8 ticks apart, starting now.
        int count = fight.phase >= 2 ? 3 : 2;
        for (int i = 0; i < count; i++) {
            fight.later(i * 8, () -> {
                // The phase is read when each pot is thrown, not at the cue.
                ItemStack potion = PotionContents.createItemStack(
                        Items.SPLASH_POTION,
                        fight.phase >= 2 ? Potions.STRONG_POISON
                                : Potions.POISON);
                ThrownPotion thrown =
                        new ThrownPotion(level, mob);
                thrown.setItem(potion);
                Vec3 aim = target.position().subtract(mob.getEyePosition());
                // Aimed from the queen's eyes at the target's feet, with a lift of 0.25 per block
                // of horizontal distance for the arc.
                thrown.shoot(aim.x, aim.y + aim.horizontalDistance() * 0.25, aim.z, 0.9F, 3.0F);
                level.addFreshEntity(thrown);
                sound(level, mob, SoundEvents.LLAMA_SPIT, 2.0F, 0.6F);
            });
        }
    }

    /** A quick brood of cave spiders around the queen. */
    private static void brood(Fight fight, ServerLevel level, ServerPlayer target) {
        sound(level, fight.mob, SoundEvents.TURTLE_EGG_CRACK, 2.0F, 0.6F);
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, fight.mob.getX(), fight.mob.getY() + 0.5, fight.mob.getZ(),
                30, 1.0, 0.3, 1.0, 0);
        // Three cave spiders, or four when enraged, 20 ticks after the cue.
        fight.later(20, () -> minions(level, fight.mob, target, EntityType.CAVE_SPIDER, fight.phase >= 2 ? 4 : 3));
    }

    // ===== necromancer =====

    /** The army: zombies from the dark around him, walking toward you. */
    private static void raiseDead(Fight fight, ServerLevel level, ServerPlayer target) {
        sound(level, fight.mob, SoundEvents.EVOKER_PREPARE_SUMMON, 2.0F, 0.7F);
        ring(level, fight.mob.position().add(0, 0.1, 0), 3.0, ParticleTypes.SCULK_SOUL, 30);
        // After 20 ticks this spawns two zombies, plus two husks when enraged.
        fight.later(20, () -> {
            minions(level, fight.mob, target, EntityType.ZOMBIE, 2);
            if (fight.phase >= 2) {
                minions(level, fight.mob, target, EntityType.HUSK, 2);
            }
        });
    }

    /** Sustained drain — stand close and the longer you stand, the worse it is. */
    private static void lifeDrain(Fight fight, ServerLevel level, ServerPlayer target) {
        Mob mob = fight.mob;
        sound(level, mob, SoundEvents.EVOKER_PREPARE_ATTACK, 2.0F, 0.5F);
        // Six pulses at 10 to 60 ticks. Each checks life, range and line of sight when it runs, so
        // stepping beyond 18 blocks or behind cover skips just that pulse.
        for (int pulse = 0; pulse < 6; pulse++) {
            fight.later(10 + pulse * 10, () -> {
                if (!target.isAlive() || target.distanceToSqr(mob) > 18 * 18 || !mob.hasLineOfSight(target)) {
                    return;
                }
                // Visible tether — the answer to "where is this coming from".
                Vec3 from = mob.getEyePosition();
                Vec3 to = target.position().add(0, target.getBbHeight() * 0.6, 0);
                // Draws 17 particles from the boss's eyes to 60% of the target's height.
                for (int i = 0; i <= 16; i++) {
                    Vec3 at = from.lerp(to, i / 16.0);
                    level.sendParticles(ParticleTypes.SOUL, at.x, at.y, at.z, 1, 0.03, 0.03, 0.03, 0);
                }
                // The boss heals by the same figure as the damage requested, at most 6 x 2.5 = 15
                // over an enraged drain.
                float drained = fight.phase >= 2 ? 2.5F : 1.5F;
                target.hurt(level.damageSources().indirectMagic(mob, mob), drained);
                mob.heal(drained);
                sound(level, target, SoundEvents.SOUL_ESCAPE.value(), 1.5F, 0.8F);
            });
        }
    }

    /** A blink to behind the player. */
    private static void blink(Fight fight, ServerLevel level, ServerPlayer target) {
        Mob mob = fight.mob;
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, mob.getX(), mob.getY() + 1.0, mob.getZ(), 40, 0.4, 0.8, 0.4, 0.05);
        // Three blocks back along the target's horizontal facing: the look vector is flattened,
        // normalised and scaled by -3. The boss takes the target's own Y.
        Vec3 behind = target.position().add(target.getLookAngle().multiply(1, 0, 1).normalize().scale(-3.0));
        mob.teleportTo(behind.x, target.getY(), behind.z);
        sound(level, mob, SoundEvents.ENDERMAN_TELEPORT, 1.5F, 0.6F);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, mob.getX(), mob.getY() + 1.0, mob.getZ(), 40, 0.4, 0.8, 0.4, 0.05);
        // Three seconds of Darkness hide where the boss went.
        target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0));
        if (fight.phase >= 2) {
            // When enraged, a normal melee hit follows 10 ticks after arriving.
            fight.later(10, () -> mob.doHurtTarget(target));
        }
    }

    /** An expanding ring of soul-fire after a long telegraph. */
    private static void soulNova(Fight fight, ServerLevel level) {
        Mob mob = fight.mob;
        // Radius 5.5, or 7 when enraged, marked around the boss for 40 ticks.
        double radius = fight.phase >= 2 ? 7.0 : 5.5;
        warn(fight, level, mob.position(), radius, 40, new DustParticleOptions(new Vector3f(0.2F, 0.9F, 0.8F), 1.6F));
        sound(level, mob, SoundEvents.WARDEN_SONIC_CHARGE, 2.0F, 1.2F);
        fight.later(40, () -> {
            for (int i = 0; i < 3; i++) {
                // Three rings at half, three quarters and full radius, rising 0.4 each; the damage
                // uses the boss's position when the nova fires, not where the warning was drawn.
                ring(level, mob.position().add(0, 0.5 + i * 0.4, 0), radius * (0.5 + i * 0.25),
                        ParticleTypes.SOUL_FIRE_FLAME, 40);
            }
            sound(level, mob, SoundEvents.WARDEN_SONIC_BOOM, 2.0F, 1.4F);
            for (LivingEntity near : nearbyPlayers(mob, radius)) {
                near.hurt(level.damageSources().indirectMagic(mob, mob), fight.phase >= 2 ? 7.0F : 5.0F);
                near.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0));
            }
        });
    }

    // ===== magma golem =====

    /** Fire erupts under the target's feet. Move, and read the ground. */
    private static void eruption(Fight fight, ServerLevel level, ServerPlayer target) {
        // One eruption under the target, or three when enraged; the extra two land up to 4 blocks
        // off on each axis.
        int spots = fight.phase >= 2 ? 3 : 1;
        sound(level, fight.mob, SoundEvents.LAVA_AMBIENT, 2.0F, 0.6F);
        for (int s = 0; s < spots; s++) {
            // Each center is fixed when its warning starts, and the strike comes 26 ticks later.
            Vec3 center = s == 0 ? target.position()
                    : target.position().add((level.random.nextDouble() - 0.5) * 8, 0, (level.random.nextDouble() - 0.5) * 8);
            warn(fight, level, center, 2.2, 26, new DustParticleOptions(new Vector3f(1.0F, 0.4F, 0.05F), 1.6F));
            fight.later(26, () -> {
                level.sendParticles(ParticleTypes.LAVA, center.x, center.y + 0.3, center.z, 20, 0.8, 0.2, 0.8, 0);
                level.sendParticles(ParticleTypes.FLAME, center.x, center.y + 0.5, center.z, 60, 0.6, 1.5, 0.6, 0.05);
                sound(level, fight.mob, SoundEvents.GENERIC_EXPLODE.value(), 1.5F, 0.7F);
                // The hit area is a box reaching 2.2 horizontally and 2 vertically from the
                // center, not the circle that was drawn.
                for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(center, center).inflate(2.2, 2.0, 2.2), e -> e instanceof ServerPlayer)) {
                    // Deals 7 damage, 4 seconds of fire, and a 0.9 upward kick added to current
                    // velocity.
                    near.hurt(level.damageSources().mobAttack(fight.mob), 7.0F);
                    near.igniteForSeconds(4);
                    near.setDeltaMovement(near.getDeltaMovement().add(0, 0.9, 0));
                    near.hurtMarked = true;
                }
            });
        }
    }

    /** Fireballs from the sky over the target. */
    private static void meteors(Fight fight, ServerLevel level, ServerPlayer target) {
        // Five fireballs, or eight when enraged, every 6 ticks from tick 10.
        int count = fight.phase >= 2 ? 8 : 5;
        sound(level, fight.mob, SoundEvents.BLAZE_AMBIENT, 2.0F, 0.5F);
        for (int i = 0; i < count; i++) {
            fight.later(10 + i * 6, () -> {
                // Each spawns 18 blocks above where the target is at that moment, up to 2.5 blocks
                // off on each axis, and falls at 1.2 per tick.
                Vec3 at = target.position().add((level.random.nextDouble() - 0.5) * 5, 18,
                        (level.random.nextDouble() - 0.5) * 5);
                SmallFireball fireball =
                        new SmallFireball(level, fight.mob, new Vec3(0, -1, 0));
                fireball.setPos(at);
                fireball.setDeltaMovement(0, -1.2, 0);
                level.addFreshEntity(fireball);
            });
        }
    }

    /** A ground slam that staggers and launches. */
    private static void slam(Fight fight, ServerLevel level) {
        Mob mob = fight.mob;
        // The golem hops first; the warning ring stays where it took off, but the impact is
        // centred where it is 20 ticks later.
        mob.setDeltaMovement(0, 1.0, 0);
        mob.hurtMarked = true;
        warn(fight, level, mob.position(), 6.0, 20, new DustParticleOptions(new Vector3f(0.6F, 0.2F, 0.05F), 1.6F));
        fight.later(20, () -> {
            level.sendParticles(ParticleTypes.EXPLOSION, mob.getX(), mob.getY() + 0.5, mob.getZ(), 6, 2, 0.3, 2, 0);
            for (int i = 1; i <= 3; i++) {
                // Lava rings at 2, 4 and 6 blocks trace the 6-block reach.
                ring(level, mob.position().add(0, 0.2, 0), i * 2.0, ParticleTypes.LAVA, 20);
            }
            sound(level, mob, SoundEvents.GENERIC_EXPLODE.value(), 2.0F, 0.5F);
            for (LivingEntity near : nearbyPlayers(mob, 6.0)) {
                // Velocity is replaced with 1.6 horizontally away from the golem and 0.6 up,
                // followed by 6 damage, or 9 when enraged.
                Vec3 push = near.position().subtract(mob.position()).normalize().scale(1.6);
                near.setDeltaMovement(push.x, 0.6, push.z);
                near.hurtMarked = true;
                near.hurt(level.damageSources().mobAttack(mob), fight.phase >= 2 ? 9.0F : 6.0F);
            }
        });
    }

    /** A trail of fire laid where it walks. */
    private static void fireTrail(Fight fight, ServerLevel level) {
        Mob mob = fight.mob;
        sound(level, mob, SoundEvents.FIRECHARGE_USE, 2.0F, 0.5F);
        // Speed II for 100 ticks covers the trail's 20 drops at ticks 0 to 95.
        mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 1));
        for (int i = 0; i < 20; i++) {
            fight.later(i * 5, () -> {
                BlockPos below = mob.blockPosition().below();
                // Fire only goes on top of a solid-rendering block, into the space the golem
                // stands in, and only if that space is air; each fire goes away after 60 ticks.
                if (level.getBlockState(below).isSolidRender(level, below)) {
                    temporary(level, below.above(), Blocks.FIRE.defaultBlockState(), 60);
                }
            });
        }
    }

    // ===== fallen knight =====

    /** A charge in a straight line — step aside at the last second. */
    private static void charge(Fight fight, ServerLevel level, ServerPlayer target) {
        Mob mob = fight.mob;
        sound(level, mob, SoundEvents.RAVAGER_ROAR, 2.0F, 1.2F);
        level.sendParticles(ParticleTypes.CLOUD, mob.getX(), mob.getY() + 0.2, mob.getZ(), 12, 0.4, 0.1, 0.4, 0.02);
        fight.later(12, () -> {
            // The direction is flattened and fixed when the dash starts, 12 ticks after the roar,
            // and the knight moves 1.8 per tick along it.
            Vec3 dir = target.position().subtract(mob.position()).multiply(1, 0, 1).normalize().scale(1.8);
            mob.setDeltaMovement(dir.x, 0.3, dir.z);
            mob.hurtMarked = true;
        });
        // Contact damage for a few ticks along the charge.
        for (int i = 0; i < 4; i++) {
            // Contact checks run at 14, 17, 20 and 23 ticks, and a player still within 1.8 blocks
            // on several checks is hit each time.
            fight.later(14 + i * 3, () -> {
                for (LivingEntity near : nearbyPlayers(mob, 1.8)) {
                    near.hurt(level.damageSources().mobAttack(mob), fight.phase >= 2 ? 9.0F : 6.0F);
                    // Knockback follows the knight's current motion, so the player is thrown along
                    // the charge line.
                    Vec3 push = mob.getDeltaMovement().normalize().scale(1.4);
                    near.setDeltaMovement(push.x, 0.5, push.z);
                    near.hurtMarked = true;
                }
            });
        }
    }

    /** A whirlwind around its own axis. */
    private static void whirlwind(Fight fight, ServerLevel level) {
        Mob mob = fight.mob;
        // Four spins, or six when enraged, every 8 ticks from tick 8; each turns the knight 90
        // degrees.
        int spins = fight.phase >= 2 ? 6 : 4;
        sound(level, mob, SoundEvents.PLAYER_ATTACK_SWEEP, 2.0F, 0.6F);
        for (int i = 0; i < spins; i++) {
            fight.later(8 + i * 8, () -> {
                mob.setYRot(mob.getYRot() + 90);
                mob.swing(InteractionHand.MAIN_HAND);
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, mob.getX(), mob.getY() + 1.0, mob.getZ(), 6, 1.5, 0.2, 1.5, 0);
                sound(level, mob, SoundEvents.PLAYER_ATTACK_SWEEP, 1.5F, 0.8F);
                for (LivingEntity near : nearbyPlayers(mob, 3.5)) {
                    near.hurt(level.damageSources().mobAttack(mob), 4.0F);
                    Vec3 push = near.position().subtract(mob.position()).normalize().scale(0.6);
                    // This adds to the player's velocity instead of replacing it, so repeated
                    // spins push further out.
                    near.setDeltaMovement(near.getDeltaMovement().add(push.x, 0.2, push.z));
                    near.hurtMarked = true;
                }
            });
        }
    }

    /** Brace — heavy damage resistance for a few seconds, marked in persistent data. */
    private static void guard(Fight fight, ServerLevel level) {
        Mob mob = fight.mob;
        sound(level, mob, SoundEvents.ANVIL_PLACE, 1.5F, 0.6F);
        // Resistance IV, amplifier 3, for 60 ticks.
        mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 3));
        // Stores the game time at which the guard ends, matching the effect's 60 ticks.
        mob.getPersistentData().putLong("coworld.boss_guard", level.getGameTime() + 60);
        // Six bursts 10 ticks apart span the 60 ticks of the guard.
        for (int i = 0; i < 6; i++) {
            fight.later(i * 10, () -> level.sendParticles(ParticleTypes.ENCHANTED_HIT, mob.getX(), mob.getY() + 1.2, mob.getZ(),
                    10, 0.6, 0.8, 0.6, 0));
        }
    }

    /** A single overhead cleave on a marked spot — read it and walk out. */
    private static void execution(Fight fight, ServerLevel level, ServerPlayer target) {
        Mob mob = fight.mob;
        // The spot is fixed at cast, and both the leap at tick 10 and the strike at tick 30 use
        // it.
        Vec3 spot = target.position();
        warn(fight, level, spot, 2.8, 30, new DustParticleOptions(new Vector3f(0.8F, 0.05F, 0.05F), 1.6F));
        sound(level, mob, SoundEvents.EVOKER_CAST_SPELL, 2.0F, 0.5F);
        fight.later(10, () -> {
            Vec3 to = spot.subtract(mob.position());
            // Moves 12% of the offset each way and 1.1 up, so the knight jumps toward the spot.
            mob.setDeltaMovement(to.x * 0.12, 1.1, to.z * 0.12);
            mob.hurtMarked = true;
        });
        fight.later(30, () -> {
            level.sendParticles(new BlockParticleOption(
                    ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()),
                    spot.x, spot.y + 0.2, spot.z, 60, 1.5, 0.2, 1.5, 0.2);
            sound(level, mob, SoundEvents.ANVIL_LAND, 2.0F, 0.5F);
            for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(spot, spot).inflate(2.8, 2.0, 2.8), e -> e instanceof ServerPlayer)) {
                // Deals 10 damage, or 14 when enraged, plus Slowness III for 60 ticks to anyone in
                // the 2.8 by 2 box around the spot.
                near.hurt(level.damageSources().mobAttack(mob), fight.phase >= 2 ? 14.0F : 10.0F);
                near.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
            }
        });
    }

    // ----- shared helpers -----

    /** A warning ring repeated on the spot, with an inner ring added in the last ticks. */
    private static void warn(Fight fight, ServerLevel level, Vec3 center, double radius, int ticks,
                             ParticleOptions particle) {
        // One ring every 4 ticks from 0 while t < ticks, so a 30-tick warning draws 8 rings at
        // ticks 0 to 28. The half-radius ring joins when t > ticks - 12, here at 20, 24 and 28.
        // Points scale at 10 per block, so a 3.5 ring has 35.
        for (int t = 0; t < ticks; t += 4) {
            // The lambda needs an effectively final copy of the loop variable.
            int at = t;
            fight.later(t, () -> {
                ring(level, center.add(0, 0.15, 0), radius, particle, (int) (radius * 10));
                if (at > ticks - 12) {
                    ring(level, center.add(0, 0.15, 0), radius * 0.5, particle, (int) (radius * 5));
                }
            });
        }
    }

    private static void ring(ServerLevel level, Vec3 center, double radius,
                             ParticleOptions particle, int points) {
        for (int i = 0; i < points; i++) {
            // Points are evenly spaced, so 24 points put one every 15 degrees; each particle is
            // sent with no spread or speed.
            double angle = Math.PI * 2 * i / points;
            level.sendParticles(particle, center.x + Math.cos(angle) * radius, center.y,
                    center.z + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
        }
    }

    private static void sound(ServerLevel level, Entity at, SoundEvent sound, float volume, float pitch) {
        // Passing a null player plays the sound to everyone in range, in the hostile category.
        level.playSound(null, at.blockPosition(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    private static List<ServerPlayer> nearbyPlayers(Mob mob, double radius) {
        // The inflated box gathers candidates, then the squared-distance check keeps a round reach
        // widened by the boss's width: radius 3 and width 1.4 allow a squared distance of 10.4,
        // about 3.22 blocks. Dead, spectating and creative players are left out.
        return mob.level().getEntitiesOfClass(ServerPlayer.class, mob.getBoundingBox().inflate(radius),
                p -> p.isAlive() && !p.isSpectator() && !p.isCreative()
                        && p.distanceToSqr(mob) <= radius * radius + mob.getBbWidth());
    }

    /** Place a block that reverses itself — bosses leave no trace in your world. */
    private static void temporary(ServerLevel level, BlockPos pos, BlockState state, int ticks) {
        // Only air inside the world's bounds is replaced, so a temporary block never overwrites
        // anything, and a skipped spot is not recorded.
        if (level.getBlockState(pos).isAir() && level.isInWorldBounds(pos)) {
            level.setBlockAndUpdate(pos, state);
            // Expiry is in the level's game time, not the boss's tick count, so these blocks still
            // expire after the boss dies, as long as tickTemporaryBlocks runs.
            TEMP_BLOCKS.add(new TempBlock(level, pos.immutable(), state, level.getGameTime() + ticks));
        }
    }

    /**
     * Spawn minions in a ring around the boss, set on the target if there is one.
     */
    static void minions(ServerLevel level, Mob boss, LivingEntity target, EntityType<? extends Mob> type, int count) {
        for (int i = 0; i < count; i++) {
            // If create returns null, that minion is skipped and fewer than count spawn.
            Mob minion = type.create(level);
            if (minion == null) {
                continue;
            }
            // Each minion spawns at a random point on a 2-block circle around the boss, at the
            // boss's height.
            double angle = level.random.nextDouble() * Math.PI * 2;
            minion.moveTo(boss.getX() + Math.cos(angle) * 2, boss.getY(), boss.getZ() + Math.sin(angle) * 2,
                    0, 0);
            // Spawn setup uses the difficulty at the minion's own spot, with the REINFORCEMENT
            // spawn type.
            minion.finalizeSpawn(level, level.getCurrentDifficultyAt(minion.blockPosition()),
                    MobSpawnType.REINFORCEMENT, null);
            if (target != null) {
                minion.setTarget(target);
            }
            level.addFreshEntity(minion);
            level.sendParticles(ParticleTypes.SOUL, minion.getX(), minion.getY() + 0.5, minion.getZ(),
                    10, 0.3, 0.3, 0.3, 0.02);
        }
    }

    private static void vexes(ServerLevel level, Mob boss, LivingEntity target, int count) {
        for (int i = 0; i < count; i++) {
            // A null vex is skipped the same way as a null minion.
            Vex vex = EntityType.VEX.create(level);
            if (vex == null) {
                continue;
            }
            // Vexes start 1.5 blocks above the boss, not in a ring.
            vex.moveTo(boss.getX(), boss.getY() + 1.5, boss.getZ(), 0, 0);
            vex.finalizeSpawn(level, level.getCurrentDifficultyAt(boss.blockPosition()),
                    MobSpawnType.MOB_SUMMONED, null);
            // Owned by the boss, with a limited life.
            vex.setOwner(boss);
            // 20 x (20 to 29) gives 400 to 580 ticks, 20 to 29 seconds of life.
            vex.setLimitedLife(20 * (20 + level.random.nextInt(10)));
            if (target != null) {
                vex.setTarget(target);
            }
            level.addFreshEntity(vex);
        }
    }
}
