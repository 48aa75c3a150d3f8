// Stand-in for Minecraft 1.21.1 (equipment slots): only the members the mods call.
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
