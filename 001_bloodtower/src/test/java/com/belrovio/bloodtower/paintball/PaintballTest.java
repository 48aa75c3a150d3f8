/*
 * Runs the paintball minigame end to end: chat commands, panel payloads, the shop, round ticking
 * over a paint grid, gadgets, scoring into PlayerEconomy and restoring players after a match. Each
 * test gets a new server with alice as an operator and bob as an ordinary player. run() returns
 * the command's result, 1 on success and 0 on refusal, and drains the client task queue; refused()
 * also checks the message. openShop() and startRound() build a two-player match with the teams
 * forced through debug commands, so each test knows which colour each player paints.
 */
package com.belrovio.bloodtower.paintball;

import static com.belrovio.bloodtower.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.TestServer;
import com.belrovio.bloodtower.economy.PlayerEconomy;
import com.belrovio.bloodtower.net.PaintballActionPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Paintball through the mods as the host loads them. */
class PaintballTest {
    /**
     * Instance fields, unlike HuntLobbyTest's, since no other class reads them; the tests reassign
     * alice and bob after a restart or relog because the player objects change.
     */
    private Host host;
    private ServerPlayer alice;
    private ServerPlayer bob;

    @BeforeEach
    void setUp() {
        host = TestServer.fresh();
        alice = host.login("alice", true);
        bob = host.login("bob", false);
    }

    /**
     * The result lets tests tell success (1) from refusal (0) even when no message is checked.
     */
    private int run(ServerPlayer p, String command) {
        int result = host.command(p, command);
        Minecraft.getInstance().runTasks();
        return result;
    }

    /** {@code p}'s command fails and tells them {@code message}. */
    private void refused(ServerPlayer p, String command, String message) {
        assertEquals(0, run(p, command));
        assertTrue(said("[" + p.getGameProfile().getName() + "] " + message), message);
    }

    /**
     * Returns null when no match exists, which several assertions rely on; pb then needs a running
     * match.
     */
    private PaintballGame game() {
        return PaintballManager.current();
    }

    /**
     * Returns null for a player not in the match, as after a leave.
     */
    private PaintballPlayer pb(ServerPlayer p) {
        return game().player(p.getUUID());
    }

    private int points(ServerPlayer p) {
        return PlayerEconomy.get(host.server()).points(p.getUUID());
    }

    /**
     * y is fixed at 64; pitch 90 looks straight down and yaw 0 faces positive z, which the
     * shooting tests depend on.
     */
    private void place(ServerPlayer p, double x, double z, float yaw, float pitch) {
        p.teleportTo(p.serverLevel(), x, 64, z, yaw, pitch);
    }

    /** alice (op, 500 points from solo) on RED and bob on BLUE, in SHOP. */
    private void openShop() {
        run(alice, "/paintball create");
        run(bob, "/paintball join");
        // Solo lets the two-player match start below the minimum and gives alice 500 points.
        run(alice, "/paintball debug solo");
        assertEquals(1, run(alice, "/paintball start"));
        // Teams are forced so RED and BLUE do not depend on the join order.
        run(alice, "/paintball debug team alice red");
        run(alice, "/paintball debug team bob blue");
    }

    /** The shop opened; {@code buys} bought by alice in SHOP; then the round. */
    private void startRound(String... buys) {
        openShop();
        // Each purchase must succeed; bought items fill slots 1, 2 and so on in order.
        for (String item : buys) assertEquals(1, run(alice, "/paintball buy " + item));
        // A skip followed by one tick moves SHOP into ROUND.
        run(alice, "/paintball debug skip");
        host.tick(1);
        assertEquals(PaintballPhase.ROUND, game().phase());
    }

    private void use(ServerPlayer p, int slot) {
        p.getInventory().selected = slot;
        host.useItem(p);
    }

