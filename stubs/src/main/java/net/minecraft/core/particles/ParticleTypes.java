// Stand-in for Minecraft 1.21.1 (the vanilla particles the mods name): only the members the mods call.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>();
    public static final SimpleParticleType ANGRY_VILLAGER = new SimpleParticleType();
    public static final SimpleParticleType ASH = new SimpleParticleType();
    public static final SimpleParticleType CAMPFIRE_SIGNAL_SMOKE = new SimpleParticleType();
    public static final SimpleParticleType CLOUD = new SimpleParticleType();
    public static final SimpleParticleType CRIT = new SimpleParticleType();
    public static final SimpleParticleType ENCHANT = new SimpleParticleType();
    public static final SimpleParticleType ENCHANTED_HIT = new SimpleParticleType();
    public static final SimpleParticleType END_ROD = new SimpleParticleType();
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType();
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType();
    public static final SimpleParticleType FLAME = new SimpleParticleType();
    public static final SimpleParticleType GLOW = new SimpleParticleType();
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType();
    public static final SimpleParticleType ITEM_SLIME = new SimpleParticleType();
    public static final SimpleParticleType LAVA = new SimpleParticleType();
    public static final SimpleParticleType PORTAL = new SimpleParticleType();
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType();
    public static final SimpleParticleType SCULK_SOUL = new SimpleParticleType();
    public static final SimpleParticleType SMOKE = new SimpleParticleType();
    public static final SimpleParticleType SOUL = new SimpleParticleType();
    public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType();
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = new SimpleParticleType();
    public static final SimpleParticleType SWEEP_ATTACK = new SimpleParticleType();
    public static final SimpleParticleType WHITE_ASH = new SimpleParticleType();
}
