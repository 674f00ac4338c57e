// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType (host; not the real game).
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    private final String name;

    /** Stand-in only: named for printing. */
    public SimpleParticleType(String name) { this.name = name; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
