/*
 * Registers two player commands that open client screens for one party Pokémon: a trainer card and
 * a Shiny Leaf certificate. Each command resolves a slot, either the given 1–6 argument or the
 * first filled one. It fetches that Pokémon through ContestCommands.partyOrFail, reads its bond
 * state and sends a payload to that player only. The trainer card also scans every stored bond
 * state the player owns to count ribbons and find a crowned partner. Both payloads carry leaf
 * progress and the six party names joined by the shared helpers below.
 */
package com.example.companionbonds.system;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokedex.CaughtCount;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.contest.ContestCommands;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.network.OpenShinyLeafCertificatePayload;
import com.example.companionbonds.network.OpenTrainerCardScreenPayload;
import com.example.companionbonds.util.PokemonUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** /trainercard [slot] and /leafcertificate [slot]: the partner cards, for everyone. */
public final class PartnerCardCommands {
    /**
     * Joins the six party names into one string; it goes only between fields, so the string always
     * holds five of them.
     */
    private static final String SEP = "\u001F";

    private PartnerCardCommands() {}

    public static void register() {
        // Must run before the server fires RegisterCommandsEvent, or neither command is
        // registered.
        NeoForge.EVENT_BUS.addListener(PartnerCardCommands::onRegisterCommands);
    }

    private static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.literal("trainercard")
                .executes(ctx -> trainerCard(ctx.getSource(), firstSlot(ctx.getSource().getPlayerOrException())))
                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                        .executes(ctx -> trainerCard(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "slot")))));
        dispatcher.register(Commands.literal("leafcertificate")
                .executes(ctx -> leafCertificate(ctx.getSource(), firstSlot(ctx.getSource().getPlayerOrException())))
                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                        .executes(ctx -> leafCertificate(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "slot")))));
    }

    /** The first filled party slot; slot 1 when the party is empty, so the reply names an empty slot. */
    private static int firstSlot(ServerPlayer player) {
        for (int slot = 1; slot <= 6; slot++) {
            if (PokemonUtil.partyPokemon(player, slot).isPresent()) return slot;
        }
        return 1;
    }

    private static int trainerCard(CommandSourceStack source, int slot) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Pokemon pokemon = ContestCommands.partyOrFail(source, player, slot).orElse(null);
        // An empty slot returns 0, the command's failure result, and no payload is sent.
        if (pokemon == null) return 0;
        PokemonBondState state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
        // PLAY_TIME counts ticks, and dividing by 20 and then by 60 gives whole minutes. For
        // example, 90000 ticks is 75 minutes, sent below as 1 hour and 15 minutes.
        int minutes = player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAY_TIME)) / 20 / 60;

        // The back of the card: records over every partner of this player the data store knows.
        String firstCrown = "None";
        int bestFriends = 0;
        int masters = 0;
        for (PokemonBondState other : CompanionBonds.DATA.pokemonStates.values()) {
            if (!player.getUUID().equals(other.ownerUuid)) continue;
            // Only the first crowned partner met in the map's iteration order is kept, because the
            // name is replaced only while it still equals the placeholder.
            if (other.shinyCrownEarned && "None".equals(firstCrown)) firstCrown = other.lastKnownName;
            if (other.bestFriendsRibbonAwarded) bestFriends++;
            if (other.companionMasterRibbon) masters++;
        }

        PacketDistributor.sendToPlayer(player, new OpenTrainerCardScreenPayload(
                slot,
                player.getName().getString(),
                Math.floorMod(player.getUUID().hashCode(), 100_000),
                0, // money and badges: the game keeps no such count for a trainer
                Cobblemon.INSTANCE.getPlayerDataManager().getPokedexData(player).getGlobalCalculatedValue(CaughtCount.INSTANCE),
                minutes / 60,
                minutes % 60,
                0,
                PokemonUtil.displayName(pokemon),
                CompanionBonds.CONFIG.friendshipPercent(pokemon.getFriendship()),
                PokemonUtil.displayName(PokemonUtil.partyPokemon(player, firstSlot(player)).orElse(pokemon)),
                firstCrown,
                String.valueOf(bestFriends),
                String.valueOf(masters),
                state.shinyCrownEarned || state.shinyLeafTrainerCardStar,
                state.shinyLeafMask,
                state.shinyLeavesFound,
                leafHint(state),
                partyNames(player)
        ));
        return 1;
    }

    private static int leafCertificate(CommandSourceStack source, int slot) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Pokemon pokemon = ContestCommands.partyOrFail(source, player, slot).orElse(null);
        if (pokemon == null) return 0;
        PokemonBondState state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
        PacketDistributor.sendToPlayer(player, new OpenShinyLeafCertificatePayload(
                slot,
                player.getName().getString(),
                PokemonUtil.displayName(pokemon),
                CompanionBonds.CONFIG.friendshipPercent(pokemon.getFriendship()),
                state.shinyCrownEarned,
                state.shinyLeafMask,
                state.shinyLeavesFound,
                leafHint(state),
                partyNames(player)
        ));
        return 1;
    }

    private static String leafHint(PokemonBondState state) {
        // A partner that never found a leaf sends an empty string rather than null.
        return state.lastShinyLeafLocation == null ? "" : state.lastShinyLeafLocation;
    }

    private static String partyNames(ServerPlayer player) {
        StringBuilder names = new StringBuilder();
        for (int slot = 1; slot <= 6; slot++) {
            if (slot > 1) names.append(SEP);
            // An empty slot leaves an empty field, so positions still match slots. Pikachu in slot
            // 1 and Eevee in slot 3 gives Pikachu, empty, Eevee, then three empty fields.
            PokemonUtil.partyPokemon(player, slot).ifPresent(p -> names.append(PokemonUtil.displayName(p)));
        }
        return names.toString();
    }
}
