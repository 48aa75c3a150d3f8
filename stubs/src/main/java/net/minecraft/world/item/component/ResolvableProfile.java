// Stand-in for Minecraft 1.21.1 (the profile shown by a player head): only the members the mods call.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

public record ResolvableProfile(GameProfile gameProfile) {
}
