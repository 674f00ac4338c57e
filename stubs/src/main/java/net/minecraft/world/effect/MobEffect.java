// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect (host; not the real game).
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;

    /** Stand-in only: named for printing. */
    public MobEffect(String name) { this.name = name; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
