/*
 * Turns ordinary mobs into mini-bosses and runs their lifecycle through NeoForge events.
 * summonNear picks a spawn spot, buffs and equips the mob through outfit, and writes the kind's
 * name into persistent data under TAG. onJoin registers any tagged mob in ACTIVE, keyed by UUID,
 * whenever it joins a server level. Each server tick, onTick updates the boss bar, hands the fight
 * to BossFight.tick and drops dead or removed bosses. onDeath and onDrops read the tag back
 * through kindOf to announce the kill and add loot, while onHurt reads a guard expiry time from
 * persistent data.
 */
package com.belrovio.coworld.content;

import com.belrovio.coworld.util.Chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Mini-boss bestiary: ordinary mobs grow into bosses with extra health,
 * size and gear, a boss bar for nearby players, and a big cut of the
 * loot — keyed by a tag on the entity.
 *
 * <p>The per-tick fight behaviour lives in {@link BossFight}.
 */
@EventBusSubscriber(modid = "coworld")
public final class MiniBosses {
    /**
     * Persistent-data key whose value is a Kind constant name; kindOf, onDeath and onDrops all
     * depend on it, so summonNear must write it before the mob joins the level.
     */
    public static final String TAG = "coworld.boss";

    /**
     * One modifier id is shared by every attribute; because outfit uses
     * addOrReplacePermanentModifier, outfitting the same mob twice replaces the bonuses instead of
     * stacking them.
     */
    private static final ResourceLocation MODIFIER = ResourceLocation.fromNamespaceAndPath("coworld", "mini_boss");
    /**
     * Radius in blocks for seeing the boss bar; updateViewers compares squared distances, so the
     * real threshold is 64 * 64 = 4096.
     */
    private static final double BAR_RANGE = 64;

    /**
     * health is the absolute target maximum health, not a bonus, and scale is a size multiplier;
     * for example SPIDER_QUEEN at 2.0 becomes a +1.0 ADD_MULTIPLIED_BASE modifier, doubling its
     * base size.
     */
    public enum Kind {
        SKELETON_KING(EntityType.SKELETON, 120, 1.5, BossEvent.BossBarColor.WHITE),
        SPIDER_QUEEN(EntityType.SPIDER, 140, 2.0, BossEvent.BossBarColor.PURPLE),
        NECROMANCER(EntityType.ZOMBIE, 150, 1.3, BossEvent.BossBarColor.GREEN),
        MAGMA_GOLEM(EntityType.MAGMA_CUBE, 160, 1.0, BossEvent.BossBarColor.RED),
        FALLEN_KNIGHT(EntityType.VINDICATOR, 130, 1.4, BossEvent.BossBarColor.YELLOW);

        final EntityType<? extends Mob> type;
        final float health;
        final double scale;
        final BossEvent.BossBarColor color;

        Kind(EntityType<? extends Mob> type, float health, double scale, BossEvent.BossBarColor color) {
            this.type = type;
            this.health = health;
            this.scale = scale;
            this.color = color;
        }

        public Component displayName() {
            // Yields translation keys such as coworld.boss.skeleton_king.
            return Component.translatable("coworld.boss." + name().toLowerCase());
        }
    }

    /**
     * Live fights by mob UUID, filled only by onJoin and emptied only by onTick once a mob is dead
     * or removed.
     */
    private static final Map<UUID, BossFight.Fight> ACTIVE = new HashMap<>();

    private MiniBosses() {}

