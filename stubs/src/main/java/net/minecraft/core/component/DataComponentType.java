// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType (host; not the real game).
package net.minecraft.core.component;

/** Stand-in: a plain key; create one with {@code new DataComponentType<T>() {}}. */
public interface DataComponentType<T> {
}
