// Stand-in for Minecraft 1.21.1 (the vanilla particles the mods name): only the members the mods call.
package net.minecraft.core.particles;

/**
 * Each particle kind here is a plain object holding only its id string, and none is registered; in
 * the game each kind is an entry in the particle type registry and carries codecs for sending it
 * to clients.
 */
public class ParticleTypes {
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("block");
    public static final SimpleParticleType ANGRY_VILLAGER = new SimpleParticleType("angry_villager");
    public static final SimpleParticleType ASH = new SimpleParticleType("ash");
    public static final SimpleParticleType CAMPFIRE_SIGNAL_SMOKE = new SimpleParticleType("campfire_signal_smoke");
    public static final SimpleParticleType CLOUD = new SimpleParticleType("cloud");
    public static final SimpleParticleType CRIT = new SimpleParticleType("crit");
    public static final SimpleParticleType ENCHANT = new SimpleParticleType("enchant");
    public static final SimpleParticleType ENCHANTED_HIT = new SimpleParticleType("enchanted_hit");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType("explosion");
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType("explosion_emitter");
    public static final SimpleParticleType FLAME = new SimpleParticleType("flame");
    public static final SimpleParticleType GLOW = new SimpleParticleType("glow");
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType("happy_villager");
    public static final SimpleParticleType ITEM_SLIME = new SimpleParticleType("item_slime");
    public static final SimpleParticleType LAVA = new SimpleParticleType("lava");
    public static final SimpleParticleType PORTAL = new SimpleParticleType("portal");
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType("reverse_portal");
    public static final SimpleParticleType SCULK_SOUL = new SimpleParticleType("sculk_soul");
    public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");
    public static final SimpleParticleType SOUL = new SimpleParticleType("soul");
    public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType("soul_fire_flame");
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = new SimpleParticleType("spore_blossom_air");
    public static final SimpleParticleType SWEEP_ATTACK = new SimpleParticleType("sweep_attack");
    public static final SimpleParticleType WHITE_ASH = new SimpleParticleType("white_ash");
}