    public static Optional<Kind> kindOf(Entity entity) {
        // A missing key reads as an empty string, which maps to no kind; an unknown name makes
        // valueOf throw, which is also treated as no kind.
        String name = entity.getPersistentData().getString(TAG);
        try {
            return name.isEmpty() ? Optional.empty() : Optional.of(Kind.valueOf(name));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    /** Summons the boss on dry ground 24-40 blocks from the player, or in an air pocket close by. */
    public static Mob summonNear(ServerPlayer player, Kind kind) {
        ServerLevel level = (ServerLevel) player.level();
        Vec3 spot = null;
        // Up to 16 random tries on a ring 24 to 40 blocks out; for example angle 0 and dist 30
        // gives x = floor(playerX + 30) and z = floor(playerZ).
        for (int i = 0; i < 16 && spot == null; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            double dist = 24 + level.random.nextDouble() * 16;
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
            // Only columns in loaded chunks (x >> 4 is the chunk coordinate) and inside the world
            // border are tried.
            if (!level.hasChunk(x >> 4, z >> 4) || !level.getWorldBorder().isWithinBounds(x, z)) continue;
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos ground = new BlockPos(x, y - 1, z);
            // The heightmap gives the first free y, so ground is the top block; it must hold no
            // fluid, and the spot must be within 20 blocks vertically of the player, centred by
            // the +0.5 offsets.
            if (level.getFluidState(ground).isEmpty() && Math.abs(y - player.getY()) < 20) spot = new Vec3(x + 0.5, y, z + 0.5);
        }
        if (spot == null) {
            // last resort: a dry air pocket near the player, never underwater
            spot = player.position();
            // Scans offsets -6, -3, 0, 3, 6 on both axes, skipping the player's own column, for a
            // solid floor with two air blocks above; break leaves only the inner loop, so the
            // outer condition stops once spot is replaced, and if nothing fits the boss spawns on
            // the player.
            for (int dx = -6; dx <= 6 && spot == player.position(); dx += 3)
                for (int dz = -6; dz <= 6; dz += 3) {
                    BlockPos feet = BlockPos.containing(player.getX() + dx, player.getY(), player.getZ() + dz);
                    if ((dx != 0 || dz != 0) && level.getBlockState(feet.below()).isSolid() && level.getBlockState(feet).isAir() && level.getBlockState(feet.above()).isAir()) {
                        spot = feet.getBottomCenter();
                        break;
                    }
                }
        }
        Mob mob = kind.type.create(level);
        // Callers must handle a null result when the entity type cannot be created.
        if (mob == null) return null;
        mob.moveTo(spot.x, spot.y, spot.z, level.random.nextFloat() * 360, 0);
        // finalizeSpawn runs before outfit so that outfit's gear and attributes override whatever
        // default equipment the spawn step gives.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.EVENT, null);
        outfit(mob, kind);
        // Must precede addFreshEntityWithPassengers, because onJoin only registers the fight if
        // the tag is already present.
        mob.getPersistentData().putString(TAG, kind.name());
        level.addFreshEntityWithPassengers(mob);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, spot.x, spot.y + 1, spot.z, 1, 0, 0, 0, 0);
        level.playSound(null, mob.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 3, 1.4f);
        Chat.forWorld(level, p -> Chat.title(p,
                kind.displayName().copy().withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                Component.translatable("coworld.boss.appeared", player.getDisplayName()).withStyle(ChatFormatting.GRAY), 10, 50, 15));
        return mob;
    }

    private static void outfit(Mob mob, Kind kind) {
        // setSize sets the base health, so it comes before the health offset; it is called with
        // true, so current health is reset; setHealth below still refills to the final maximum.
        if (kind == Kind.MAGMA_GOLEM && mob instanceof MagmaCube cube) cube.setSize(5, true);
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        // The amount is target minus base, so the final maximum equals kind.health; for example a
        // zombie with base 20 gets +130 for 150, and a size-5 magma cube with base 25 gets +135
        // for 160.
        if (health != null) health.addOrReplacePermanentModifier(new AttributeModifier(MODIFIER, kind.health - health.getBaseValue(), AttributeModifier.Operation.ADD_VALUE));
        AttributeInstance scale = mob.getAttribute(Attributes.SCALE);
        // A scale of 1.5 becomes +0.5 times base; MAGMA_GOLEM's 1.0 is skipped, since its size
        // comes from setSize instead.
        if (scale != null && kind.scale != 1) scale.addOrReplacePermanentModifier(new AttributeModifier(MODIFIER, kind.scale - 1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        AttributeInstance damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        // +50% of base attack damage, plus a flat 0.7 knockback resistance below.
        if (damage != null) damage.addOrReplacePermanentModifier(new AttributeModifier(MODIFIER, 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        AttributeInstance knockback = mob.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (knockback != null) knockback.addOrReplacePermanentModifier(new AttributeModifier(MODIFIER, 0.7, AttributeModifier.Operation.ADD_VALUE));
        switch (kind) {
            case SKELETON_KING -> {
                mob.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.CHAINMAIL_CHESTPLATE));
                // Bow enchanted as if at enchanting level 25.
                mob.setItemSlot(EquipmentSlot.MAINHAND, EnchantmentHelper.enchantItem(mob.getRandom(), new ItemStack(Items.BOW), 25, mob.level().registryAccess(), Optional.empty()));
            }
            case NECROMANCER -> {
                ItemStack robe = new ItemStack(Items.LEATHER_CHESTPLATE);
                robe.set(DataComponents.DYED_COLOR, new DyedItemColor(0x3B1F4A, false));
                ItemStack hood = new ItemStack(Items.LEATHER_HELMET);
                hood.set(DataComponents.DYED_COLOR, new DyedItemColor(0x2A1636, false));
                mob.setItemSlot(EquipmentSlot.CHEST, robe);
                mob.setItemSlot(EquipmentSlot.HEAD, hood);
                mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BLAZE_ROD));
            }
            case FALLEN_KNIGHT -> {
                mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.NETHERITE_AXE));
                mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.NETHERITE_HELMET));
            }
            default -> {}
        }
        // equipment never drops; the loot comes from onDrops
        for (EquipmentSlot slot : EquipmentSlot.values()) mob.setDropChance(slot, 0);
        // Duration -1 makes the effect permanent, and the two false flags hide it as ambient and
        // hide its particles.
        mob.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, -1, 0, false, false));
        // Refills to the raised maximum, since the modifier raised only the cap and not current
        // health.
        mob.setHealth(mob.getMaxHealth());
        mob.setCustomName(kind.displayName().copy().withStyle(ChatFormatting.DARK_RED));
        // Keeps the boss from despawning when players walk away.
        mob.setPersistenceRequired();
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only server-side mobs are tracked; putIfAbsent keeps the existing fight if the same mob
        // joins again.
        if (!(event.getEntity() instanceof Mob mob) || event.getLevel().isClientSide()) return;
        kindOf(mob).ifPresent(kind -> ACTIVE.putIfAbsent(mob.getUUID(), new BossFight.Fight(mob, kind)));
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        // An explicit iterator lets dead bosses be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<BossFight.Fight> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            BossFight.Fight boss = it.next();
            if (!boss.mob.isAlive() || boss.mob.isRemoved()) {
                boss.bar.removeAllPlayers();
                it.remove();
                continue;
            }
            // Progress is a fraction; for example 75 of 150 health shows a half-full bar.
            boss.bar.setProgress(boss.mob.getHealth() / boss.mob.getMaxHealth());
            // Viewers are refreshed every 10th server tick rather than every tick.
            if (event.getServer().getTickCount() % 10 == 0) updateViewers(boss);
            BossFight.tick(boss);
        }
        // Runs every tick, even when no boss is active, so temporary terrain keeps reverting after
        // a fight ends.
        BossFight.tickTemporaryBlocks(event.getServer().getTickCount());
    }

    /** Restore any still-reverting terrain when the server stops. */
    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        BossFight.clearTemporaryBlocks();
    }

    /**
     * Guard posture: while the guard timer is running, players attacking
     * the boss from close by take thorns damage back.
     */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        LivingEntity boss = event.getEntity();
        if (!(boss.level() instanceof ServerLevel level)) return;
        // The key holds the game time at which the guard ends; a missing key reads as 0, which is
        // never in the future, so entities without it return here.
        if (boss.getPersistentData().getLong("coworld.boss_guard") <= level.getGameTime()) return;
        // Only player attackers within 5 blocks (25 squared) take 3 thorns damage; the hit on the
        // boss itself is not cancelled.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker && attacker.distanceToSqr(boss) < 25) {
            attacker.hurt(level.damageSources().thorns(boss), 3);
            level.playSound(null, boss.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 1.5f, 0.7f);
        }
    }

    /**
     * Builds the in-range list, removes bar viewers no longer in it (iterating a copy so the bar's
     * set can change), then adds every in-range player.
     */
    private static void updateViewers(BossFight.Fight boss) {
        List<ServerPlayer> inRange = new ArrayList<>();
        for (ServerPlayer player : ((ServerLevel) boss.mob.level()).players())
            if (player.distanceToSqr(boss.mob) < BAR_RANGE * BAR_RANGE) inRange.add(player);
        for (ServerPlayer viewer : List.copyOf(boss.bar.getPlayers()))
            if (!inRange.contains(viewer)) boss.bar.removePlayer(viewer);
        inRange.forEach(boss.bar::addPlayer);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)) return;
        kindOf(mob).ifPresent(kind -> {
            Entity source = event.getSource().getEntity();
            // Kills by non-players, or with no source entity, are credited with a generic name.
            Component killer = source instanceof ServerPlayer player ? player.getDisplayName() : Component.translatable("coworld.boss.someone");
            Chat.forWorld(level, p -> Chat.title(p,
                    Component.translatable("coworld.boss.defeated").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    Component.translatable("coworld.boss.defeated_by", kind.displayName(), killer).withStyle(ChatFormatting.GRAY), 10, 60, 20));
            level.playSound(null, mob.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.HOSTILE, 2, 1);
            // 300 experience, split into orbs at the boss's position.
            ExperienceOrb.award(level, mob.position(), 300);
        });
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        // Only tagged mobs get loot; it is added to the normal drops, while equipment drops were
        // disabled in outfit.
        if (kindOf(entity).isEmpty() || !(entity.level() instanceof ServerLevel level)) return;
        List<ItemStack> loot = new ArrayList<>();
        // nextInt(5) gives 0 to 4, so the stack holds 4 to 8 diamonds.
        loot.add(new ItemStack(Items.DIAMOND, 4 + level.random.nextInt(5)));
        loot.add(new ItemStack(Items.GOLDEN_APPLE, 2));
        ItemStack[] gear = {new ItemStack(Items.DIAMOND_SWORD), new ItemStack(Items.DIAMOND_CHESTPLATE), new ItemStack(Items.BOW), new ItemStack(Items.DIAMOND_PICKAXE), new ItemStack(Items.TRIDENT)};
        // One of five gear items, chosen uniformly, then enchanted as if at enchanting level 30.
        ItemStack picked = gear[level.random.nextInt(gear.length)];
        loot.add(EnchantmentHelper.enchantItem(level.random, picked, 30, level.registryAccess(), Optional.empty()));
        // nextInt(4) == 0 gives a 1-in-4 chance.
        if (level.random.nextInt(4) == 0) loot.add(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
        // Each stack spawns half a block above the boss's feet.
        for (ItemStack stack : loot) event.getDrops().add(new ItemEntity(level, entity.getX(), entity.getY() + 0.5, entity.getZ(), stack));
    }
}