    @Test
    void commandsOpenPanelsCreateJoinStartBuyAndCancel() {
        ServerPlayer carol = host.login("carol", false);
        ServerPlayer dave = host.login("dave", false);
        // The client is switched to bob so the screens his commands open are the ones on the
        // client.
        host.setClient("bob");
        run(bob, "/paintball");
        // The screen classes are compared by simple name, not by type.
        assertEquals("PaintballLobbyScreen", Minecraft.getInstance().screen.getClass().getSimpleName());
        run(bob, "/paintball menu");
        assertEquals("PaintballShopScreen", Minecraft.getInstance().screen.getClass().getSimpleName());

        assertEquals(1, run(alice, "/paintball create"));
        assertTrue(said("[alice] Paintball match created."));
        // Joins alternate between teams: bob Blue, carol Red, dave Blue.
        for (ServerPlayer p : new ServerPlayer[] {bob, carol, dave}) assertEquals(1, run(p, "/paintball join"));
        assertTrue(said("[alice] bob joined Blue.") && said("[alice] carol joined Red.") && said("[alice] dave joined Blue."));
        // bob cannot cancel, but with four players his start below succeeds.
        assertEquals(0, run(bob, "/paintball cancel"), "cancel is for operators");

        assertEquals(1, run(bob, "/paintball start"));
        assertEquals(PaintballPhase.SHOP, game().phase());
        assertTrue(said("[dave] Red: 2 players, Blue: 2 players."));
        assertEquals(GameType.ADVENTURE, carol.gameMode.getGameModeForPlayer());

        // Smoke costs 25; after bob gets 30 he has 5 left and one smoke charge.
        refused(bob, "/paintball buy smoke", "Costs 25; you have 0.");
        PlayerEconomy.get(host.server()).add(bob.getUUID(), 30);
        assertEquals(1, run(bob, "/paintball buy smoke"));
        assertTrue(said("[bob] Bought Smoke (5 points left)."));
        assertEquals(1, pb(bob).chargesOf(PaintballShopItem.SMOKE));
        run(bob, "/paintball points");
        assertTrue(said("[bob] You have 5 points."));

        // The operator's cancel aborts the match and returns carol to survival.
        assertEquals(1, run(alice, "/paintball cancel"));
        assertTrue(said("[carol] The paintball match was aborted."));
        assertNull(game());
        assertEquals(GameType.SURVIVAL, carol.gameMode.getGameModeForPlayer());
    }

    @Test
    void commandRefusals() {
        refused(bob, "/paintball join", "There is no paintball match.");
        run(alice, "/paintball create");
        refused(bob, "/paintball create", "A paintball match already exists.");
        run(bob, "/paintball join");
        // Two players are below the default minimum of four.
        refused(bob, "/paintball start", "At least 4 players are needed.");
        refused(bob, "/paintball buy gun", "Unknown item.");
        // From 200: smoke 25 and shield 45 leave 130, and the refused sniper costs nothing.
        PlayerEconomy.get(host.server()).add(bob.getUUID(), 200);
        run(bob, "/paintball buy smoke");
        refused(bob, "/paintball buy smoke", "You already own this.");
        run(bob, "/paintball buy shield");
        refused(bob, "/paintball buy sniper", "At most 2 items.");
        assertEquals(130, points(bob), "refusals cost nothing");

        // Lowering minPlayers to 2 lets this match start.
        run(alice, "/paintball settings minPlayers 2");
        run(alice, "/paintball start");
        ServerPlayer carol = host.login("carol", false);
        refused(carol, "/paintball join", "A paintball match is in progress.");
        refused(alice, "/paintball start", "The match has already started.");
        // After the round starts, smoke is in slot 1 and shield in slot 2, in purchase order.
        run(alice, "/paintball debug skip");
        host.tick(1);
        assertEquals(PaintballShopItem.SMOKE, PaintballItems.itemOf(bob.getInventory().getItem(1)), "lobby purchases reach the round");
        assertEquals(PaintballShopItem.SHIELD, PaintballItems.itemOf(bob.getInventory().getItem(2)));
    }

