/*
 * Checks mini-bosses on a booted test host. It covers how summonNear places, equips and announces
 * a boss, and how a boss tag on a summoned mob starts a fight with a boss bar, an enrage phase and
 * vex spawns. It also covers bone cage blocks that revert on time and at restart, guard thorns,
 * death titles and loot, and the client render layers. Every test starts from a restarted server
 * with only alice logged in and the output cleared. Results are read back from Host.OUTPUT one
 * player at a time.
 */
package com.belrovio.coworld.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Console;
import standin.Host;

/** Mini-bosses of the coworld mod. */
class MiniBossesTest {
    /**
     * One host per test instance; freshServer restarts it rather than booting a new one.
     */
    private final Host host = Host.boot();
    private ServerLevel level;
    private ServerPlayer alice;

    @BeforeEach
    void freshServer() {
        // Bosses of an earlier test leave their level, so their fights end on the next tick.
        if (host.server() != null) List.copyOf(host.server().overworld().entityList).forEach(e -> {
            // The list is copied first so discarding entities does not change the list being
            // iterated.
            if (!(e instanceof ServerPlayer)) e.discard();
        });
        host.restart();
        // The level and alice are read again after the restart so they refer to the new server's
        // objects.
        level = host.server().overworld();
        alice = host.login("alice", true);
        // Clearing here keeps login output out of what got returns.
        Host.OUTPUT.clear();
    }

    private static List<String> got(String name) {
        // Keeps lines addressed to that player, drops sound lines and strips the prefix: "[alice]
        // (title) Skeleton King" becomes "(title) Skeleton King".
        String prefix = "[" + name + "] ";
        return Host.OUTPUT.stream().filter(l -> l.startsWith(prefix) && !l.contains("(sound)")).map(l -> l.substring(prefix.length())).toList();
    }

    /** The console's summon verb; returns the mob it added. */
    private Mob summon(String args) {
        Console.run(host, "summon " + args);
        // Relies on the summon verb appending its mob last to entityList; the cast fails if the
        // last entity is no Mob.
        return (Mob) level.entityList.get(level.entityList.size() - 1);
    }

