/*
 * Checks the mod's registrations and its inter-mod hooks on a booted Host, whose server each test
 * restarts first. One test gives items by console command, reads them back from the inventory and,
 * through reflection, runs the creative tab's private item generator. The other sends host-mod
 * messages that choose the home level and which players count as home players. It then watches the
 * welcome lines in Host.OUTPUT and the fallback to the overworld, and finally resets the two
 * static fields it changed.
 */
package com.belrovio.bloodtower;

import static com.belrovio.bloodtower.TestServer.run;
import static com.belrovio.bloodtower.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.bloodtower.harpy.HarpyTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.InterModComms;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The mod as loaded: its registrations and its host-mod hooks. */
class BloodTowerModTest {
    /**
     * The welcome line as Host.OUTPUT records it: the recipient's name in brackets, then the text.
     */
    private static final String WELCOME = "[%s] Welcome to Blood Tower! Open the lobby to join a game.";
    /**
     * JUnit creates a new instance per test method, so Host.boot() is called for each test.
     */
    private final Host host = Host.boot();

    @Test
    void itemsBlocksAndTheCreativeTabAreRegistered() throws ReflectiveOperationException {
        host.restart();
        ServerPlayer alice = host.login("alice", true);
        run("give alice bloodtower:dagger");
        run("give alice bloodtower:task_clock");
        // An unknown item id makes run throw IllegalArgumentException and gives nothing, as the
        // exact two-item list below confirms.
        assertThrows(IllegalArgumentException.class, () -> run("give alice bloodtower:nothing"));
        List<String> held = new ArrayList<>();
        // Walks every slot in order and keeps the ids of non-empty stacks, so the assertion checks
        // order as well as content.
        for (int i = 0; i < alice.getInventory().getContainerSize(); i++) {
            ItemStack s = alice.getInventory().getItem(i);
            if (!s.isEmpty()) held.add(BuiltInRegistries.ITEM.getKey(s.getItem()).toString());
        }
        assertEquals(List.of("bloodtower:dagger", "bloodtower:task_clock"), held);

        // The tab's items, generated as the creative screen asks for them.
        var generator = CreativeModeTab.class.getDeclaredField("displayItemsGenerator");
        // The generator field is private, so reflection opens it. It is then called with a
        // display-parameters object and a consumer that records each item id.
        generator.setAccessible(true);
        List<String> tab = new ArrayList<>();
        ((CreativeModeTab.DisplayItemsGenerator) generator.get(BloodTowerBlocks.TAB.get())).accept(
                new CreativeModeTab.ItemDisplayParameters(), s -> tab.add(BuiltInRegistries.ITEM.getKey(s.getItem()).toString()));
        // The tab holds 36 entries: the three weapons first, and one task block per HarpyTask in
        // declaration order in slots 31 to 35. That last check holds only while there are exactly
        // five tasks.
        assertEquals(36, tab.size());
        assertEquals(List.of("bloodtower:dagger", "bloodtower:harpy_knife", "bloodtower:harpy_revolver"), tab.subList(0, 3));
        List<String> tasks = Arrays.stream(HarpyTask.values()).map(t -> "bloodtower:task_" + t.id).toList();
        assertEquals(tasks, tab.subList(31, 36));
        // Each task id must also exist as a block whose item form is a BlockItem.
        for (String id : tasks) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(id)));
            assertTrue(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)) instanceof BlockItem);
        }
    }

    @Test
    void hostModMessagesChooseTheHomeLevelAndPlayersAndFallBack() throws ReflectiveOperationException {
        host.restart();
        MinecraftServer server = host.server();
        // A level under the key host:home, separate from the overworld, for the home_level
        // provider to return.
        ServerLevel home = new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("host:home")));
        try {
            // The casts fix each lambda's type, so the mod receives a Function and a Predicate.
            send("home_level", (Function<MinecraftServer, ServerLevel>) s -> home);
            // Names starting with "out" are not home players, so outsider falls outside and
            // insider inside.
            send("home_players", (Predicate<ServerPlayer>) p -> !p.getGameProfile().getName().startsWith("out"));
            // Cleared so only the welcomes from the two logins below are checked.
            Host.OUTPUT.clear();
            host.login("outsider", false);
            host.login("insider", false);
            assertSame(home, BloodTowerHome.level(server));
            assertTrue(said(WELCOME.formatted("insider")));
            assertFalse(said(WELCOME.formatted("outsider")));
            // Entering the home level from another level welcomes a home player again; a move between
            // two other levels does not.
            ServerLevel away = new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("host:away")));
            Host.OUTPUT.clear();
            for (ServerLevel to : List.of(away, home)) {
                for (String name : List.of("insider", "outsider")) host.player(name).teleportTo(to, 0, 64, 0, 0, 0);
            }
            // Exactly one line is expected: insider entering home. Outsider, excluded by the
            // predicate, gets none.
            assertEquals(List.of(WELCOME.formatted("insider")), Host.OUTPUT);

            // A provider that returns null and a predicate that throws, to check the fallbacks.
            send("home_level", (Function<MinecraftServer, ServerLevel>) s -> null);
            send("home_players", (Predicate<ServerPlayer>) p -> { throw new IllegalStateException("broken"); });
            host.login("outcast", false);
            // A null level falls back to the overworld, and a throwing predicate still lets
            // outcast be welcomed.
            assertSame(server.overworld(), BloodTowerHome.level(server));
            assertTrue(said(WELCOME.formatted("outcast")));
            send("home_level", (Function<MinecraftServer, ServerLevel>) s -> { throw new IllegalStateException("broken"); });
            // A throwing level provider also falls back to the overworld.
            assertSame(server.overworld(), BloodTowerHome.level(server));
        } finally {
            // Other tests in this JVM run without a host mod.
            for (String field : List.of("homeLevel", "homePlayers")) {
                // Both static fields are set to null through reflection, whatever the test's
                // outcome.
                var f = BloodTowerHome.class.getDeclaredField(field);
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    /** A message from a host mod, handed to the mods as the loader does. */
    private void send(String method, Object provider) {
        // Queues the message from the sender id host to this mod, with a supplier that returns the
        // provider. It then processes the queue at once, so the change is in place before the next
        // step.
        InterModComms.sendTo("host", BloodTower.MODID, method, () -> provider);
        host.processInterModMessages();
    }
}
