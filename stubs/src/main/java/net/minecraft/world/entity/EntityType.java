// Stand-in for Minecraft 1.21.1 (entity types and their factories): only the members the mods call.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<Player> PLAYER = new EntityType<>("player", null, 0.6f, 1.8f, 20, 1, 0.1);
    public static final EntityType<ArmorStand> ARMOR_STAND = new EntityType<>("armor_stand", ArmorStand::new, 0.5f, 1.975f, 20, 0, 0);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", ItemEntity::new, 0.25f, 0.25f, 0, 0, 0);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = new EntityType<>("experience_orb", ExperienceOrb::new, 0.5f, 0.5f, 0, 0, 0);
    public static final EntityType<Interaction> INTERACTION = new EntityType<>("interaction", Interaction::new, 0f, 0f, 0, 0, 0);
    public static final EntityType<Arrow> ARROW = new EntityType<>("arrow", Arrow::new, 0.5f, 0.5f, 0, 0, 0);
    public static final EntityType<SmallFireball> SMALL_FIREBALL = new EntityType<>("small_fireball", SmallFireball::new, 0.3125f, 0.3125f, 0, 0, 0);
    public static final EntityType<ThrownPotion> POTION = new EntityType<>("potion", ThrownPotion::new, 0.25f, 0.25f, 0, 0, 0);
    public static final EntityType<Mob> ZOMBIE = new EntityType<>("zombie", Mob::new, 0.6f, 1.95f, 20, 3, 0.23);
    public static final EntityType<Mob> HUSK = new EntityType<>("husk", Mob::new, 0.6f, 1.95f, 20, 3, 0.23);
    public static final EntityType<Mob> SKELETON = new EntityType<>("skeleton", Mob::new, 0.6f, 1.99f, 20, 2, 0.25);
    public static final EntityType<Mob> STRAY = new EntityType<>("stray", Mob::new, 0.6f, 1.99f, 20, 2, 0.25);
    public static final EntityType<Mob> WITHER_SKELETON = new EntityType<>("wither_skeleton", Mob::new, 0.7f, 2.4f, 20, 4, 0.25);
    public static final EntityType<Mob> SPIDER = new EntityType<>("spider", Mob::new, 1.4f, 0.9f, 16, 2, 0.3);
    public static final EntityType<Mob> CAVE_SPIDER = new EntityType<>("cave_spider", Mob::new, 0.7f, 0.5f, 12, 2, 0.3);
    public static final EntityType<Mob> VINDICATOR = new EntityType<>("vindicator", Mob::new, 0.6f, 1.95f, 24, 5, 0.35);
    public static final EntityType<Vex> VEX = new EntityType<>("vex", Vex::new, 0.4f, 0.8f, 14, 4, 0.7);
    public static final EntityType<MagmaCube> MAGMA_CUBE = new EntityType<>("magma_cube", MagmaCube::new, 0.52f, 0.52f, 1, 3, 0.2);

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final String id;
    private final EntityFactory<T> factory;
    private final float width, height;
    final double maxHealth, attackDamage, movementSpeed;

    private EntityType(String id, EntityFactory<T> factory, float width, float height,
                       double maxHealth, double attackDamage, double movementSpeed) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
        this.movementSpeed = movementSpeed;
        BY_ID.put("minecraft:" + id, this);
    }

    public float width() { return width; }

    public float height() { return height; }

    public String getDescriptionId() { return "entity.minecraft." + id; }

    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    /** Creates the entity named by the tag's "id", loads the tag into it and hands it to the callback. */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> onLoad) {
        // The tag's Passengers list is not read here, while Minecraft's loadEntityRecursive also
        // creates each passenger and mounts it on the loaded entity.
        String id = tag.getString("id");
        EntityType<?> type = BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
        Entity entity = type == null ? null : type.create(level);
        if (entity == null) return null;
        entity.load(tag);
        return onLoad.apply(entity);
    }
}