    @Test
    void arenaAndSettingsShapeTheMatch() {
        // 100.5, 50.5 floors to block 100 64 50; the default radius reported is 40.
        place(alice, 100.5, 50.5, 0, 0);
        assertEquals(0, run(bob, "/paintball arena set"));
        assertEquals(1, run(alice, "/paintball arena set"));
        assertTrue(said("[alice] Arena set at 100 64 50, radius 40."));
        // Radius 5 is refused; 20 is accepted.
        assertEquals(0, run(alice, "/paintball arena radius 5"));
        assertEquals(1, run(alice, "/paintball arena radius 20"));
        // The restart replaces the player objects, so both are logged in again; the arena centre
        // survives as saved data.
        host.restart();
        alice = host.login("alice", true);
        bob = host.login("bob", false);
        assertEquals(new BlockPos(100, 64, 50), PaintballArenaData.get(host.server()).center);

        run(alice, "/paintball create");
        run(bob, "/paintball join");
        // A round of 10 s is refused; 45 s is accepted.
        assertEquals(0, run(alice, "/paintball settings roundSeconds 10"));
        assertEquals(1, run(alice, "/paintball settings roundSeconds 45"));
        assertEquals(1, run(alice, "/paintball settings minPlayers 2"));
        assertEquals(1, run(alice, "/paintball start"));
        // Spawns on a ring of 16 (80% of 20) east and west of the centre.
        assertEquals(116.5, Math.max(alice.getX(), bob.getX()), 1e-6);
        assertEquals(84.5, Math.min(alice.getX(), bob.getX()), 1e-6);
        run(alice, "/paintball debug skip");
        host.tick(1);
        // 45 s at 20 ticks a second is 900 ticks.
        assertEquals(45 * 20, game().ticksLeft());
    }

    @Test
    void debugCommands() {
        // bob gets 0 because debug is for operators.
        assertEquals(0, run(bob, "/paintball debug status"));
        assertEquals(1, run(alice, "/paintball debug selftest"));
        assertTrue(said("[alice] selftest: all checks passed"));
        run(alice, "/paintball debug status");
        assertTrue(said("[alice] no paintball match running"));
        run(alice, "/paintball debug solo");
        assertEquals(500, points(alice));
        // After solo a single player can start.
        assertEquals(1, run(alice, "/paintball start"), "solo lets one player start");
        // 5 seconds are 100 ticks.
        run(alice, "/paintball debug timer 5");
        assertEquals(100, game().ticksLeft());
        run(alice, "/paintball debug life 7");
        assertEquals(7, pb(alice).life);
        // Radius 2 paints 13 cells, the whole cells within distance 2 of the centre one: 1 + 4 + 4
        // + 4.
        run(alice, "/paintball debug paint 2");
        assertEquals(13, game().grid().count(pb(alice).team));
        refused(alice, "/paintball debug team alice purple", "Unknown team.");
        run(alice, "/paintball debug team alice blue");
        assertEquals(PaintballTeam.BLUE, pb(alice).team);
        // The sniper lands in slot 1 with a stack of 3.
        run(alice, "/paintball debug give sniper");
        assertEquals(3, alice.getInventory().getItem(1).getCount());
        // After watch the verbose setting reads false.
        run(alice, "/paintball debug watch");
        assertFalse(game().settings().verbose);
        run(alice, "/paintball debug status");
        // Status shows the SHOP phase, the 5 s left and each player's team, life, kills, loadout
        // and points.
        assertTrue(said("[alice] phase=SHOP left=5s finished=false"));
        assertTrue(said("[alice]  alice [BLUE] alive life=7/100 kills=0 load=sniperx3  pts=500"));
        run(alice, "/paintball debug skip");
        host.tick(1);
        assertEquals(PaintballPhase.ROUND, game().phase());
    }

    @Test
    void panelActionsGoThroughThePayload() {
        // A create payload from alice makes her the host.
        host.setClient("alice");
        PacketDistributor.sendToServer(PaintballActionPayload.of("create"));
        assertEquals(alice.getUUID(), game().host());
        host.setClient("bob");
        PacketDistributor.sendToServer(PaintballActionPayload.of("join"));
        assertEquals(PaintballTeam.BLUE, pb(bob).team);
        // bob is neither host nor operator, so his start, cancel and arena_set change nothing.
        PacketDistributor.sendToServer(PaintballActionPayload.of("start"));
        PacketDistributor.sendToServer(PaintballActionPayload.of("cancel"));
        PacketDistributor.sendToServer(PaintballActionPayload.of("arena_set"));
        assertEquals(PaintballPhase.LOBBY, game().phase(), "only the host or an operator starts or cancels");
        assertFalse(PaintballArenaData.get(host.server()).isConfigured());
        PlayerEconomy.get(host.server()).add(bob.getUUID(), 40);
        // The mixed-case name "Speed_Boots" still resolves to SPEED_BOOTS; 40 - 30 leaves 10, so
        // the boots cost 30.
        PacketDistributor.sendToServer(new PaintballActionPayload("buy", "Speed_Boots"));
        assertEquals(1, pb(bob).chargesOf(PaintballShopItem.SPEED_BOOTS));
        assertEquals(10, points(bob));
        PacketDistributor.sendToServer(PaintballActionPayload.of("leave"));
        assertNull(pb(bob));

        host.setClient("alice");
        // With only alice left, start is refused at the four-player minimum.
        PacketDistributor.sendToServer(PaintballActionPayload.of("start"));
        assertTrue(said("[alice] At least 4 players are needed."));
        PacketDistributor.sendToServer(PaintballActionPayload.of("arena_set"));
        assertTrue(PaintballArenaData.get(host.server()).isConfigured());
        PacketDistributor.sendToServer(PaintballActionPayload.of("cancel"));
        assertNull(game());
    }

