package com.belrovio.bloodtower.harpy;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * The knife: a charged weapon. Right-click starts the wind-up; only once it's fully drawn
 * does a hit connect. Releasing, or holding too long, disarms it.
 */
public class HarpyKnifeItem extends Item {

    public HarpyKnifeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only a living killer may draw the knife; the client can't tell, so check here.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            HarpyGame game = HarpyManager.current();
            HarpyPlayer state = game == null ? null : game.player(sp.getUUID());
            if (state == null || !state.alive || !state.isKiller())
                return InteractionResultHolder.fail(stack);
        }
        // Reached on the client for everyone, but on the server only for a living killer.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks is an hour at 20 per second. Held time in onUseTick is measured down from
        // this value.
        return 72000; // effectively “until released or the max hold stops it”
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW; // draw-and-hold
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        if (level.isClientSide || !(entity instanceof ServerPlayer sp)) return;
        HarpyGame game = HarpyManager.current();
        HarpyPlayer state = game == null ? null : game.player(sp.getUUID());
        if (state == null) return; // not in a round — the item is inert, nothing to enforce

        // Ticks held so far. With 72000 total and 71980 remaining, held is 20.
        int held = getUseDuration(stack, entity) - remaining;
        // A non-null state implies a game, so its tick limits are readable. Readiness is checked
        // before the max hold, so a blade can ready and drop on the same tick.
        if (!state.bladeReady && held >= game.bladeWindupTicks) {
            state.bladeReady = true;
            sp.sendSystemMessage(Component.translatable("bloodtower.harpy.blade.ready"), true);
            sp.playNotifySound(SoundEvents.ANVIL_LAND, SoundSource.MASTER, 0.15f, 2f);
        }

        // Hold too long and the blade is dropped on its own.
        if (held >= game.bladeMaxHoldTicks) {
            // Ending the use does not clear the blade by itself, so drop is called directly.
            sp.stopUsingItem();
            drop(sp, state);
        }
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remaining) {
        if (level.isClientSide || !(entity instanceof ServerPlayer sp)) return;
        HarpyGame game = HarpyManager.current();
        HarpyPlayer state = game == null ? null : game.player(sp.getUUID());
        if (state != null) drop(sp, state);
    }

    private static void drop(ServerPlayer sp, HarpyPlayer state) {
        // The message only appears when a ready blade is lost, not on a release before the wind-up
        // finishes.
        if (state.bladeReady) sp.sendSystemMessage(Component.translatable("bloodtower.harpy.blade.dropped"), true);
        state.bladeReady = false;
    }
}
