// Stand-in for Minecraft 1.21.1 (a player on the server): only the members the mods call.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import standin.Host;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    /** Internal (console): the boss bars this player has been added to (ServerBossEvent keeps it). */
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    /** Creative and spectator players take no damage. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Every source of damage is refused here for creative and spectator players, while
        // Minecraft still lets damage tagged as bypassing invulnerability, such as falling into
        // the void, through to creative players.
        return !isSpectator() && !isCreative() && super.hurt(source, amount);
    }

    public boolean setGameMode(GameType mode) {
        // No PlayerChangeGameModeEvent is posted here, unlike NeoForge, whose setGameMode posts
        // one that listeners can cancel or redirect.
        if (gameMode.getGameModeForPlayer() == mode) return false;
        gameMode.set(mode);
        return true;
    }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean actionBar) {
        Host.out("[" + getScoreboardName() + "] " + (actionBar ? "(action bar) " : "") + message.getString());
    }

    /** Sent to this player alone; its client posts PlayLevelSoundEvent.AtPosition as it plays it, and it is printed. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        var event = NeoForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(level(), position(), Holder.direct(sound), source, volume, pitch));
        Level.heard(this, getX(), getY(), getZ(), sound, event.getSound() == null);
    }

    /** Moves the player, across levels too (posting PlayerChangedDimensionEvent). */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        Level from = level();
        if (from != level) {
            from.entityList.remove(this);
            setLevel(level);
            level.entityList.add(this);
        }
        moveTo(x, y, z, yRot, xRot);
        if (from != level) {
            ResourceKey<Level> fromKey = from.dimension();
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, level.dimension()));
        }
    }

    @Override
    public boolean hasPermissions(int level) {
        // Every operator counts as level 4 here, while Minecraft takes each operator's own
        // permission level from the ops list.
        return server.getPlayerList().isOp(getUUID()) ? level <= 4 : level <= 0;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, serverLevel(), position(),
                server.getPlayerList().isOp(getUUID()) ? 4 : 0, getScoreboardName());
    }
}
