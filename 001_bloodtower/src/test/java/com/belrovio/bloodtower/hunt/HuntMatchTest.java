/*
 * Plays whole hunt matches by ticking the server, covering the classic, relay, contagion and
 * beacons variants, bought and debug-given gadgets, logouts and reconnects, and sandbox use
 * outside a match. It reuses HuntLobbyTest's boot and its static server and players. start()
 * builds a three-player match in which alice is drawn as the seeker, and toHunt() ticks through
 * SHOP and HIDING and puts the players on fixed spots. Tests then drive attacks, item uses by
 * hotbar slot and logouts, and check roles, phases, points and the state each player gets back
 * when the match ends.
 */
package com.belrovio.bloodtower.hunt;

import static com.belrovio.bloodtower.TestServer.said;
import static com.belrovio.bloodtower.hunt.HuntLobbyTest.alice;
import static com.belrovio.bloodtower.hunt.HuntLobbyTest.bob;
import static com.belrovio.bloodtower.hunt.HuntLobbyTest.carol;
import static com.belrovio.bloodtower.hunt.HuntLobbyTest.host;
import static com.belrovio.bloodtower.hunt.HuntLobbyTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.economy.PlayerEconomy;
import com.belrovio.bloodtower.hunt.HuntPlayer.Role;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A hunt match over server ticks, its variants and gadgets, and the sandbox outside a match. */
class HuntMatchTest {
    /**
     * The shared fields are static, so a throwaway HuntLobbyTest instance is enough to boot the
     * server and fill the fields this class imports.
     */
    @BeforeEach
    void boot() {
        new HuntLobbyTest().boot();
    }

    PlayerEconomy economy() {
        return PlayerEconomy.get(host.server());
    }

    /**
     * Keeps y at 64 and the player's current rotation, so only x and z change.
     */
    static void tp(ServerPlayer p, double x, double z) {
        p.teleportTo((ServerLevel) p.level(), x, 64, z, p.getYRot(), p.getXRot());
    }

    /** Three players in the lobby, alice drawn as the seeker (bob and carol have sought before); opens the SHOP. */
    HuntGame start(String variant) {
        run(alice, "/traque create");
        run(bob, "/traque join");
        run(carol, "/traque join");
        if (variant != null) run(alice, "/traque variant " + variant);
        // bob and carol each get a past seeker turn, so the weighted draw lands on alice, who has
        // none.
        economy().notedAsSeeker(bob.getUUID());
        economy().notedAsSeeker(carol.getUUID());
        // The settings must be in place before start: SHOP then lasts 1 s and HIDING 5 s.
        run(alice, "/traque settings shopSeconds 1", "/traque settings hidingSeconds 5", "/traque start");
        HuntGame game = HuntManager.current();
        assertEquals(HuntPhase.SHOP, game.phase());
        return game;
    }

    /** Runs SHOP (1 s) and HIDING (5 s) out, then puts the online players on fixed spots. */
    void toHunt(HuntGame game) {
        // 1 s of SHOP plus 5 s of HIDING at 20 ticks a second is 120 ticks.
        host.tick(120);
        assertEquals(HuntPhase.HUNT, game.phase());
        var list = host.server().getPlayerList();
        // Each lookup is checked for null because some tests log players out before reaching the
        // HUNT phase; bob ends up 10 blocks east of alice and carol 20 west.
        if (list.getPlayerByName("alice") != null) tp(list.getPlayerByName("alice"), 0, 0);
        if (list.getPlayerByName("bob") != null) tp(list.getPlayerByName("bob"), 10, 0);
        if (list.getPlayerByName("carol") != null) tp(list.getPlayerByName("carol"), -20, 0);
    }

    /**
     * Gadgets sit in hotbar slots in the order they were bought or given, so selecting a slot and
     * using the held item triggers that gadget.
     */
    void use(ServerPlayer p, int slot) {
        p.getInventory().selected = slot;
        host.useItem(p);
    }

