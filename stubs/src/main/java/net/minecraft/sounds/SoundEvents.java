// Stand-in for Minecraft 1.21.1 (the vanilla sounds the mods name): only the members the mods call.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class SoundEvents {
    /**
     * Each holder here wraps its sound directly and belongs to no registry, while Minecraft's are
     * references held in the sound event registry under the same ids.
     */
    public static final Holder<SoundEvent> AMBIENT_CAVE = Holder.direct(new SoundEvent("ambient.cave"));
    public static final Holder<SoundEvent> CROSSBOW_LOADING_MIDDLE = Holder.direct(new SoundEvent("item.crossbow.loading_middle"));
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(new SoundEvent("entity.generic.explode"));
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = Holder.direct(new SoundEvent("block.note_block.bell"));
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = Holder.direct(new SoundEvent("block.note_block.hat"));
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = Holder.direct(new SoundEvent("block.note_block.pling"));
    public static final Holder<SoundEvent> SOUL_ESCAPE = Holder.direct(new SoundEvent("particle.soul_escape"));
    /**
     * These plain sounds are built here and registered nowhere, while Minecraft registers each one
     * in the sound event registry.
     */
    public static final SoundEvent AMETHYST_BLOCK_CHIME = new SoundEvent("block.amethyst_block.chime");
    public static final SoundEvent ANVIL_LAND = new SoundEvent("block.anvil.land");
    public static final SoundEvent ANVIL_PLACE = new SoundEvent("block.anvil.place");
    public static final SoundEvent ARROW_SHOOT = new SoundEvent("entity.arrow.shoot");
    public static final SoundEvent BEACON_ACTIVATE = new SoundEvent("block.beacon.activate");
    public static final SoundEvent BEACON_POWER_SELECT = new SoundEvent("block.beacon.power_select");
    public static final SoundEvent BELL_BLOCK = new SoundEvent("block.bell.use");
    public static final SoundEvent BLAZE_AMBIENT = new SoundEvent("entity.blaze.ambient");
    public static final SoundEvent BONE_BLOCK_PLACE = new SoundEvent("block.bone_block.place");
    public static final SoundEvent BOOK_PAGE_TURN = new SoundEvent("item.book.page_turn");
    public static final SoundEvent ENDERMAN_TELEPORT = new SoundEvent("entity.enderman.teleport");
    public static final SoundEvent ENDER_DRAGON_GROWL = new SoundEvent("entity.ender_dragon.growl");
    public static final SoundEvent EVOKER_CAST_SPELL = new SoundEvent("entity.evoker.cast_spell");
    public static final SoundEvent EVOKER_PREPARE_ATTACK = new SoundEvent("entity.evoker.prepare_attack");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = new SoundEvent("entity.evoker.prepare_summon");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent("entity.experience_orb.pickup");
    public static final SoundEvent FIRECHARGE_USE = new SoundEvent("item.firecharge.use");
    public static final SoundEvent GRAVEL_BREAK = new SoundEvent("block.gravel.break");
    public static final SoundEvent GRAVEL_HIT = new SoundEvent("block.gravel.hit");
    public static final SoundEvent IRON_DOOR_CLOSE = new SoundEvent("block.iron_door.close");
    public static final SoundEvent LAVA_AMBIENT = new SoundEvent("block.lava.ambient");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = new SoundEvent("entity.lightning_bolt.impact");
    public static final SoundEvent LLAMA_SPIT = new SoundEvent("entity.llama.spit");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = new SoundEvent("entity.player.attack.sweep");
    public static final SoundEvent PLAYER_BIG_FALL = new SoundEvent("entity.player.big_fall");
    public static final SoundEvent PLAYER_BREATH = new SoundEvent("entity.player.breath");
    public static final SoundEvent PLAYER_HURT = new SoundEvent("entity.player.hurt");
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent("entity.player.levelup");
    public static final SoundEvent RAVAGER_ROAR = new SoundEvent("entity.ravager.roar");
    public static final SoundEvent SHIELD_BLOCK = new SoundEvent("item.shield.block");
    public static final SoundEvent SKELETON_AMBIENT = new SoundEvent("entity.skeleton.ambient");
    public static final SoundEvent SKELETON_HORSE_DEATH = new SoundEvent("entity.skeleton_horse.death");
    public static final SoundEvent SKELETON_SHOOT = new SoundEvent("entity.skeleton.shoot");
    public static final SoundEvent SPIDER_AMBIENT = new SoundEvent("entity.spider.ambient");
    public static final SoundEvent SPIDER_HURT = new SoundEvent("entity.spider.hurt");
    public static final SoundEvent SPIDER_STEP = new SoundEvent("entity.spider.step");
    public static final SoundEvent SPLASH_POTION_BREAK = new SoundEvent("entity.splash_potion.break");
    public static final SoundEvent TURTLE_EGG_CRACK = new SoundEvent("entity.turtle.egg_crack");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = new SoundEvent("ui.toast.challenge_complete");
    public static final SoundEvent WARDEN_SONIC_BOOM = new SoundEvent("entity.warden.sonic_boom");
    public static final SoundEvent WARDEN_SONIC_CHARGE = new SoundEvent("entity.warden.sonic_charge");
    public static final SoundEvent WITHER_HURT = new SoundEvent("entity.wither.hurt");
    public static final SoundEvent WITHER_SPAWN = new SoundEvent("entity.wither.spawn");
    public static final SoundEvent WOODEN_DOOR_OPEN = new SoundEvent("block.wooden_door.open");
}
