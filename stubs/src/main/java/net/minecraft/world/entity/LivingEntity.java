// Stand-in for Minecraft 1.21.1 (an entity with health, effects, attributes and equipment): only the members the mods call.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private InteractionHand useHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        addAttribute(Attributes.MAX_HEALTH, type.maxHealth > 0 ? type.maxHealth : 20);
        addAttribute(Attributes.MOVEMENT_SPEED, type.movementSpeed);
        addAttribute(Attributes.KNOCKBACK_RESISTANCE, 0);
        addAttribute(Attributes.SCALE, 1);
        if (type.attackDamage > 0) addAttribute(Attributes.ATTACK_DAMAGE, type.attackDamage);
        health = getMaxHealth();
    }

    private void addAttribute(Holder<Attribute> attribute, double base) {
        attributes.put(attribute, new AttributeInstance(attribute, base));
    }

    @Override
    protected float scale() { return (float) getAttributeValue(Attributes.SCALE); }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }

    /**
     * A missing attribute gives its default here; Minecraft throws instead.
     */
    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? attribute.value().getDefaultValue() : instance.getValue();
    }

    // ── health ──
    public float getHealth() { return health; }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
        if (this.health > 0) dead = false;
    }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public void heal(float amount) { if (health > 0) setHealth(health + amount); }

    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0; }

    public DamageSources damageSources() { return level().damageSources(); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike Minecraft, no armor, absorption or hurt cooldown reduces or blocks the amount.
        if (isInvulnerable() || isDeadOrDying()) return false;
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount)).isCanceled()) return false;
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (dead || isRemoved()) return;
        dead = true;
        // Canceling this event does not stop the death here, as it does in NeoForge.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        Collection<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : dropsOnDeath())
            drops.add(new ItemEntity(level(), getX(), getY(), getZ(), stack));
        // Drops spawn even if this event is canceled, unlike NeoForge; recently-hit here means any
        // causing entity, where Minecraft needs a recent player hit.
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, source.getEntity() != null));
        for (ItemEntity drop : drops) level().addFreshEntity(drop);
        onDeathDone();
    }

    /** The stacks that leave the body on death (equipment of mobs, inventory of players). */
    protected List<ItemStack> dropsOnDeath() { return List.of(); }

    /** A dead mob leaves the level; a dead player waits for respawn. */
    protected void onDeathDone() { remove(RemovalReason.KILLED); }

    // ── effects ──
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        // The new instance replaces the old one whole; Minecraft merges it into the old one.
        if (old != null && !old.replacedBy(effect)) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }

    /** Internal (host): kept over a logout and printed by the console's state. */
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }

    @Override
    protected boolean fireImmune() { return effects.containsKey(MobEffects.FIRE_RESISTANCE); }

    /** Invisibility comes from the effect, as Minecraft sets the flag from it. */
    public boolean isInvisible() { return effects.containsKey(MobEffects.INVISIBILITY); }

    @Override
    public void tick() {
        super.tick();
        effects.values().removeIf(e -> !e.tick());
        // Using stops when the hand no longer holds the item (e.g. another slot was picked).
        if (!useItem.isEmpty() && getItemInHand(useHand).getItem() != useItem.getItem()) stopUsingItem();
        if (!useItem.isEmpty()) {
            useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
            // Running out only stops use; Minecraft would finish it, calling the item's
            // finishUsingItem.
            if (--useItemRemaining <= 0) stopUsingItem();
        }
    }

    // ── equipment and hands ──
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    /** No arm is drawn here. */
    public void swing(InteractionHand hand) {}

    // ── using items ──
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || !useItem.isEmpty()) return;
        useItem = stack;
        useHand = hand;
        useItemRemaining = stack.getUseDuration(this);
    }

    /** The player lets go of the use key: the item's releaseUsing runs, then use stops. */
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public boolean hasLineOfSight(Entity other) {
        // No same-level check or 128-block limit applies, unlike Minecraft.
        return level().clip(new ClipContext(getEyePosition(), other.getEyePosition(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }
}
