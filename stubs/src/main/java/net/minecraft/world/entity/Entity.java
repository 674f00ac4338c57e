// Stand-in for Minecraft's net.minecraft.world.entity.Entity (host; not the real game).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

public abstract class Entity {
    private static int nextId = 1;

    private int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    public int tickCount;
    private boolean removed;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    protected final RandomSource random = RandomSource.create();
    /** Stand-in: the size the real game takes from the entity type. */
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;

    /** Stand-in: the real constructor also takes the EntityType. */
    protected Entity(Level level) { this.level = level; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Level level() { return level; }

    /** Stand-in: the real game changes level when an entity changes dimension. */
    public void setLevel(Level level) { this.level = level; }

    public MinecraftServer getServer() { return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null; }

    public RandomSource getRandom() { return random; }

    /**
     * Only counts ticks here; the real tick also runs the base update, which burns down the
     * remaining fire ticks.
     */
    public void tick() { tickCount++; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public float getBbWidth() { return bbWidth; }

    public float getBbHeight() { return bbHeight; }

    public AABB getBoundingBox() {
        double half = bbWidth / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + bbHeight, z + half);
    }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.getX(), other.getY(), other.getZ()); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * The class's simple name here; the real one gives the custom name or the entity type's
     * description.
     */
    public Component getName() { return Component.literal(getClass().getSimpleName()); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    /**
     * Only the fire ticks count here; the real check also excludes fire-immune entities.
     */
    public boolean isOnFire() { return remainingFireTicks > 0; }

    public int getRemainingFireTicks() { return remainingFireTicks; }

    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }

    public void clearFire() { remainingFireTicks = 0; }

    public boolean isRemoved() { return removed; }

    /** Marks the entity removed and takes it out of its level. */
    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public boolean isAlive() { return !removed; }

    /** Stand-in: nothing rides anything. */
    public boolean isPassenger() { return false; }

    public boolean isSpectator() { return false; }

    protected int getPermissionLevel() { return 0; }
}
