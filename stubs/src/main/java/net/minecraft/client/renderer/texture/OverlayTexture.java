// Stand-in for Minecraft 1.21.1 (the hurt/white overlay coordinates): only the members the mods call.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No white flash (u 0) and no red tint (v 10). */
    public static final int NO_OVERLAY = pack(0, 10);

    /** Internal: u in the low half, v in the high half. */
    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