    @Test
    void classicMatchPaysTheEconomyAndGivesEverythingBack() {
        // The diamond in bob's slot 0 and his spot at 70, 70 are checked again after the match to
        // show both are given back.
        bob.getInventory().add(new ItemStack(Items.DIAMOND));
        tp(bob, 70, 70);
        HuntGame game = start(null);
        // After 20 ticks the 1 s SHOP is over and hiders are made invulnerable, switched to
        // adventure mode and emptied, while the seeker holds the knife.
        host.tick(20);
        assertEquals(HuntPhase.HIDING, game.phase());
        assertTrue(bob.isInvulnerable());
        assertEquals(GameType.ADVENTURE, bob.gameMode.getGameModeForPlayer());
        assertTrue(bob.getInventory().getItem(0).isEmpty());
        assertTrue(HuntItems.isKnife(alice.getInventory().getItem(0)));
        // The seeker is moved away during HIDING; one tick later she is back within 3 blocks of
        // the anchor (a squared distance of 9).
        tp(alice, 30, 30);
        host.tick(1);
        assertTrue(alice.position().distanceToSqr(game.arena().seekerAnchor()) <= 9, "the seeker is held at the anchor");
        assertNotNull(alice.getEffect(MobEffects.BLINDNESS));
        // 20 + 1 + 99 = 120 ticks end HIDING; the hunt starts with 6000 ticks, i.e. 300 s.
        host.tick(99);
        assertEquals(HuntPhase.HUNT, game.phase());
        assertEquals(6000, game.ticksLeft());
        assertNull(alice.getEffect(MobEffects.BLINDNESS));
        host.attack(alice, bob);
        assertTrue(said("[carol] bob was caught by alice."));
        assertEquals(GameType.SPECTATOR, bob.gameMode.getGameModeForPlayer());
        // An attack straight after a catch does nothing; after 30 ticks the same attack catches
        // carol.
        host.attack(alice, carol);
        assertEquals(HuntPhase.HUNT, game.phase(), "the knife is on cooldown");
        host.tick(30);
        host.attack(alice, carol);
        assertTrue(said("[bob] The seekers win!"));
        assertEquals(HuntPhase.END, game.phase());
        // 5 to take part, 12 a catch, 20 for the win and 1 per 200 ticks left (5970).
        assertEquals(5 + 24 + 20 + 29, economy().points(alice.getUUID()));
        // bob was caught and gets only the 5 for taking part.
        assertEquals(5, economy().points(bob.getUUID()));
        assertTrue(said("[alice] +78 points (total 78)."));
        // 200 ticks after the win the hunt is cleared, and bob's items, game mode, position and
        // vulnerability are restored.
        host.tick(200);
        assertNull(HuntManager.current());
        assertEquals(Items.DIAMOND, bob.getInventory().getItem(0).getItem());
        assertEquals(GameType.SURVIVAL, bob.gameMode.getGameModeForPlayer());
        assertEquals(new Vec3(70, 64, 70), bob.position(), "back where he stood before the match");
        assertFalse(bob.isInvulnerable());
        assertTrue(alice.getInventory().getItem(0).isEmpty());
        // The 78 points are still there after a restart.
        host.restart();
        assertEquals(78, economy().points(alice.getUUID()), "points are saved data");
    }

    @Test
    void leavingMidMatchGivesBackVulnerability() {
        bob.getInventory().add(new ItemStack(Items.DIAMOND));
        HuntGame game = start(null);
        host.tick(20);
        assertTrue(bob.isInvulnerable());
        // Leaving during HIDING restores bob's vulnerability, game mode and items at once, without
        // waiting for the match end.
        run(bob, "/traque leave");
        assertTrue(said("[alice] bob left the hunt."));
        assertNull(game.player(bob.getUUID()));
        assertFalse(bob.isInvulnerable());
        assertEquals(GameType.SURVIVAL, bob.gameMode.getGameModeForPlayer());
        assertEquals(Items.DIAMOND, bob.getInventory().getItem(0).getItem());
    }

