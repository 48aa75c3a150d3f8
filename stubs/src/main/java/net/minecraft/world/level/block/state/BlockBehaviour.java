// Stand-in for Minecraft 1.21.1 (a block's behaviour and properties): only the members the mods call.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

/**
 * mapColor, strength, sound and lightLevel return the builder without storing anything. So blocks
 * in this stub have no map colour, hardness, sound set or light emission, unlike Minecraft.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Right-click with an empty or unused hand; blocks with an action override it. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        boolean isAir;
        boolean hasCollision = true;

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) { return this; }

        public Properties strength(float destroyTime, float explosionResistance) { return this; }

        public Properties sound(SoundType sound) { return this; }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) { return this; }

        public Properties noCollission() {
            this.hasCollision = false;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }
    }
}
