// Stand-in for Minecraft 1.21.1 (a player's hunger): only the members the mods call.
package net.minecraft.world.food;

/** Hunger does not run here, so nothing reads what is set. */
public class FoodData {
    public void setFoodLevel(int foodLevel) {}

    public void setSaturation(float saturation) {}
}
