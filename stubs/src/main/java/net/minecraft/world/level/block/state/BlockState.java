// Stand-in for Minecraft 1.21.1 (a block with its state; the mods use no block properties): only the members the mods call.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }

    public boolean is(Block block) { return this.block == block; }

    public boolean isAir() { return block.properties.isAir; }

    /** Solid: has a collision shape (air, fire and cobweb have none). */
    public boolean isSolid() { return block.properties.hasCollision; }

    /** Full opaque cube; in the stand-in every block with a collision shape is one. */
    public boolean isSolidRender(Level level, BlockPos pos) { return isSolid(); }

    /** Internal (host): a player's right-click on this block with no item action. */
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }
}
