/*
 * Tests that a running Blood Tower game shields seated players from damage and from breaking
 * blocks until it is cancelled, that stopping the server aborts the game, and that zone settings
 * and player points survive a restart. Each test starts from TestServer.fresh(). Each test reads
 * captured chat through LobbyTest.got after clearing Host.OUTPUT, so messages sent before the
 * clear are not counted.
 */
package com.belrovio.bloodtower.game;

import static com.belrovio.bloodtower.game.LobbyTest.got;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.TestServer;
import com.belrovio.bloodtower.economy.PlayerEconomy;
import com.belrovio.bloodtower.zone.ZoneData;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Play protection, a server stop, and the saved zones and points. */
class ProtectionTest {
    /**
     * Reassigned by freshServer before every test.
     */
    private Host host;

    @BeforeEach
    void freshServer() {
        host = TestServer.fresh();
    }

    @Test
    void aSeatedPlayerOfARunningGameTakesNoDamageAndBreaksNoBlock() {
        // zed logs in before the five-player lobby is built and acts as the outsider, while p1 is
        // the first player lobbyOfFive returns.
        ServerPlayer zed = host.login("zed", false);
        ServerPlayer p1 = LobbyTest.lobbyOfFive(host).get(0);
        ServerLevel level = host.server().overworld();
        BlockPos pos = new BlockPos(1, 64, 1);
        host.command(host.player("alice"), "/bloodtower start");

        // With the output cleared first, the single action-bar line asserted below must be the
        // only thing p1 received from the attacks and the break.
        Host.OUTPUT.clear();
        // Both directions are tried: p1 must stay at full health, 20, while zed, hit by p1, must
        // lose some. A seated player can deal damage but not take it.
        host.attack(zed, p1);
        host.attack(p1, zed);
        level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        // The break is refused, so the stone placed just before must still be there.
        host.breakBlock(p1, pos);
        assertEquals(20f, p1.getHealth());
        assertTrue(zed.getHealth() < 20f);
        assertEquals(Blocks.STONE, level.getBlockState(pos).getBlock());
        assertEquals(List.of("(action bar) You cannot break blocks here."), got("p1"));

        // After cancel the same attack and break succeed, so the protection holds only while the
        // game runs.
        host.command(host.player("alice"), "/bloodtower cancel");
        host.attack(zed, p1);
        host.breakBlock(p1, pos);
        assertTrue(p1.getHealth() < 20f);
        assertEquals(Blocks.AIR, level.getBlockState(pos).getBlock());
    }

    @Test
    void stoppingTheServerAbortsARunningGame() {
        LobbyTest.lobbyOfFive(host);
        host.command(host.player("alice"), "/bloodtower start");
        Host.OUTPUT.clear();
        // stop() must clear the current game and send the abort line, and restart() must not bring
        // the game back.
        host.stop();
        assertNull(GameManager.current());
        assertTrue(got("p3").contains("The game was aborted."));
        host.restart();
        assertNull(GameManager.current());
    }

    @Test
    void zonesAreStoredFromThePlayerAndKeptAcrossARestart() {
        ServerPlayer alice = host.login("alice", true);
        // The position 10.5, 64, -3.2 is reported floored to block 10, 64, -4, and yaw 90 is kept
        // for the accused seat.
        alice.teleportTo(host.server().overworld(), 10.5, 64, -3.2, 90f, 10f);
        // Each zone command returns 1 on success. The lobby, square, first night spot and accused
        // seat all come from this first position.
        for (String zone : List.of("setlobby", "settownsquare 12", "addnightspot", "nominationseat accused")) {
            assertEquals(1, host.command(alice, "/bloodtower zone " + zone));
        }
        alice.teleportTo(host.server().overworld(), 20, 65, 20, -45f, 0f);
        for (String zone : List.of("addnightspot", "setbooth", "setbounds 100", "nominationseat accuser")) {
            assertEquals(1, host.command(alice, "/bloodtower zone " + zone));
        }
        // A second settownsquare returns 0, and the status below still shows radius 12.
        assertEquals(0, host.command(alice, "/bloodtower zone settownsquare 2"));
        // bob is not an operator, so his zone command also returns 0.
        assertEquals(0, host.command(host.login("bob", false), "/bloodtower zone setlobby"));
        // The "2 night spots" are the two addnightspot calls. The booth and the accuser seat come
        // from the second position, 20, 65, 20.
        List<String> status = List.of("Lobby 10, 64, -4, square 10, 64, -4 (radius 12.0), 2 night spots, booth 20, 65, 20,"
                + " prowl radius 100.0.", "Accused seat 10, 64, -4, accuser seat 20, 65, 20.");
        Host.OUTPUT.clear();
        host.command(alice, "/bloodtower zone status");
        assertEquals(status, got("alice"));

        // After the restart the status must match word for word, and the yaws 90 and -45 stored
        // with the two seats must come back from the saved data.
        host.restart();
        alice = host.login("alice", true);
        Host.OUTPUT.clear();
        host.command(alice, "/bloodtower zone status");
        assertEquals(status, got("alice"));
        ZoneData zones = ZoneData.get(host.server());
        assertEquals(List.of(90f, -45f), List.of(zones.nomineeYaw, zones.nominatorYaw));
        // The assertions read the zones object fetched before these clears, so the commands must
        // change that same instance.
        host.command(alice, "/bloodtower zone clearnightspots");
        host.command(alice, "/bloodtower zone nominationseat clear");
        assertEquals(List.of(), zones.nightSpots);
        assertNull(zones.nomineeSeat);
    }

    @Test
    void pointsAreKeptAcrossARestart() {
        UUID id = UUID.randomUUID();
        PlayerEconomy economy = PlayerEconomy.get(host.server());
        // Starting from 250, a spend of 300 is refused and leaves 250, and a spend of 50 succeeds
        // and leaves 200. notedAsSeeker then makes the seeker count 1.
        economy.add(id, 250);
        assertFalse(economy.spend(id, 300));
        assertTrue(economy.spend(id, 50));
        economy.notedAsSeeker(id);

        // A fresh get after the restart must give back 200 points and a seeker count of 1.
        host.restart();
        economy = PlayerEconomy.get(host.server());
        assertEquals(List.of(200, 1), List.of(economy.points(id), economy.seekerCount(id)));
    }
}
