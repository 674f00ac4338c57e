// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf (host; not the real game).
package net.minecraft.network;

/** Stand-in: constructed with no arguments (the real one wraps a netty buffer and the registry access). */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
