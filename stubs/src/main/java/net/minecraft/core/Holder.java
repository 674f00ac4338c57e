// Stand-in for Minecraft's net.minecraft.core.Holder (host; not the real game).
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) { return new Reference<>(value); }

    class Reference<T> implements Holder<T> {
        private final T value;

        /** Stand-in only: the real one is created by its registry. */
        public Reference(T value) { this.value = value; }

        @Override
        public T value() { return value; }
    }
}
