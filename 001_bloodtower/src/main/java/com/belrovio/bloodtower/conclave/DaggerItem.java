/*
 * Item the prowler holds during the night prowl, passing each stage of a hold to ProwlManager. use
 * starts the hold, onUseTick reports on each server tick how long it has lasted, and releaseUsing
 * reports the release; a shift-click instead drops a decoy without starting a hold. Only the
 * server side consults the game, so the client starts a hold unconditionally.
 */
package com.belrovio.bloodtower.conclave;

import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.GameManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * The prowler's dagger. Held to charge (see ProwlManager); shift+right-click
 * drops a decoy.
 */
public class DaggerItem extends Item {

    public DaggerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server checks the prowler. The client always starts charging, while the
        // server fails a non-prowler before it gets there.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            Game game = GameManager.current();
            // With no current game, or a player who is not the prowler, the server fails the use
            // and no hold starts.
            if (game == null || !game.conclave().prowl().isProwler(sp.getUUID())) {
                return InteractionResultHolder.fail(stack);
            }
            if (sp.isShiftKeyDown()) {
                // Returns success without startUsingItem, so dropping a decoy never begins a
                // charge.
                game.conclave().prowl().dropDecoy(sp);
                return InteractionResultHolder.success(stack);
            }
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // A duration this long means the hold lasts until the player lets go.
        return 72000; // held until released
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        if (!level.isClientSide && entity instanceof ServerPlayer sp) {
            Game game = GameManager.current();
            if (game != null) {
                // Held ticks are counted down from the full duration: remaining 71976 gives 72000
                // - 71976 = 24 ticks held.
                game.conclave().prowl().onDaggerHeld(sp, getUseDuration(stack, entity) - remaining);
            }
        }
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remaining) {
        if (!level.isClientSide && entity instanceof ServerPlayer sp) {
            Game game = GameManager.current();
            if (game != null) {
                // Reached when the player stops using the item; ProwlManager decides what the hold
                // amounts to.
                game.conclave().prowl().onDaggerReleased(sp);
            }
        }
    }
}