    @Test
    void roundPaintsDrainsKillsRespawnsAndScores() {
        startRound();
        assertTrue(said("[bob] Paint the ground!"));
        assertTrue(PaintballItems.isGun(alice.getInventory().getItem(0)));
        place(alice, 10.5, 0.5, 0, 90); // looking down
        // The gun paints 13 red cells below alice and records her as the painter of the centre
        // cell.
        use(alice, 0);
        PaintballGrid grid = game().grid();
        assertEquals(13, grid.count(PaintballTeam.RED));
        assertEquals(alice.getUUID(), grid.painterAt(new Vec3(10.5, 64, 0.5)));

        // alice starts at 50 so regeneration on her own paint is visible.
        pb(alice).life = 50;
        place(bob, 10.5, 0.5, 0, 0);
        host.tick(10);
        assertTrue(pb(bob).life < 100, "life drains on enemy paint");
        assertTrue(pb(alice).life > 50, "life regenerates on your own paint");
        // Ticks until bob dies, with a bound of 300 ticks.
        for (int i = 0; i < 300 && pb(bob).alive; i++) host.tick(1);
        assertTrue(said("[bob] bob was splashed by alice."));
        assertEquals(1, pb(alice).kills);
        assertEquals(GameType.SPECTATOR, bob.gameMode.getGameModeForPlayer());
        assertTrue(grid.count(PaintballTeam.RED) > 13, "the death splat is in the enemy colour");

        // 60 ticks later bob respawns in adventure mode at the Blue spawn, west of the centre.
        host.tick(60);
        assertTrue(pb(bob).alive);
        assertEquals(GameType.ADVENTURE, bob.gameMode.getGameModeForPlayer());
        assertTrue(bob.getX() < 0, "back at the blue spawn");

        int red = grid.count(PaintballTeam.RED);
        int alicePoints = points(alice);
        run(alice, "/paintball debug skip");
        host.tick(1);
        assertTrue(said("[bob] Red wins " + red + " to 0!"));
        // red / 5 is integer division: for example, 27 red cells give 5.
        assertEquals(alicePoints + 5 + 25 + 10 + red / 5, points(alice));
        assertEquals(5 + 10, points(bob));
        // 200 ticks after the end the match is cleared and alice is back in survival.
        host.tick(200);
        assertNull(game());
        assertEquals(GameType.SURVIVAL, alice.gameMode.getGameModeForPlayer());
    }

    @Test
    void drawGivesEveryoneTheWinnerShare() {
        startRound();
        run(alice, "/paintball debug skip");
        host.tick(1);
        assertTrue(said("[bob] Draw: 0 to 0."));
        // In a 0 to 0 draw each player gets the same 30 on top of their balance.
        assertEquals(500 + 30, points(alice));
        assertEquals(30, points(bob));
    }

