// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: one process plays server and client, as single-player does (host; not the real network).
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** Stand-in only: every payload the local client received, in order. */
    public static final List<CustomPacketPayload> CLIENT_RECEIVED = new ArrayList<>();

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // The server's handler runs at once on the calling thread after an encode and decode round
        // trip, instead of over a connection; with no connection, requireNonNull throws.
        ClientPacketListener connection = Objects.requireNonNull(Minecraft.getInstance().getConnection(), "client not connected");
        deliver(PayloadRegistrar.TO_SERVER, connection.serverPlayer, false, payload, payloads);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player local = Minecraft.getInstance().player;
        // Only the local player can receive, and a payload for any other player is dropped without
        // error.
        if (local != null && local.getUUID().equals(player.getUUID())) {
            deliver(PayloadRegistrar.TO_CLIENT, local, true, payload, payloads);
        }
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity.level() instanceof ServerLevel level) {
            for (ServerPlayer player : List.copyOf(level.players())) {
                if (player != entity) sendToPlayer(player, payload, payloads);
            }
        }
    }

    private static void deliver(Map<String, PayloadRegistrar.Registration<?>> handlers, Player receiver, boolean client,
            CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(handlers, receiver, client, payload);
        for (CustomPacketPayload next : payloads) deliver(handlers, receiver, client, next);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<String, PayloadRegistrar.Registration<?>> handlers,
            Player receiver, boolean client, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) handlers.get(payload.type().id().toString());
        if (registration == null) throw new IllegalStateException("Payload not registered for this direction: " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        if (client) CLIENT_RECEIVED.add(received);
        registration.handler().handle(received, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // Runs the task at once on the calling thread, where NeoForge queues it for the main
            // thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
