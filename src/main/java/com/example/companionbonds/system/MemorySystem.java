/*
 * Keeps a short text log of memorable moments for each Pokémon and announces those moments.
 * tryMemory stamps the bond state's last memory tick, styles the line and sends it to the trainer,
 * and optionally to players within 32 blocks, then plays particles and stores the plain text
 * through addMemory. recordBracelet stores a fixed line with no announcement. showMemoryLog reads
 * the same list back in insertion order, oldest first. The log setting in the global config
 * controls both writing and reading.
 */
package com.example.companionbonds.system;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.util.Particles;
import com.example.companionbonds.util.PokemonUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Memory moments with a partner, and the per-Pokémon memory log shown by /companionbonds memories. */
public final class MemorySystem {
    /**
     * Compared as a square against distanceToSqr, so the limit is 32 × 32 = 1024 squared blocks, a
     * sphere of radius 32 around the trainer.
     */
    private static final double NEARBY_SHARE_RANGE = 32.0;

    private MemorySystem() {}

    /** Writes a line to the memory log, keeping only the newest maxMemoriesPerPokemon entries. */
    public static void addMemory(PokemonBondState state, String text) {
        if (!CompanionBonds.CONFIG.memories.enableMemoryLog) return;
        state.memories.add(text);
        // A negative setting counts as zero, and then the entry just added is removed again at
        // once. With a limit of 3 and three stored lines, adding a fourth drops index 0, the
        // oldest.
        int max = Math.max(0, CompanionBonds.CONFIG.memories.maxMemoriesPerPokemon);
        while (state.memories.size() > max) state.memories.remove(0);
    }

    /** A memory moment: tells the trainer (and nearby players when enabled), shows particles and logs it. */
    public static void tryMemory(ServerPlayer player, PokemonEntity mon, String memoryId, Component message) {
        if (!CompanionBonds.CONFIG.memories.enableMemoryMoments || CompanionBonds.DATA == null) return;
        Pokemon pokemon = mon.getPokemon();
        PokemonBondState state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
        // The tick is stamped even when CompanionMessages.shouldShow hides the message.
        state.lastMemoryTick = player.level().getGameTime();

        if (CompanionMessages.shouldShow(pokemon)) {
            Component line = message.copy().withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC);
            PokemonUtil.send(player, CompanionBonds.CONFIG.visuals.showMessagesInActionBar, line);
            if (CompanionBonds.CONFIG.memories.showMessagesToNearbyPlayers) {
                for (ServerPlayer other : player.serverLevel().players()) {
                    // Nearby players get the line as a chat message even when the trainer's copy
                    // goes to the action bar.
                    if (other != player && other.distanceToSqr(player) <= NEARBY_SHARE_RANGE * NEARBY_SHARE_RANGE) {
                        other.sendSystemMessage(line);
                    }
                }
            }
        }
        Particles.memory(mon);
        // Only the plain text is stored, so the purple italic styling is not kept in the log.
        addMemory(state, message.getString());
    }

    public static void recordBracelet(Pokemon pokemon) {
        if (pokemon == null || CompanionBonds.DATA == null) return;
        addMemory(CompanionBonds.DATA.pokemon(pokemon.getUuid()),
                PokemonUtil.displayName(pokemon) + " held on with the Friendship Bracelet so you wouldn't feel sad.");
    }

    public static void showMemoryLog(ServerPlayer player, PokemonEntity mon) {
        Pokemon pokemon = mon.getPokemon();
        String name = PokemonUtil.displayName(pokemon);
        if (!CompanionBonds.CONFIG.memories.enableMemoryLog) {
            player.sendSystemMessage(Component.translatable("message.companion_bonds.memories.disabled").withStyle(ChatFormatting.GRAY));
            return;
        }
        // The result of findPokemon is null-checked here, and a missing data store or missing
        // state is treated like an empty log.
        PokemonBondState state = CompanionBonds.DATA == null ? null : CompanionBonds.DATA.findPokemon(pokemon.getUuid());
        if (state == null || state.memories.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.companion_bonds.memories.none", name).withStyle(ChatFormatting.GRAY));
            return;
        }
        player.sendSystemMessage(Component.translatable("message.companion_bonds.memories.header", name).withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        for (String memory : state.memories) {
            player.sendSystemMessage(Component.literal("• " + memory).withStyle(ChatFormatting.GRAY));
        }
    }
}
