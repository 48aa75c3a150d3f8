// Stand-in for Minecraft 1.21.1 (a creative inventory tab): only the members the mods call.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** There is no creative screen here, so the title and icon are not kept. */
public class CreativeModeTab {
    private final DisplayItemsGenerator displayItemsGenerator;

    private CreativeModeTab(DisplayItemsGenerator generator) { this.displayItemsGenerator = generator; }

    public static Builder builder() { return new Builder(); }

    public record ItemDisplayParameters() {
    }

    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private DisplayItemsGenerator displayItemsGenerator;

        public Builder title(Component title) { return this; }

        public Builder icon(Supplier<ItemStack> icon) { return this; }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab build() { return new CreativeModeTab(displayItemsGenerator); }
    }
}