    @Test
    void relayPassesTheKnifeAndEndsOnTime() {
        HuntGame game = start("relay");
        // 30 hunt seconds are 600 ticks, which the tick(600) below runs out.
        run(alice, "/traque settings huntSeconds 30");
        toHunt(game);
        // In relay a catch passes the seeker role and the knife to the player hit.
        host.attack(alice, bob);
        assertTrue(said("[carol] alice passes the knife to bob."));
        assertEquals(Role.SEEKER, game.player(bob.getUUID()).role);
        assertTrue(HuntItems.isKnife(bob.getInventory().getItem(0)));
        // bob cannot tag alice straight back, so she stays a hider.
        host.attack(bob, alice);
        assertEquals(Role.HIDER, game.player(alice.getUUID()).role, "no tag back while immune");
        host.attack(bob, carol);
        assertEquals(Role.SEEKER, game.player(carol.getUUID()).role);
        // The timer runs out with carol holding the knife, and she gets only the 5 for taking
        // part.
        host.tick(600);
        assertTrue(said("[alice] carol holds the knife at the end and loses."));
        assertEquals(5, economy().points(carol.getUUID()));
        assertEquals(5 + 3 + 15, economy().points(alice.getUUID()));
    }

    @Test
    void contagionTurnsTheCaughtAndALeavingLastSeekerIsReplaced() {
        HuntGame game = start("contagion");
        toHunt(game);
        // In contagion the caught hider turns into a second seeker.
        host.attack(alice, bob);
        assertTrue(said("[bob] You rise as a seeker!"));
        assertEquals(2, game.seekers().size());
        // A seeker who logs out becomes a spectator.
        host.logout("alice");
        assertEquals(Role.SPECTATOR, game.player(alice.getUUID()).role);
        // When bob, the last online seeker, also logs out, carol, the last hider, is made a
        // seeker.
        host.logout("bob");
        assertTrue(said("[carol] The seeker left; carol takes over."));
        assertEquals(Role.SEEKER, game.player(carol.getUUID()).role);
        // On the next tick no hider is left, so the seekers win.
        host.tick(1);
        assertTrue(said("[carol] The seekers win!"));
    }

    @Test
    void secondWindRevivesOnceAndCannibalFeedsOnKills() {
        HuntGame game = start(null);
        // The added 90 and 80 points pay for cannibal and second wind.
        economy().add(alice.getUUID(), 90);
        economy().add(bob.getUUID(), 80);
        run(alice, "/traque buy cannibal");
        run(bob, "/traque buy second_wind");
        toHunt(game);
        // Catching carol gives alice speed; bob, now the only hider, glows.
        host.attack(alice, carol);
        assertNotNull(alice.getEffect(MobEffects.MOVEMENT_SPEED));
        assertNotNull(bob.getEffect(MobEffects.GLOWING));
        // The 30 ticks let the knife cooldown pass before the next catch.
        host.tick(30);
        // Second wind puts bob down as a spectator, but the match keeps running until his revive.
        host.attack(alice, bob);
        assertTrue(said("[bob] Second wind: you will get back up."));
        assertEquals(Role.SPECTATOR, game.player(bob.getUUID()).role);
        assertEquals(HuntPhase.HUNT, game.phase(), "the last hider's revive is still to come");
        // 60 ticks later bob is back as a hider in adventure mode.
        host.tick(60);
        assertTrue(said("[carol] bob gets a second wind!"));
        assertEquals(Role.HIDER, game.player(bob.getUUID()).role);
        assertEquals(GameType.ADVENTURE, bob.gameMode.getGameModeForPlayer());
        // The second catch keeps him down and ends the match.
        host.attack(alice, bob);
        assertEquals(Role.SPECTATOR, game.player(bob.getUUID()).role);
        assertTrue(said("[carol] The seekers win!"), "a second wind works once");
        // Three catches, carol once and bob twice, leave 3 stacks.
        assertEquals(3, game.player(alice.getUUID()).cannibalStacks);
    }

    @Test
    void kryptoniteBringsDownASeekerInsideTheZone() {
        HuntGame game = start(null);
        // The 70 points pay for the kryptonite.
        economy().add(carol.getUUID(), 70);
        run(carol, "/traque buy kryptonite");
        toHunt(game);
        // Kryptonite is placed at carol's spot, x -20.
        use(carol, 1);
        assertTrue(said("[carol] (action bar) Kryptonite placed."));
        // alice stands at x 0, outside the zone, so hits do nothing.
        host.attack(carol, alice);
        assertTrue(said("[carol] (action bar) This seeker is not vulnerable."));
        // At x -16 alice is 4 blocks from the zone's spot; ten hits in the zone bring her down and
        // the hiders win.
        tp(alice, -16, 0);
        for (int i = 0; i < 10; i++) host.attack(carol, alice);
        assertTrue(said("[bob] carol brought down the seeker alice!"));
        assertTrue(said("[alice] The hiders win!"));
        assertEquals(5 + 25 + 15, economy().points(carol.getUUID()));
    }

