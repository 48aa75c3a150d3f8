// Stand-in for Minecraft 1.21.1 (the base of every entity): only the members the mods call.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private Vec3 position;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    protected UUID uuid = UUID.randomUUID();
    private final CompoundTag persistentData = new CompoundTag();
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean invulnerable, shiftKeyDown;
    private RemovalReason removalReason;
    private int remainingFireTicks;
    public int tickCount;
    public boolean hurtMarked;
    protected final RandomSource random = RandomSource.create();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    /** Internal: Level.addFreshEntity and teleports across levels set the level. */
    public void setLevel(Level level) { this.level = level; }

    public RandomSource getRandom() { return random; }

    public UUID getUUID() { return uuid; }

    /** Burning hurts once a second, as in Minecraft. */
    public void tick() {
        tickCount++;
        // Fire here only counts down one tick at a time, even for fire-immune entities, which
        // Minecraft burns down four ticks per tick; Minecraft also puts the fire out in water or
        // rain, which is not checked here.
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && !fireImmune()) hurt(level.damageSources().onFire(), 1.0F);
            remainingFireTicks--;
        }
    }

    protected boolean fireImmune() { return false; }

    // ── position and rotation ──
    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    /** The same Vec3 until the entity moves, as in Minecraft (callers may compare it by identity). */
    public Vec3 position() {
        if (position == null || position.x != x || position.y != y || position.z != z) position = new Vec3(x, y, z);
        return position;
    }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    /**
     * The pitch is clamped to -90..90 on every set here, while Minecraft's setXRot stores the
     * value as given and clamps only in moveTo.
     */
    public void setXRot(float xRot) { this.xRot = Mth.clamp(xRot, -90f, 90f); }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** The block looked at within the distance: a ray from the eyes along the look direction. */
    public HitResult pick(double distance, float partialTicks, boolean hitFluids) {
        Vec3 from = getEyePosition(), look = getLookAngle();
        Vec3 to = new Vec3(from.x + look.x * distance, from.y + look.y * distance, from.z + look.z * distance);
        return level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public void push(double dx, double dy, double dz) {
        setDeltaMovement(deltaMovement.x + dx, deltaMovement.y + dy, deltaMovement.z + dz);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }

    // ── size ──
    protected float scale() { return 1f; }

    public float getBbWidth() { return type.width() * scale(); }

    public float getBbHeight() { return type.height() * scale(); }

    /**
     * Eyes always sit at 0.85 of the box height here, so a player of height 1.8 gets 1.53, while
     * Minecraft gives each type its own eye height, 1.62 for a standing player.
     */
    public Vec3 getEyePosition() { return new Vec3(x, y + getBbHeight() * 0.85, z); }

    /** No movement between ticks is drawn here, so every partial tick gives the same eyes. */
    public Vec3 getEyePosition(float partialTicks) { return getEyePosition(); }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    // ── data, tags and names ──
    public CompoundTag getPersistentData() { return persistentData; }

    public Set<String> getTags() { return tags; }

    /**
     * No cap on the number of tags here, while Minecraft refuses a new tag once an entity holds
     * 1024.
     */
    public boolean addTag(String tag) { return tags.add(tag); }

    public void setCustomName(Component name) { this.customName = name; }

    public Component getCustomName() { return customName; }

    /**
     * The flag is dropped here, while Minecraft stores it in the entity's synced data.
     */
    public void setCustomNameVisible(boolean visible) {}

    public Component getName() {
        return customName != null ? customName : Component.translatable(type.getDescriptionId());
    }

    public Component getDisplayName() { return getName(); }

    // ── flags ──
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean isInvulnerable() { return invulnerable; }

    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public boolean isSpectator() { return false; }

    public boolean isOnFire() { return remainingFireTicks > 0; }

    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }

    public void clearFire() { remainingFireTicks = 0; }

    /** Nothing is heard here; the sound is posted as PlayLevelSoundEvent.AtEntity, then printed for each listener. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Only players or neutral are chosen here, while Minecraft asks the entity's
        // getSoundSource, which gives hostile for monsters.
        SoundSource source = this instanceof Player ? SoundSource.PLAYERS : SoundSource.NEUTRAL;
        var event = NeoForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtEntity(this, Holder.direct(sound), source, volume, pitch));
        level.heard(null, x, y, z, sound, volume, event.getSound() == null);
    }

    // ── life ──
    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level != null) level.entityList.remove(this);
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public boolean hurt(DamageSource source, float amount) { return false; }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Reads the position and the type's own fields from a saved entity (as EntityType.loadEntityRecursive gives). */
    public void load(CompoundTag tag) {
        // Only Pos and the type's own fields are read here, while Minecraft's load also restores
        // motion, rotation, UUID, tags, custom name and fire from the tag.
        if (tag.contains("Pos")) {
            ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
            setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        }
        readAdditionalSaveData(tag);
    }

    protected void readAdditionalSaveData(CompoundTag tag) {}

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK }
}
