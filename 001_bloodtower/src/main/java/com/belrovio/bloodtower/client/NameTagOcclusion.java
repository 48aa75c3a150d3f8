/*
 * Hides another player's name tag during a running game when a block cuts the line of sight. Each
 * time a tag renders, it casts a ray from the camera to the target's eyes.
 */
package com.belrovio.bloodtower.client;

import com.belrovio.bloodtower.BloodTower;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;

/**
 * While a game runs, another player's name tag is not drawn when a block lies
 * between the camera and that player's eyes.
 */
@EventBusSubscriber(modid = BloodTower.MODID, value = Dist.CLIENT)
public final class NameTagOcclusion {

    private NameTagOcclusion() {}

    @SubscribeEvent
    static void onRenderNameTag(RenderNameTagEvent event) {
        if (!ClientGameState.active()) return;
        if (!(event.getEntity() instanceof Player target)) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || target == mc.player) return;

        Vec3 from = mc.gameRenderer.getMainCamera().getPosition();
        // The partial tick interpolates the eye position to match the frame being drawn.
        Vec3 to = target.getEyePosition(event.getPartialTick());

        // Visual block shapes are tested and fluids are ignored. Any result other than MISS, such
        // as a wall between the two, hides the tag. A clear line leaves the default rendering
        // decision unchanged.
        HitResult hit = mc.level.clip(new ClipContext(
                from, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, mc.player));
        if (hit.getType() != HitResult.Type.MISS) {
            event.setCanRender(TriState.FALSE);
        }
    }
}