    @Test
    void beaconsLitByHidersWinTheMatch() {
        HuntGame game = start("beacons");
        toHunt(game);
        // Four beacons appear when the hunt starts.
        assertTrue(said("[bob] 4 beacons have appeared."));
        // bob stands on each beacon's spot for 120 ticks.
        for (Vec3 pos : game.beacons().positions()) {
            bob.teleportTo((ServerLevel) bob.level(), pos.x, pos.y, pos.z, 0, 0);
            host.tick(120);
        }
        assertTrue(said("[alice] Beacon lit (4 / 4)."));
        assertTrue(said("[alice] The hiders win!"));
        HuntPlayer p = game.player(bob.getUUID());
        assertTrue(p.beaconsActivated >= 3, "two beacons may stand in reach of one spot");
        // The last beacon can end the match in the tick before that tick's survival count.
        int beyond = economy().points(bob.getUUID()) - (5 + p.beaconsActivated * 12 + 15);
        // Integer division by 200: 1399 survived ticks give 6 and 1398 also 6, while 1400 give 7
        // against 6 for 1399, so both are accepted.
        assertTrue(beyond == p.survivedTicks / 200 || beyond == (p.survivedTicks - 1) / 200, "survival points " + beyond);
    }

    @Test
    void aReconnectingPlayerIsPutBackInTheMatch() {
        alice.getInventory().add(new ItemStack(Items.DIAMOND));
        bob.getInventory().add(new ItemStack(Items.DIAMOND));
        HuntGame game = start(null);
        // Both log out during SHOP; bob is back before HUNT, and alice only after the hunt has
        // started.
        host.logout("alice");
        host.logout("bob");
        host.login("bob", false);
        toHunt(game);
        // alice is put back as the seeker: invulnerable, holding the knife and on the
        // bt_hunt_hidden scoreboard team.
        ServerPlayer back = host.login("alice", true);
        assertTrue(back.isInvulnerable());
        assertTrue(HuntItems.isKnife(back.getInventory().getItem(0)));
        assertTrue(host.server().getScoreboard().getPlayerTeam("bt_hunt_hidden").getPlayers().contains("alice"));
        assertEquals(Role.SEEKER, game.player(back.getUUID()).role);
        // Cancelling gives both players their own diamonds back, including bob, who had relogged
        // during the shop.
        run(back, "/traque cancel");
        assertEquals(Items.DIAMOND, back.getInventory().getItem(0).getItem(), "his own items are back at the end");
        assertEquals(Items.DIAMOND, host.player("bob").getInventory().getItem(0).getItem(), "so are bob's, back in the shop");
    }

