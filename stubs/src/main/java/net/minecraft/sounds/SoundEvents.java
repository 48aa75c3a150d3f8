// Stand-in for Minecraft 1.21.1 (the vanilla sounds the mods name): only the members the mods call.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class SoundEvents {
    public static final Holder<SoundEvent> AMBIENT_CAVE = Holder.direct(new SoundEvent());
    public static final Holder<SoundEvent> CROSSBOW_LOADING_MIDDLE = Holder.direct(new SoundEvent());
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(new SoundEvent());
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = Holder.direct(new SoundEvent());
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = Holder.direct(new SoundEvent());
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = Holder.direct(new SoundEvent());
    public static final Holder<SoundEvent> SOUL_ESCAPE = Holder.direct(new SoundEvent());
    public static final SoundEvent AMETHYST_BLOCK_CHIME = new SoundEvent();
    public static final SoundEvent ANVIL_LAND = new SoundEvent();
    public static final SoundEvent ANVIL_PLACE = new SoundEvent();
    public static final SoundEvent ARROW_SHOOT = new SoundEvent();
    public static final SoundEvent BEACON_ACTIVATE = new SoundEvent();
    public static final SoundEvent BEACON_POWER_SELECT = new SoundEvent();
    public static final SoundEvent BELL_BLOCK = new SoundEvent();
    public static final SoundEvent BLAZE_AMBIENT = new SoundEvent();
    public static final SoundEvent BONE_BLOCK_PLACE = new SoundEvent();
    public static final SoundEvent BOOK_PAGE_TURN = new SoundEvent();
    public static final SoundEvent ENDERMAN_TELEPORT = new SoundEvent();
    public static final SoundEvent ENDER_DRAGON_GROWL = new SoundEvent();
    public static final SoundEvent EVOKER_CAST_SPELL = new SoundEvent();
    public static final SoundEvent EVOKER_PREPARE_ATTACK = new SoundEvent();
    public static final SoundEvent EVOKER_PREPARE_SUMMON = new SoundEvent();
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent();
    public static final SoundEvent FIRECHARGE_USE = new SoundEvent();
    public static final SoundEvent GRAVEL_BREAK = new SoundEvent();
    public static final SoundEvent GRAVEL_HIT = new SoundEvent();
    public static final SoundEvent IRON_DOOR_CLOSE = new SoundEvent();
    public static final SoundEvent LAVA_AMBIENT = new SoundEvent();
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = new SoundEvent();
    public static final SoundEvent LLAMA_SPIT = new SoundEvent();
    public static final SoundEvent PLAYER_ATTACK_SWEEP = new SoundEvent();
    public static final SoundEvent PLAYER_BIG_FALL = new SoundEvent();
    public static final SoundEvent PLAYER_BREATH = new SoundEvent();
    public static final SoundEvent PLAYER_HURT = new SoundEvent();
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent();
    public static final SoundEvent RAVAGER_ROAR = new SoundEvent();
    public static final SoundEvent SHIELD_BLOCK = new SoundEvent();
    public static final SoundEvent SKELETON_AMBIENT = new SoundEvent();
    public static final SoundEvent SKELETON_HORSE_DEATH = new SoundEvent();
    public static final SoundEvent SKELETON_SHOOT = new SoundEvent();
    public static final SoundEvent SPIDER_AMBIENT = new SoundEvent();
    public static final SoundEvent SPIDER_HURT = new SoundEvent();
    public static final SoundEvent SPIDER_STEP = new SoundEvent();
    public static final SoundEvent SPLASH_POTION_BREAK = new SoundEvent();
    public static final SoundEvent TURTLE_EGG_CRACK = new SoundEvent();
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = new SoundEvent();
    public static final SoundEvent WARDEN_SONIC_BOOM = new SoundEvent();
    public static final SoundEvent WARDEN_SONIC_CHARGE = new SoundEvent();
    public static final SoundEvent WITHER_HURT = new SoundEvent();
    public static final SoundEvent WITHER_SPAWN = new SoundEvent();
    public static final SoundEvent WOODEN_DOOR_OPEN = new SoundEvent();
}