    private <T extends Entity> List<T> all(Class<T> type) {
        return level.entityList.stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void summonNearOutfitsTheBossAndAnnouncesItToTheLevel() {
        host.login("bob", false);
        Mob king = MiniBosses.summonNear(alice, MiniBosses.Kind.SKELETON_KING);

        // Horizontal distance only, since the height is checked on its own; the 23-41 bounds give
        // a block of slack around the 24-40 range.
        double dist = Math.sqrt(Math.pow(king.getX() - alice.getX(), 2) + Math.pow(king.getZ() - alice.getZ(), 2));
        assertTrue(dist >= 23 && dist <= 41, "24-40 blocks away: " + dist);
        assertEquals(alice.getY(), king.getY());
        assertTrue(level.entityList.contains(king));
        assertEquals("SKELETON_KING", king.getPersistentData().getString(MiniBosses.TAG));
        assertEquals(120, king.getMaxHealth());
        assertEquals(120, king.getHealth());
        assertEquals(1.5, king.getAttributeValue(Attributes.SCALE), 1e-9);
        assertEquals(3, king.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        assertNotNull(king.getEffect(MobEffects.FIRE_RESISTANCE));
        assertTrue(king.getItemBySlot(EquipmentSlot.MAINHAND).is(Items.BOW));
        assertTrue(king.getItemBySlot(EquipmentSlot.CHEST).is(Items.CHAINMAIL_CHESTPLATE));
        assertEquals("Skeleton King", king.getCustomName().getString());
        // Bob gets the same three title lines, so the announcement reaches every player in the
        // level.
        for (String p : List.of("alice", "bob"))
            assertEquals(List.of("(title times) 10 50 15", "(title) Skeleton King", "(subtitle) summoned by alice"), got(p));

        // No dry spot within 20 blocks of height (alice floats at y 100): the air pocket beside her.
        alice.teleportTo(level, 0.5, 100, 0.5, 0, 0);
        // The stone gives a floor under (3, 100, 0), and the golem is placed at that block's
        // centre.
        level.setBlockAndUpdate(new BlockPos(3, 99, 0), Blocks.STONE.defaultBlockState());
        Mob cube = MiniBosses.summonNear(alice, MiniBosses.Kind.MAGMA_GOLEM);
        assertEquals(List.of(3.5, 100.0, 0.5), List.of(cube.getX(), cube.getY(), cube.getZ()));
        // The golem's size sets its base health before the boss offset: 160, not 25 more.
        assertEquals(160, cube.getMaxHealth());
    }

    @Test
    void aTaggedMobBecomesAFightThatEnragesUnderHalfHealth() {
        ServerPlayer bob = host.login("bob", false);
        // Bob is 100 blocks from the boss and gets no boss bar, while alice at the spawn spot
        // does.
        bob.teleportTo(level, 100, 64, 0, 0, 0);
        Mob boss = summon("zombie 3 64 0 coworld.boss=NECROMANCER");
        // A tag naming no kind starts no fight: alice sees exactly one boss bar.
        summon("zombie 0 64 3 coworld.boss=NO_SUCH_KIND");
        host.tick(10);
        assertEquals(List.of("(boss bar) Necromancer"), got("alice"));
        assertEquals(List.of(), got("bob"));

        host.attack(alice, boss);
        boss.setHealth(9);
        host.tick(1);
        // Index 0 is the boss bar line, so the enrage message is the next line alice receives.
        assertEquals("(action bar) Necromancer is enraged!", got("alice").get(1));
        assertEquals("Necromancer (enraged)", boss.getCustomName().getString());
        assertEquals(2, boss.getPersistentData().getInt(BossFight.PHASE_TAG));
        assertTrue(boss.isInvulnerable());
        // After the 41 ticks the boss is hittable again and three vexes exist.
        host.tick(41);
        assertFalse(boss.isInvulnerable());
        assertEquals(3, all(Entity.class).stream().filter(e -> e.getType() == EntityType.VEX).count());

        // Saved in its enrage wind-up, the boss comes back without the scheduled release.
        Mob reloaded = EntityType.ZOMBIE.create(level);
        reloaded.getPersistentData().putString(MiniBosses.TAG, "NECROMANCER");
        reloaded.getPersistentData().putInt(BossFight.PHASE_TAG, 2);
        reloaded.setInvulnerable(true);
        level.addFreshEntity(reloaded);
        // The phase-2 tag is read when the entity is added, and the invulnerable flag is cleared
        // straight away.
        assertFalse(reloaded.isInvulnerable());
    }

    @Test
    void temporaryBlocksRevertOnTimeAndAtServerStop() {
        Mob king = summon("skeleton 3 64 0 coworld.boss=SKELETON_KING");
        host.attack(alice, king);
        BlockPos wall = new BlockPos(2, 64, 0);
        for (int cage = 1; cage <= 2; cage++) {
            // Waits up to 8000 ticks for the cage, refilling alice's health each tick so the fight
            // keeps going.
            for (int t = 0; t < 8000 && !level.getBlockState(wall).is(Blocks.BONE_BLOCK); t++) {
                host.tick(1);
                alice.setHealth(20);
            }
            assertTrue(level.getBlockState(wall).is(Blocks.BONE_BLOCK), "the bone cage closes round alice");
            // The first cage must be gone within 80 ticks; the second is left standing to test the
            // revert at restart.
            if (cage == 1) {
                host.tick(80);
                assertTrue(level.getBlockState(wall).isAir());
            }
        }
        // Discarding the king first keeps it from building another cage after the restart.
        king.discard();
        host.restart();
        assertTrue(level.getBlockState(wall).isAir());
    }

    @Test
    void guardThornsHitCloseAttackersOnly() {
        // With a guard value far above the current game time, a close hit costs alice 3 health, 20
        // down to 17.
        Mob knight = summon("vindicator 3 64 0 coworld.boss=FALLEN_KNIGHT coworld.boss_guard=100000");
        host.attack(alice, knight);
        assertEquals(17, alice.getHealth());
        alice.teleportTo(level, 10, 64, 0, 0, 0);
        host.attack(alice, knight);
        assertEquals(17, alice.getHealth());
        alice.teleportTo(level, 0.5, 64, 0.5, 0, 0);
        // Setting the guard to the current game time stops the thorns even for a close hit.
        knight.getPersistentData().putLong("coworld.boss_guard", level.getGameTime());
        host.attack(alice, knight);
        assertEquals(17, alice.getHealth());
    }

    @Test
    void deathAnnouncesTheKillerAndDropsTheBossLoot() {
        Mob boss = summon("zombie 3 64 0 coworld.boss=NECROMANCER");
        boss.setHealth(1);
        host.attack(alice, boss);
        assertEquals(List.of("(title times) 10 60 20", "(title) Boss defeated!", "(subtitle) Necromancer was slain by alice"), got("alice"));
        // A boss kill yields 300 experience in total, spread over any number of orbs.
        assertEquals(300, all(ExperienceOrb.class).stream().mapToInt(ExperienceOrb::getValue).sum());
        List<ItemStack> loot = all(ItemEntity.class).stream().map(ItemEntity::getItem).toList();
        int diamonds = loot.stream().filter(s -> s.is(Items.DIAMOND)).mapToInt(ItemStack::getCount).sum();
        assertTrue(diamonds >= 4 && diamonds <= 8, "diamonds: " + diamonds);
        assertTrue(loot.stream().anyMatch(s -> s.is(Items.GOLDEN_APPLE) && s.getCount() == 2));
        assertTrue(loot.stream().anyMatch(s -> List.of(Items.DIAMOND_SWORD, Items.DIAMOND_CHESTPLATE, Items.BOW,
                Items.DIAMOND_PICKAXE, Items.TRIDENT).contains(s.getItem())));

        // A mob that is no boss drops no boss loot; a boss killed by no player is "someone"'s kill.
        Host.OUTPUT.clear();
        // A plain zombie adds no item entities and sends alice nothing.
        summon("zombie 3 64 0").hurt(level.damageSources().generic(), 100);
        assertEquals(loot.size(), all(ItemEntity.class).size());
        assertEquals(List.of(), got("alice"));
        summon("skeleton 3 64 0 coworld.boss=SKELETON_KING").hurt(level.damageSources().generic(), 100);
        // With no player behind the damage, the subtitle names "someone".
        assertEquals("(subtitle) Skeleton King was slain by someone", got("alice").get(2));
    }

    @Test
    void bossLayersDressOnlyNamedBosses() {
        Console.run(host, "client alice");
        summon("skeleton 3 64 0 coworld.boss=SKELETON_KING");
        summon("spider 3 64 0 coworld.boss=SPIDER_QUEEN");
        summon("zombie 3 64 0 coworld.boss=NECROMANCER coworld.boss_phase=2");
        summon("magma_cube 3 64 0 coworld.boss=MAGMA_GOLEM");
        summon("vindicator 3 64 0 coworld.boss=FALLEN_KNIGHT");
        summon("vindicator 3 64 0");
        Host.OUTPUT.clear();
        // Render prints one line per mob in summon order, so indexes 0 to 5 follow the six summons
        // above.
        Console.run(host, "render");
        String tex = "coworld:textures/entity/boss/";
        assertTrue(Host.OUTPUT.get(0).contains(tex + "crown_glow.png)=288") && Host.OUTPUT.get(0).contains("cape_royal"));
        assertTrue(Host.OUTPUT.get(1).contains(tex + "queen_glow.png)=336"));
        // Enraged: five skulls instead of three, and a doubled glow pass.
        assertTrue(Host.OUTPUT.get(2).contains(tex + "skull.png)=240, eyes(" + tex + "skull_glow.png)=480"));
        assertTrue(Host.OUTPUT.get(3).contains(tex + "magma_glow.png)=216"));
        assertTrue(Host.OUTPUT.get(4).contains(tex + "helm_glow.png)=144") && Host.OUTPUT.get(4).contains("cape_dark"));
        // The untagged vindicator gets no layers even though it is the same type as the knight.
        assertTrue(Host.OUTPUT.get(5).endsWith("no layers drawn"));
    }
}