    @Test
    void gadgetsWorkByRightClick() {
        // bob needs operator rights for the debug give commands.
        host.server().getPlayerList().op(bob.getUUID());
        HuntGame game = start(null);
        toHunt(game);
        tp(bob, 3, 0);
        // The six gadgets go to slots 1 to 6 in this order; slot 0 holds the knife.
        run(alice, "/traque debug give scanner", "/traque debug give candle", "/traque debug give cloak",
                "/traque debug give pistol", "/traque debug give portal", "/traque debug give shrink");
        // The scanner finds bob 3 blocks away and tells him, leaving 2 charges.
        use(alice, 1);
        assertTrue(said("[alice] (action bar) The scanner finds 1 hiders nearby."));
        assertTrue(said("[bob] A scanner detected you!"));
        assertEquals(2, game.player(alice.getUUID()).chargesOf(ShopItem.SCANNER));
        use(alice, 2);
        assertTrue(said("[alice] (action bar) Candle placed."));
        use(alice, 3);
        assertNotNull(alice.getEffect(MobEffects.INVISIBILITY));
        // A second cloak use is refused as used up.
        use(alice, 3);
        assertTrue(said("[alice] (action bar) This item is used up."));
        use(alice, 5);
        assertTrue(said("[alice] (action bar) First portal placed."));
        // Shrink sets the scale attribute to 0.5.
        use(alice, 6);
        assertEquals(0.5, alice.getAttribute(Attributes.SCALE).getBaseValue());
        // The boots go to slot 7; using a passive item only prints a message.
        run(alice, "/traque give boots");
        use(alice, 7);
        assertTrue(said("[alice] (action bar) This item works on its own."));
        // bob's six gadgets go to slots 1 to 6.
        run(bob, "/traque debug give sonar", "/traque debug give jammer", "/traque debug give tazer",
                "/traque debug give decoy", "/traque debug give kryptonite", "/traque debug give switcher");
        use(bob, 1);
        assertTrue(said("[bob] (action bar) Sonar: alice is 3 blocks away."));
        use(bob, 2);
        assertTrue(said("[bob] (action bar) Jammer placed."));
        use(bob, 3);
        assertNotNull(alice.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(said("[bob] (action bar) You tazed a seeker!") && said("[alice] You were tazed!"));
        // The decoy adds one tracked entity.
        use(bob, 4);
        assertEquals(1, game.tracked().size(), "the decoy stand");
        // Kryptonite is placed at bob's own position.
        use(bob, 5);
        assertTrue(game.items().inKryptonite(bob.position()));
        // At yaw 90 alice faces negative x, towards carol at x -20, so the pistol shot hits carol.
        alice.teleportTo((ServerLevel) alice.level(), 0, 64, 0, 90, 0);
        use(alice, 4);
        assertTrue(said("[bob] carol was caught by alice."), "the pistol shot along the look");
        // The switcher swaps the user's role with the seeker's.
        use(bob, 6);
        assertTrue(said("[carol] bob swapped roles with alice!"));
        assertEquals(Role.SEEKER, game.player(bob.getUUID()).role);
        assertEquals(Role.HIDER, game.player(alice.getUUID()).role);
    }

    @Test
    void standingStillFadesAndBootsFadeSooner() {
        HuntGame game = start(null);
        // 20 points pay for the boots.
        economy().add(bob.getUUID(), 20);
        run(bob, "/traque buy boots");
        host.tick(20);
        assertEquals(HuntPhase.HIDING, game.phase());
        // After 100 still ticks in HIDING bob starts to fade, but carol, without boots, does not
        // yet.
        host.tick(100);
        assertTrue(said("[bob] (action bar) You begin to fade..."));
        assertFalse(said("[carol] (action bar) You begin to fade..."));
        // Moving resets the still counter and breaks the fade.
        tp(bob, 10, 10);
        host.tick(1);
        assertTrue(said("[bob] (action bar) Your fade is broken."));
        assertEquals(0, game.player(bob.getUUID()).stillTicks);
        // 420 still ticks reach the top fade tier, 3, and turn him invisible.
        host.tick(420);
        assertEquals(3, game.player(bob.getUUID()).fadeTier);
        assertNotNull(bob.getEffect(MobEffects.INVISIBILITY), "invisible for as long as the fade is full");
    }

    @Test
    void sandboxGadgetsOutsideAMatch() {
        // Portal, shrink and switcher go to slots 0, 1 and 2.
        run(alice, "/traque give portal", "/traque give shrink", "/traque give switcher");
        tp(alice, 0, 0);
        // Two uses at x 0 and x 20 place and link the two portals.
        use(alice, 0);
        tp(alice, 20, 0);
        use(alice, 0);
        assertTrue(said("[alice] (action bar) Second portal placed: linked."));
        // bob steps into the first portal and is at x 20 after one tick.
        tp(bob, 0.5, 0);
        host.tick(1);
        assertEquals(20.0, bob.getX());
        // Shrink toggles: the scale goes to 0.5, then back to 1.0.
        use(alice, 1);
        assertEquals(0.5, alice.getAttribute(Attributes.SCALE).getBaseValue());
        use(alice, 1);
        assertEquals(1.0, alice.getAttribute(Attributes.SCALE).getBaseValue());
        use(alice, 2);
        assertTrue(said("[alice] (action bar) Switcher only works in a match."));
        // After two portal uses the stack still holds 1, because sandbox use spends nothing.
        assertEquals(1, alice.getInventory().getItem(0).getCount(), "sandbox use spends nothing");
    }
}
