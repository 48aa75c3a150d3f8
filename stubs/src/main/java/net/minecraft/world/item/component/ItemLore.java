// Stand-in for Minecraft 1.21.1 (lore lines of a stack): only the members the mods call.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
}
