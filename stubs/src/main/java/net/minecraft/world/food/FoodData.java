// Stand-in for Minecraft 1.21.1 (a player's hunger): only the members the mods call.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }

    public void setSaturation(float saturation) { this.saturationLevel = saturation; }
}