    @Test
    void gadgetsBySmokeConverterBootsGrenadeShieldSniper() {
        startRound("smoke", "grenade");
        // alice looks down at x 0.5 with bob 4 blocks east, inside the smoke's reach.
        place(alice, 0.5, 0.5, 0, 90);
        place(bob, 4.5, 0.5, 0, 0);
        use(alice, 1); // smoke once granted 0 charges and was never usable
        assertTrue(said("[alice] (action bar) Smoke! 1 blinded."));
        assertNotNull(bob.getEffect(MobEffects.BLINDNESS));
        use(alice, 1);
        assertTrue(said("[alice] (action bar) This item is used up."));

        PaintballGrid grid = game().grid();
        // The grenade paints 49 cells, the whole cells within distance 4 of where alice looks, and
        // leaves one charge.
        use(alice, 2);
        assertEquals(49, grid.count(PaintballTeam.RED), "grenade: radius 4 where you look");
        assertEquals(1, pb(alice).chargesOf(PaintballShopItem.GRENADE));

        // The four gadgets fill slots 3 to 6 in this order.
        for (String g : new String[] {"converter", "speed_boots", "shield", "sniper"}) run(alice, "/paintball debug give " + g);
        place(alice, 30.5, 0.5, 0, 0);
        use(alice, 3);
        // The converter adds 13 cells (radius 2) below alice.
        assertEquals(49 + 13, grid.count(PaintballTeam.RED), "converter: radius 2 at your feet");
        use(alice, 4);
        assertNotNull(alice.getEffect(MobEffects.MOVEMENT_SPEED));
        use(alice, 6); // sniper: 60 blocks along the look (+z), beyond the gun's 20
        assertEquals(PaintballTeam.RED, grid.ownerAt(30, 60));
        // The debug-given sniper started with 3 charges, so one shot leaves 2.
        assertEquals(2, pb(alice).chargesOf(PaintballShopItem.SNIPER));

        // Blue paint under alice would drain her life unless the shield in slot 5 stops it over
        // the 40 ticks.
        grid.paint(PaintballTeam.BLUE, alice.position(), 1, null);
        use(alice, 5);
        host.tick(40);
        assertEquals(100, pb(alice).life, "the shield stops the drain");
    }

    @Test
    void blockUseCancelledAndReconnectKeepsState() {
        bob.getInventory().add(new ItemStack(Items.DIAMOND, 3));
        // carol is online but not in the match, which is why her block use is not cancelled.
        ServerPlayer carol = host.login("carol", false);
        openShop();
        // Relogging gives a new player object, so bob is reassigned.
        host.logout("bob");
        bob = host.login("bob", false);
        run(alice, "/paintball debug skip");
        host.tick(1);
        BlockPos pos = new BlockPos(0, 63, 0);
        BlockHitResult hit = new BlockHitResult(new Vec3(0.5, 64, 0.5), Direction.UP, pos, false);
        // Right-clicking a block is cancelled for bob, who is in the match, and not for carol, who
        // is not.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(bob, InteractionHand.MAIN_HAND, pos, hit)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(carol, InteractionHand.MAIN_HAND, pos, hit)).isCanceled());

        // Relogging during ROUND gives bob back his gun, invulnerability and adventure mode.
        host.logout("bob");
        bob = host.login("bob", false);
        assertTrue(PaintballItems.isGun(bob.getInventory().getItem(0)), "the loadout is given back");
        assertTrue(bob.isInvulnerable());
        assertEquals(GameType.ADVENTURE, bob.gameMode.getGameModeForPlayer(), "the round's game mode");

        // alice paints radius 2 in red at 10.5, 0.5, and bob, on that paint with 4 life, dies
        // within 10 ticks.
        place(alice, 10.5, 0.5, 0, 0);
        run(alice, "/paintball debug paint 2");
        place(bob, 10.5, 0.5, 0, 0);
        pb(bob).life = 4;
        host.tick(10);
        assertFalse(pb(bob).alive);
        // bob stays offline for the 60 ticks until his respawn; after he logs back in his life is
        // full and protection stops the drain.
        host.logout("bob");
        host.tick(60);
        bob = host.login("bob", false);
        host.tick(10);
        assertTrue(pb(bob).alive, "respawned while offline");
        assertEquals(100, pb(bob).life, "full life, and the respawn protection stops the drain");
        // The cancel gives bob his 3 diamonds back and ends his invulnerability.
        run(alice, "/paintball cancel");
        assertEquals(Items.DIAMOND, bob.getInventory().getItem(0).getItem());
        assertEquals(3, bob.getInventory().getItem(0).getCount());
        assertFalse(bob.isInvulnerable());
    }
}
