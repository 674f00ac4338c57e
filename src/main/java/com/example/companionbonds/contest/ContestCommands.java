/*
 * Registers the contest chat commands and turns each one into work on a party Pokémon's bond data.
 * onRegisterCommands builds the Brigadier tree for the player commands, adds the admin subtree
 * from adminTree and a separate customribbon root from customRibbonTree, and points a
 * perfectpartners alias at the contest tree. Most handlers resolve a party slot through
 * PokemonUtil.partyPokemon or partyOrFail and load the PokemonBondState through state(). They then
 * read or change that state through ContestStatManager, ContestRibbonBridge or ContestEffect, and
 * answer with chat lines or network payloads. The handlers share the static CompanionBonds.CONFIG,
 * DATA and SONGS, and register() must run before commands are registered for any of this to
 * appear.
 */
package com.example.companionbonds.contest;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.data.PlayerBondState;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.network.CompanionNetworking;
import com.example.companionbonds.network.CustomTitleSyncPayload;
import com.example.companionbonds.network.OpenContestScreenPayload;
import com.example.companionbonds.network.OpenContestSongEditorPayload;
import com.example.companionbonds.system.FriendshipBraceletLogic;
import com.example.companionbonds.util.PokemonUtil;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Static-only holder for the command tree and its handlers. Every handler returns the Brigadier
 * result code: 1 or more on success and 0 when it sent a failure or did nothing.
 */
public final class ContestCommands {
    /**
     * Tab-completion list only. Whether a stat name is accepted is decided by
     * ContestStat.fromString in parseStat, not by this array.
     */
    private static final String[] STAT_SUGGESTIONS = {"cool", "beauty", "cute", "smart", "tough"};
    /**
     * Suggestions for both the player and the admin aura argument. That argument is a greedy
     * string, so values with a colon, such as custom:1, parse whole and are resolved later in
     * setAuraOnPokemon.
     */
    private static final String[] EFFECT_SUGGESTIONS = {"auto", "none", "custom:1", "cool", "beauty", "cute", "smart", "tough", "master", "goopy", "ellie"};
    private static final String[] CUSTOM_EFFECT_SUGGESTIONS = {"heart", "cherry", "flame", "blue_flame", "soul", "end_rod", "enchant", "happy", "angry", "crit", "enchanted_hit", "damage", "note", "poof", "cloud", "smoke", "large_smoke", "ash", "white_ash", "campfire_smoke", "signal_smoke", "bubble", "bubble_pop", "splash", "fishing", "underwater", "dolphin", "nautilus", "dragon_breath", "portal", "reverse_portal", "witch", "totem", "firework", "explosion", "flash", "glow", "glow_ink", "electric_spark", "scrape", "wax_on", "wax_off", "sonic_boom", "sweep", "spit", "squid_ink", "mycelium", "crimson_spore", "warped_spore", "spore_blossom", "snowflake", "composter", "lava", "rain"};
    /**
     * Particle names followed by prefix and suffix. The particleEffect word of a custom title may
     * carry a position instead of a particle, and normalizeCustomTitleArgs reinterprets it in that
     * case.
     */
    private static final String[] CUSTOM_EFFECT_AND_POSITION_SUGGESTIONS = {"heart", "cherry", "flame", "blue_flame", "soul", "end_rod", "enchant", "happy", "angry", "crit", "enchanted_hit", "damage", "note", "poof", "cloud", "smoke", "large_smoke", "ash", "white_ash", "campfire_smoke", "signal_smoke", "bubble", "bubble_pop", "splash", "fishing", "underwater", "dolphin", "nautilus", "dragon_breath", "portal", "reverse_portal", "witch", "totem", "firework", "explosion", "flash", "glow", "glow_ink", "electric_spark", "scrape", "wax_on", "wax_off", "sonic_boom", "sweep", "spit", "squid_ink", "mycelium", "crimson_spore", "warped_spore", "spore_blossom", "snowflake", "composter", "lava", "rain", "prefix", "suffix"};
    /**
     * Position suggestions for the last argument of a custom title give. When the shortest give
     * form omits both effect and position, the handler passes "suffix".
     */
    private static final String[] CUSTOM_TITLE_POSITION_SUGGESTIONS = {"suffix", "prefix"};
    /**
     * ASCII unit separator control character used by partySummary. It joins the six per-slot
     * fields of each summary string, so a string always holds five separators and can be split
     * back into one field per slot.
     */
    private static final String SEP = "\u001F";
    /**
     * Vanilla command permission level 2. It gates every admin literal and the customribbon root,
     * and it also lets a source skip the song quotas and manage songs made by other players.
     */
    private static final int PERMISSION_ADMIN = 2;

    /**
     * Never instantiated; all members are static.
     */
    private ContestCommands() {
    }

    /**
     * Only subscribes the listener. The commands exist only if this runs before the server fires
     * RegisterCommandsEvent.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ContestCommands::onRegisterCommands);
    }

    /**
     * Builds the player-facing contest tree. Every slot argument is bounded 1..6 by
     * IntegerArgumentType, so handlers never see an out-of-range slot. Minigame, challenge and
     * accept fall back to slot 1, and minigame and challenge fall back to a null song, when those
     * arguments are left out. Song and aura arguments are greedy strings, so they sit last in
     * their branch and take the rest of the input, spaces included.
     */
    private static void onRegisterCommands(RegisterCommandsEvent event) {
        // Bare /contest goes to openDefault, which picks the first occupied slot, while /contest
        // <slot> opens that slot directly. The admin subtree is attached last through adminTree,
        // and its literals carry their own permission checks.
        LiteralArgumentBuilder<CommandSourceStack> contest = Commands.literal("contest")
                .executes(ctx -> openDefault(ctx.getSource().getPlayerOrException()))
                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                        .executes(ctx -> open(ctx.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(ctx, "slot"))))
                .then(Commands.literal("show")
                        .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                .executes(ctx -> show(ctx.getSource(), ctx.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(ctx, "slot")))))
                .then(Commands.literal("shout")
                        .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                .executes(ctx -> shout(ctx.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(ctx, "slot")))))
                .then(Commands.literal("aura")
                        .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                .executes(ctx -> listAuras(ctx.getSource(), ctx.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(ctx, "slot")))
                                .then(Commands.argument("aura", StringArgumentType.greedyString())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(EFFECT_SUGGESTIONS, b))
                                        .executes(ctx -> setAura(
                                                ctx.getSource(),
                                                ctx.getSource().getPlayerOrException(),
                                                IntegerArgumentType.getInteger(ctx, "slot"),
                                                StringArgumentType.getString(ctx, "aura")))))
                )
                .then(Commands.literal("messages")
                        .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                .executes(ctx -> toggleMessages(ctx.getSource(), ctx.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(ctx, "slot")))))
                .then(Commands.literal("minigame")
                        .executes(ctx -> ContestMinigameSystem.openSolo(ctx.getSource().getPlayerOrException(), 1, null))
                        .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                .executes(ctx -> ContestMinigameSystem.openSolo(ctx.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(ctx, "slot"), null))
                                .then(Commands.argument("song", StringArgumentType.greedyString())
                                        .suggests((c, b) -> suggestSongs(b))
                                        .executes(ctx -> ContestMinigameSystem.openSolo(ctx.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(ctx, "slot"), StringArgumentType.getString(ctx, "song")))))
                        .then(Commands.argument("song", StringArgumentType.greedyString())
                                .suggests((c, b) -> suggestSongs(b))
                                .executes(ctx -> ContestMinigameSystem.openSolo(ctx.getSource().getPlayerOrException(), 1, StringArgumentType.getString(ctx, "song")))))
                .then(Commands.literal("challenge")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> ContestMinigameSystem.challenge(ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "player"), 1, null))
                                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                        .executes(ctx -> ContestMinigameSystem.challenge(ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "player"), IntegerArgumentType.getInteger(ctx, "slot"), null))
                                        .then(Commands.argument("song", StringArgumentType.greedyString())
                                                .suggests((c, b) -> suggestSongs(b))
                                                .executes(ctx -> ContestMinigameSystem.challenge(ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "player"), IntegerArgumentType.getInteger(ctx, "slot"), StringArgumentType.getString(ctx, "song")))))
                                .then(Commands.argument("song", StringArgumentType.greedyString())
                                        .suggests((c, b) -> suggestSongs(b))
                                        .executes(ctx -> ContestMinigameSystem.challenge(ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "player"), 1, StringArgumentType.getString(ctx, "song")))))
                )
                .then(Commands.literal("accept")
                        .executes(ctx -> ContestMinigameSystem.accept(ctx.getSource().getPlayerOrException(), 1))
                        .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                .executes(ctx -> ContestMinigameSystem.accept(ctx.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(ctx, "slot")))))
                .then(Commands.literal("decline")
                        .executes(ctx -> ContestMinigameSystem.decline(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("song")
                        .then(Commands.literal("list")
                                .executes(ctx -> listSongs(ctx.getSource())))
                        .then(Commands.literal("new")
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(ctx -> editSong(ctx.getSource(), StringArgumentType.getString(ctx, "name"), true))))
                        .then(Commands.literal("edit")
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .suggests((c, b) -> suggestSongs(b))
                                        .executes(ctx -> editSong(ctx.getSource(), StringArgumentType.getString(ctx, "name"), false))))
                        .then(Commands.literal("delete")
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .suggests((c, b) -> suggestSongs(b))
                                        .executes(ctx -> deleteSong(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                )
                .then(Commands.literal("marks")
                        .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                .executes(ctx -> showMarks(ctx.getSource(), ctx.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(ctx, "slot")))))
                .then(Commands.literal("party")
                        .executes(ctx -> party(ctx.getSource(), ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("help")
                        .executes(ctx -> help(ctx.getSource())))
                .then(Commands.literal("guide")
                        .executes(ctx -> guide(ctx.getSource())))
                .then(adminTree());

        // The contest root must be registered first. The alias below looks it up with
        // getRoot().getChild("contest"), and that lookup would find nothing if the order were
        // reversed.
        event.getDispatcher().register(contest);
        // The alias redirects to the contest node, so arguments typed after perfectpartners are
        // parsed by the contest tree and reach the same handlers.
        event.getDispatcher().register(Commands.literal("perfectpartners")
                .redirect(event.getDispatcher().getRoot().getChild("contest")));
        // The custom title tools are also registered as their own root, which is gated as a whole
        // by hasAdminPermission.
        event.getDispatcher().register(customRibbonTree());
    }

    /**
     * Builds /customribbon, which calls the same handlers as /contest admin customtitle. The
     * requires on the root hides and blocks the whole tree for sources below permission level 2.
     * The give command has three lengths. With the title only, it passes effect "" and position
     * "suffix". With a particleEffect, it passes position "", so a word of prefix or suffix there
     * is treated as the position. With all three, it passes them as given. The title uses
     * StringArgumentType.string(), so a title with spaces must be quoted. Select takes an index of
     * at least 1, matching the 1-based numbering printed by list.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> customRibbonTree() {
        return Commands.literal("customribbon")
                .requires(ContestCommands::hasAdminPermission)
                .then(Commands.literal("give")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                        .then(Commands.argument("hexColor", StringArgumentType.word())
                                                .then(Commands.argument("title", StringArgumentType.string())
                                                        .executes(ctx -> adminCustomTitleGive(ctx.getSource(),
                                                                EntityArgument.getPlayer(ctx, "player"),
                                                                IntegerArgumentType.getInteger(ctx, "slot"),
                                                                StringArgumentType.getString(ctx, "hexColor"),
                                                                StringArgumentType.getString(ctx, "title"),
                                                                "",
                                                                "suffix"))
                                                        .then(Commands.argument("particleEffect", StringArgumentType.word())
                                                                .suggests((c, b) -> SharedSuggestionProvider.suggest(CUSTOM_EFFECT_AND_POSITION_SUGGESTIONS, b))
                                                                .executes(ctx -> adminCustomTitleGive(ctx.getSource(),
                                                                        EntityArgument.getPlayer(ctx, "player"),
                                                                        IntegerArgumentType.getInteger(ctx, "slot"),
                                                                        StringArgumentType.getString(ctx, "hexColor"),
                                                                        StringArgumentType.getString(ctx, "title"),
                                                                        StringArgumentType.getString(ctx, "particleEffect"),
                                                                        ""))
                                                                .then(Commands.argument("position", StringArgumentType.word())
                                                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(CUSTOM_TITLE_POSITION_SUGGESTIONS, b))
                                                                        .executes(ctx -> adminCustomTitleGive(ctx.getSource(),
                                                                                EntityArgument.getPlayer(ctx, "player"),
                                                                                IntegerArgumentType.getInteger(ctx, "slot"),
                                                                                StringArgumentType.getString(ctx, "hexColor"),
                                                                                StringArgumentType.getString(ctx, "title"),
                                                                                StringArgumentType.getString(ctx, "particleEffect"),
                                                                                StringArgumentType.getString(ctx, "position"))))))))))
                .then(Commands.literal("select")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                        .then(Commands.argument("index", IntegerArgumentType.integer(1))
                                                .executes(ctx -> adminCustomTitleSelect(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        IntegerArgumentType.getInteger(ctx, "slot"),
                                                        IntegerArgumentType.getInteger(ctx, "index")))))))
                .then(Commands.literal("list")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                        .executes(ctx -> adminCustomTitleList(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player"),
                                                IntegerArgumentType.getInteger(ctx, "slot"))))))
                .then(Commands.literal("clear")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                        .executes(ctx -> adminCustomTitleClear(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player"),
                                                IntegerArgumentType.getInteger(ctx, "slot"))))));
    }

    /**
     * Builds /contest admin. Every literal goes through adminLiteral, so each level checks
     * permission again. set accepts values 0..255 and add accepts -255..255. max reuses adminSet
     * with 255. maxall sets all five stats. clear wipes all of the Pokémon's data, while clearstat
     * resets one stat. The customtitle branch repeats the customribbon tree, and its inner
     * literals rely on the permission check of the gated customtitle node above them.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> adminTree() {
        return adminLiteral("admin")
                .then(adminLiteral("set")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                        .then(Commands.argument("stat", StringArgumentType.word())
                                                .suggests((c, b) -> SharedSuggestionProvider.suggest(STAT_SUGGESTIONS, b))
                                                .then(Commands.argument("value", IntegerArgumentType.integer(0, 255))
                                                        .executes(ctx -> adminSet(
                                                                ctx.getSource(),
                                                                EntityArgument.getPlayer(ctx, "player"),
                                                                IntegerArgumentType.getInteger(ctx, "slot"),
                                                                StringArgumentType.getString(ctx, "stat"),
                                                                IntegerArgumentType.getInteger(ctx, "value")))))))
                )
                .then(adminLiteral("add")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                        .then(Commands.argument("stat", StringArgumentType.word())
                                                .suggests((c, b) -> SharedSuggestionProvider.suggest(STAT_SUGGESTIONS, b))
                                                .then(Commands.argument("amount", IntegerArgumentType.integer(-255, 255))
                                                        .executes(ctx -> adminAdd(
                                                                ctx.getSource(),
                                                                EntityArgument.getPlayer(ctx, "player"),
                                                                IntegerArgumentType.getInteger(ctx, "slot"),
                                                                StringArgumentType.getString(ctx, "stat"),
                                                                IntegerArgumentType.getInteger(ctx, "amount")))))))
                )
                .then(adminLiteral("max")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                        .then(Commands.argument("stat", StringArgumentType.word())
                                                .suggests((c, b) -> SharedSuggestionProvider.suggest(STAT_SUGGESTIONS, b))
                                                .executes(ctx -> adminSet(
                                                        ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        IntegerArgumentType.getInteger(ctx, "slot"),
                                                        StringArgumentType.getString(ctx, "stat"),
                                                        255)))))
                )
                .then(adminLiteral("maxall")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                        .executes(ctx -> adminMaxAll(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"), IntegerArgumentType.getInteger(ctx, "slot")))))
                )
                .then(adminLiteral("clear")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                        .executes(ctx -> adminClearAll(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"), IntegerArgumentType.getInteger(ctx, "slot")))))
                )
                .then(adminLiteral("clearstat")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                        .then(Commands.argument("stat", StringArgumentType.word())
                                                .suggests((c, b) -> SharedSuggestionProvider.suggest(STAT_SUGGESTIONS, b))
                                                .executes(ctx -> adminClearStat(
                                                        ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        IntegerArgumentType.getInteger(ctx, "slot"),
                                                        StringArgumentType.getString(ctx, "stat")))))))
                .then(adminLiteral("aura")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                        .then(Commands.argument("aura", StringArgumentType.greedyString())
                                                .suggests((c, b) -> SharedSuggestionProvider.suggest(EFFECT_SUGGESTIONS, b))
                                                .executes(ctx -> adminAura(
                                                        ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        IntegerArgumentType.getInteger(ctx, "slot"),
                                                        StringArgumentType.getString(ctx, "aura")))))))
                .then(adminLiteral("giveallmarks")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                        .executes(ctx -> adminGiveAllMarks(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"), IntegerArgumentType.getInteger(ctx, "slot")))))
                )
                .then(adminLiteral("customtitle")
                .then(Commands.literal("give")
                .then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                .then(Commands.argument("hexColor", StringArgumentType.word())
                .then(Commands.argument("title", StringArgumentType.string())
                .executes(ctx -> adminCustomTitleGive(ctx.getSource(),
                EntityArgument.getPlayer(ctx, "player"),
                IntegerArgumentType.getInteger(ctx, "slot"),
                StringArgumentType.getString(ctx, "hexColor"),
                StringArgumentType.getString(ctx, "title"),
                "",
                "suffix"))
                .then(Commands.argument("particleEffect", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(CUSTOM_EFFECT_AND_POSITION_SUGGESTIONS, b))
                .executes(ctx -> adminCustomTitleGive(ctx.getSource(),
                EntityArgument.getPlayer(ctx, "player"),
                IntegerArgumentType.getInteger(ctx, "slot"),
                StringArgumentType.getString(ctx, "hexColor"),
                StringArgumentType.getString(ctx, "title"),
                StringArgumentType.getString(ctx, "particleEffect"),
                ""))
                .then(Commands.argument("position", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(CUSTOM_TITLE_POSITION_SUGGESTIONS, b))
                .executes(ctx -> adminCustomTitleGive(ctx.getSource(),
                EntityArgument.getPlayer(ctx, "player"),
                IntegerArgumentType.getInteger(ctx, "slot"),
                StringArgumentType.getString(ctx, "hexColor"),
                StringArgumentType.getString(ctx, "title"),
                StringArgumentType.getString(ctx, "particleEffect"),
                StringArgumentType.getString(ctx, "position"))))))))))
                .then(Commands.literal("select")
                .then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                .then(Commands.argument("index", IntegerArgumentType.integer(1))
                .executes(ctx -> adminCustomTitleSelect(ctx.getSource(),
                EntityArgument.getPlayer(ctx, "player"),
                IntegerArgumentType.getInteger(ctx, "slot"),
                IntegerArgumentType.getInteger(ctx, "index")))))))
                .then(Commands.literal("list")
                .then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                .executes(ctx -> adminCustomTitleList(ctx.getSource(),
                EntityArgument.getPlayer(ctx, "player"),
                IntegerArgumentType.getInteger(ctx, "slot"))))))
                .then(Commands.literal("clear")
                .then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                .executes(ctx -> adminCustomTitleClear(ctx.getSource(),
                EntityArgument.getPlayer(ctx, "player"),
                IntegerArgumentType.getInteger(ctx, "slot")))))))
                .then(adminLiteral("givecontestmarks")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                        .executes(ctx -> adminGiveContestMarks(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"), IntegerArgumentType.getInteger(ctx, "slot")))))
                )
                .then(adminLiteral("refresh")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                        .executes(ctx -> adminRefresh(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"), IntegerArgumentType.getInteger(ctx, "slot")))))
                );
    }

    /**
     * Creates a literal that carries the admin permission requirement.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> adminLiteral(String name) {
        return Commands.literal(name).requires(ContestCommands::hasAdminPermission);
    }

    /**
     * Permission test shared by every gated node. It returns true for sources at level 2 or above,
     * such as operators and the server console.
     */
    private static boolean hasAdminPermission(CommandSourceStack source) {
        return source.hasPermission(PERMISSION_ADMIN);
    }

    /**
     * Scans slots 1 to 6 in order and opens the first occupied one. For example, with slots 1 and
     * 2 empty and slot 3 filled, this calls open(player, 3). It returns 0 with a hint only when
     * all six slots are empty.
     */
    public static int openDefault(ServerPlayer player) {
        for (int slot = 1; slot <= 6; slot++) {
            if (PokemonUtil.partyPokemon(player, slot).isPresent()) {
                return open(player, slot);
            }
        }
        player.displayClientMessage(Component.literal("No party Pokémon found. Catch a Pokémon first, then open Perfect Partners again.").withStyle(ChatFormatting.RED), false);
        return 0;
    }

    /**
     * Opens the tracker screen for one slot. The config check comes first, so a missing or
     * disabled config refuses the request before any party lookup. The Pokémon's native marks are
     * repaired before its state is read, so the payload is built from the repaired data.
     */
    private static int open(ServerPlayer player, int slot) {
        if (CompanionBonds.CONFIG == null || !CompanionBonds.CONFIG.contest.enableContestPage) {
            player.displayClientMessage(Component.literal("The Perfect Partners tracker is disabled on this server.").withStyle(ChatFormatting.GRAY), false);
            return 0;
        }
        Optional<Pokemon> maybe = PokemonUtil.partyPokemon(player, slot);
        if (maybe.isEmpty()) {
            player.displayClientMessage(Component.translatable("command.companion_bonds.no_party_slot", slot).withStyle(ChatFormatting.RED), false);
            return 0;
        }
        Pokemon pokemon = maybe.get();
        // The repair runs before state() and buildPayload, so both see the marks after repair.
        ContestRibbonBridge.repairUnsafeNativeMarks(pokemon);
        PokemonBondState state = state(pokemon);
        // The custom title sync is sent before the screen payload on the same connection, so it
        // reaches the client first.
        CompanionNetworking.sendToPlayer(player, customTitleSyncPayload(player, pokemon, state));
        PacketDistributor.sendToPlayer(player, buildPayload(player, slot, pokemon, state));
        return 1;
    }

    /**
     * Delegates to CompanionNetworking to build the sync packet from the Pokémon and its state.
     */
    private static CustomTitleSyncPayload customTitleSyncPayload(ServerPlayer player, Pokemon pokemon, PokemonBondState state) {
        return CompanionNetworking.buildCustomTitleSyncPayload(pokemon, state);
    }

    /**
     * Parses an RGB hex color and returns the fallback for null or malformed input. It trims
     * whitespace and drops one leading '#', then requires exactly six hex digits. For example, "
     * #27f595 " becomes 0x27F595, which is 2618773, while "FFF" returns the fallback.
     */
    private static int parseColorOr(String raw, int fallback) {
        if (raw == null) return fallback;
        String hex = raw.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        try {
            // The regex runs before parseInt, so only six valid hex digits reach the parser. Six
            // hex digits always fit in a positive int.
            if (!hex.matches("[0-9A-Fa-f]{6}")) return fallback;
            return Integer.parseInt(hex, 16);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Assembles everything the tracker screen shows for one slot. The ribbon line starts from the
     * mark of ContestStatManager.titleForState, or "None", and is then overridden by the first
     * rule in the chain below that matches.
     */
    private static OpenContestScreenPayload buildPayload(ServerPlayer player, int slot, Pokemon pokemon, PokemonBondState state) {
        ContestTitle title = ContestStatManager.titleForState(state);
        String ribbonLine = title == null ? "Mark: None" : "Mark: " + title.markName();

        // An active custom title takes precedence over every built-in ribbon. A null or blank
        // label shows as "Custom Title".
        PokemonBondState.CustomTitleEntry activeCustomTitle = ContestRibbonBridge.activeCustomTitle(state);
        if (activeCustomTitle != null) {
            ribbonLine = "Mark: " + (activeCustomTitle.label == null || activeCustomTitle.label.isBlank() ? "Custom Title" : activeCustomTitle.label);
        } else if (state != null && state.inkPartnerTitleAwarded && "companion_bonds:inks_partner".equals(state.activeContestRibbonId)) {
            ribbonLine = "Mark: Goopy Partner Ribbon";
        } else if (state != null && state.elliePartnerTitleAwarded && "companion_bonds:ellies_partner".equals(state.activeContestRibbonId)) {
            ribbonLine = "Mark: Ellie Partner Ribbon";
        } else if (state != null && state.perfectPartnerTitleAwarded && "companion_bonds:perfect_partner".equals(state.activeContestRibbonId)) {
            ribbonLine = "Mark: Perfect Partner Ribbon";
        } else if (state != null && state.contestMemoryRibbon && "perfect_partners:contest_memory".equals(state.activeContestRibbonId)) {
            ribbonLine = "Mark: Contest Memory Ribbon";
        } else if (state != null && state.companionMasterRibbon && "perfect_partners:master".equals(state.activeContestRibbonId)) {
            ribbonLine = "Mark: Contest Master Ribbon";
        }

        // Reported as present or absent only; no other bracelet details are sent.
        String braceletLine = FriendshipBraceletLogic.hasBracelet(pokemon) ? "Bracelet: Friendship Bracelet" : "Bracelet: None";
        // The indexes into this array follow partySummary's order: names, titles, maxed counts,
        // effect names.
        String[] party = partySummary(player);
        // The arguments are positional and must follow OpenContestScreenPayload's constructor
        // order. The boolean flags fall back to false when the state or the data store is missing,
        // and the petting flag comes from the player's own state, not the Pokémon's.
        return new OpenContestScreenPayload(
                slot,
                PokemonUtil.displayName(pokemon),
                ContestStatManager.titleLine(pokemon, state, player.getName().getString()),
                ribbonLine,
                braceletLine,
                ContestRibbonBridge.selectedEffectId(state),
                state != null && state.companionMessagesMuted,
                CompanionBonds.DATA != null && CompanionBonds.DATA.player(player.getUUID()).pettingDisabled,
                ContestStatManager.get(state, ContestStat.COOL),
                ContestStatManager.get(state, ContestStat.BEAUTY),
                ContestStatManager.get(state, ContestStat.CUTE),
                ContestStatManager.get(state, ContestStat.SMART),
                ContestStatManager.get(state, ContestStat.TOUGH),
                pokemon.getFriendship(),
                party[0],
                party[1],
                party[2],
                party[3],
                ContestRibbonBridge.customEffectsPayload(state),
                state != null && state.inkPartnerTitleAwarded,
                state != null && state.elliePartnerTitleAwarded
        );
    }

    /**
     * Builds four parallel strings that describe all six slots, with SEP between fields. The
     * separator is appended before every slot after the first, whether or not that slot is filled,
     * so field N always belongs to slot N. For example, with only slot 2 holding "Eevee", the
     * names string is an empty field, SEP, "Eevee", then four more SEPs with empty fields between
     * them.
     */
    private static String[] partySummary(ServerPlayer player) {
        StringBuilder names = new StringBuilder();
        StringBuilder titles = new StringBuilder();
        StringBuilder maxed = new StringBuilder();
        StringBuilder effects = new StringBuilder();
        for (int slot = 1; slot <= 6; slot++) {
            // Separators go in before the empty-slot check, so an empty slot still takes up its
            // position.
            if (slot > 1) {
                names.append(SEP);
                titles.append(SEP);
                maxed.append(SEP);
                effects.append(SEP);
            }
            Optional<Pokemon> maybe = PokemonUtil.partyPokemon(player, slot);
            // An empty slot leaves an empty field in all four strings.
            if (maybe.isEmpty()) continue;
            Pokemon pokemon = maybe.get();
            PokemonBondState state = state(pokemon);
            names.append(PokemonUtil.displayName(pokemon));
            titles.append(ContestStatManager.titleLine(pokemon, state, player.getName().getString()));
            // Appended as text, so the maxed field holds a decimal count such as "3".
            maxed.append(ContestStatManager.maxedCount(state));
            effects.append(effectShortNameForState(state));
        }
        return new String[]{names.toString(), titles.toString(), maxed.toString(), effects.toString()};
    }

    /**
     * Short aura label for the party summary. A custom effect id is preferred and shown by its
     * custom display name. When normalizeCustomEffectId returns null, the label falls back to the
     * built-in selected effect. A null state passes a null raw id into the normalizer.
     */
    private static String effectShortNameForState(PokemonBondState state) {
        String custom = ContestRibbonBridge.normalizeCustomEffectId(state == null ? null : state.selectedContestEffect, state);
        if (custom != null) {
            return ContestRibbonBridge.customEffectDisplayName(custom, state);
        }
        return ContestEffect.selected(state).shortName();
    }

    /**
     * Prints a party list in chat: a header, then one line per slot. Empty slots show in dark
     * gray. A filled slot shows its title line and maxed count out of 5, with a stat tooltip on
     * hover, and a click runs "/contest <slot>". The result is 1 if any slot was filled; the
     * header is printed either way.
     */
    private static int party(CommandSourceStack source, ServerPlayer player) {
        source.sendSuccess(() -> Component.literal("✦ Perfect Partners Party").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
        int shown = 0;
        for (int slot = 1; slot <= 6; slot++) {
            Optional<Pokemon> maybe = PokemonUtil.partyPokemon(player, slot);
            if (maybe.isEmpty()) {
                // The sendSuccess supplier is a lambda and needs an effectively final copy of the
                // loop variable.
                final int finalSlot = slot;
                source.sendSuccess(() -> Component.literal(finalSlot + ". Empty").withStyle(ChatFormatting.DARK_GRAY), false);
                continue;
            }
            shown++;
            Pokemon pokemon = maybe.get();
            PokemonBondState state = state(pokemon);
            // The click hint is appended to the shared tooltip, so only this list shows it, not
            // shout.
            MutableComponent hover = ContestTooltipBuilder.hover(pokemon, player.getName().getString()).append(Component.literal("\n\nClick to open.").withStyle(ChatFormatting.GRAY));
            final int finalSlot = slot;
            MutableComponent line = Component.literal(slot + ". ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(ContestStatManager.titleLine(pokemon, state, player.getName().getString())).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal("  ★ " + ContestStatManager.maxedCount(state) + "/5").withStyle(ChatFormatting.GOLD));
            // The hover and click are set on the root component. The appended title and star parts
            // inherit them, so the whole line reacts.
            line.withStyle(style -> style.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover))
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/contest " + finalSlot)));
            source.sendSuccess(() -> line, false);
        }
        return shown > 0 ? 1 : 0;
    }

    /**
     * Prints one slot's stats privately to the command source: a title header, one fullStatLine
     * per ContestStat, then a summary line. The summary has the maxed count out of 5, the total
     * against ContestStat.TOTAL_MAX_VALUE, and the aura name.
     */
    private static int show(CommandSourceStack source, ServerPlayer player, int slot) {
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        Pokemon pokemon = maybe.get();
        PokemonBondState state = state(pokemon);
        source.sendSuccess(() -> Component.literal("✦ " + ContestStatManager.titleLine(pokemon, state, player.getName().getString())).withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
        for (ContestStat stat : ContestStat.values()) {
            source.sendSuccess(() -> ContestStatManager.fullStatLine(state, stat), false);
        }
        String custom = ContestRibbonBridge.normalizeCustomEffectId(state.selectedContestEffect, state);
        // A custom effect shows its custom display name. Otherwise the long displayName of the
        // built-in effect is used, unlike the short name in the party summary.
        String aura = custom != null ? ContestRibbonBridge.customEffectDisplayName(custom, state) : ContestEffect.selected(state).displayName;
        source.sendSuccess(() -> Component.literal("Maxed " + ContestStatManager.maxedCount(state) + "/5 • Total " + ContestStatManager.total(state) + "/" + ContestStat.TOTAL_MAX_VALUE + " • Aura " + aura).withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * Broadcasts a hoverable stat card for one slot. It is rate-limited per player by a cooldown
     * in game ticks taken from config and clamped to at least 0. It returns 0 before doing
     * anything when the data store is not loaded.
     */
    private static int shout(ServerPlayer player, int slot) {
        if (CompanionBonds.DATA == null) return 0;
        long now = player.level().getGameTime();
        PlayerBondState playerState = CompanionBonds.DATA.player(player.getUUID());
        int cooldown = Math.max(0, CompanionBonds.CONFIG.contest.shoutCooldownTicks);
        // Elapsed time is measured in the game time of the player's current level, against the
        // tick stored on the player's bond state.
        if (now - playerState.lastContestShoutTick < cooldown) {
            // Remaining ticks become seconds, rounded up. For example, a cooldown of 200 with the
            // last shout at tick 100 and now at 250 leaves 50 ticks, which is 2.5 seconds and is
            // shown as 3.
            int seconds = (int) Math.ceil((cooldown - (now - playerState.lastContestShoutTick)) / 20.0);
            PokemonUtil.send(player, true, Component.translatable("command.companion_bonds.contest_shout_cooldown", seconds).withStyle(ChatFormatting.GRAY));
            return 0;
        }

        Optional<Pokemon> maybe = PokemonUtil.partyPokemon(player, slot);
        if (maybe.isEmpty()) {
            player.displayClientMessage(Component.translatable("command.companion_bonds.no_party_slot", slot).withStyle(ChatFormatting.RED), false);
            return 0;
        }
        Pokemon pokemon = maybe.get();
        // Only the bracketed Pokémon name carries the tooltip; the rest of the message is plain
        // text.
        MutableComponent hover = ContestTooltipBuilder.hover(pokemon, player.getName().getString());
        MutableComponent message = Component.literal("✦ ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(player.getName().getString() + "'s ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal("[" + PokemonUtil.displayName(pokemon) + "]").withStyle(style -> style.withColor(ChatFormatting.AQUA).withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover))))
                .append(Component.literal(" shared their Contest stats").withStyle(ChatFormatting.DARK_GRAY));
        broadcastShout(player, message);
        // The timestamp is stored only after a successful broadcast, so a failed slot lookup or a
        // cooldown refusal does not restart the cooldown.
        playerState.lastContestShoutTick = now;
        return 1;
    }

    /**
     * Lists the auras unlocked for one slot by joining the built-in unlocked list and the custom
     * effect list into a single message. It then adds a usage hint with the slot already filled
     * in.
     */
    private static int listAuras(CommandSourceStack source, ServerPlayer player, int slot) {
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        Pokemon pokemon = maybe.get();
        PokemonBondState state = state(pokemon);
        source.sendSuccess(() -> Component.literal("Unlocked auras for " + PokemonUtil.displayName(pokemon) + ": " + ContestEffect.unlockedList(state) + ContestRibbonBridge.unlockedCustomEffectList(state)).withStyle(ChatFormatting.AQUA), false);
        source.sendSuccess(() -> Component.literal("Use /contest aura " + slot + " <aura>.").withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * Player route to aura selection, with the unlock check enforced, unlike adminAura.
     */
    private static int setAura(CommandSourceStack source, ServerPlayer player, int slot, String rawEffect) {
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        return setAuraOnPokemon(source, maybe.get(), rawEffect, false);
    }

    /**
     * Resolves a typed aura and stores its id as state.selectedContestEffect. Custom ids are tried
     * first, and this method applies no unlock check of its own to them: whatever
     * normalizeCustomEffectId returns is stored. Built-in names go through
     * ContestEffect.fromString. The unlock check applies only when bypassLock is false, which is
     * how adminAura can set a locked aura.
     */
    private static int setAuraOnPokemon(CommandSourceStack source, Pokemon pokemon, String rawEffect, boolean bypassLock) {
        PokemonBondState state = state(pokemon);
        String customId = ContestRibbonBridge.normalizeCustomEffectId(rawEffect, state);
        if (customId != null) {
            if (state != null) {
                state.selectedContestEffect = customId;
            }
            source.sendSuccess(() -> Component.literal("Selected " + ContestRibbonBridge.customEffectDisplayName(customId, state) + " for " + PokemonUtil.displayName(pokemon) + ".").withStyle(ChatFormatting.LIGHT_PURPLE), false);
            return 1;
        }

        // A null result means the text named neither a custom effect nor a built-in one.
        ContestEffect effect = ContestEffect.fromString(rawEffect);
        if (effect == null) {
            source.sendFailure(Component.literal("Unknown aura: " + rawEffect + ". Use auto, none, custom:1, cool, beauty, cute, smart, tough, or master."));
            return 0;
        }
        // Players can pick only unlocked built-in auras; the admin route passes bypassLock true
        // and skips this check.
        if (!bypassLock && !effect.isUnlocked(state)) {
            source.sendFailure(Component.literal(effect.displayName + " is not unlocked yet for " + PokemonUtil.displayName(pokemon) + "."));
            return 0;
        }
        if (state != null) {
            // Stores the effect's id rather than the raw text, so aliases accepted by fromString
            // are saved in one canonical form.
            state.selectedContestEffect = effect.id;
        }
        source.sendSuccess(() -> Component.literal("Selected " + effect.displayName + " for " + PokemonUtil.displayName(pokemon) + ".").withStyle(effect.color), false);
        return 1;
    }

    /**
     * Flips the per-Pokémon mute flag for companion messages and reports the new state. It returns
     * 0 with no message when the state is unavailable.
     */
    private static int toggleMessages(CommandSourceStack source, ServerPlayer player, int slot) {
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        Pokemon pokemon = maybe.get();
        PokemonBondState state = state(pokemon);
        if (state == null) return 0;
        state.companionMessagesMuted = !state.companionMessagesMuted;
        source.sendSuccess(() -> Component.literal((state.companionMessagesMuted ? "Muted" : "Enabled") + " Perfect Partners messages for " + PokemonUtil.displayName(pokemon) + ".").withStyle(state.companionMessagesMuted ? ChatFormatting.GRAY : ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * Prints which native mark id each contest stat maps to, then the fixed friendship and memory
     * mappings, the number of native contest marks loaded, and the admin command that grants them
     * all.
     */
    private static int showMarks(CommandSourceStack source, ServerPlayer player, int slot) {
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        Pokemon pokemon = maybe.get();
        source.sendSuccess(() -> Component.literal("Base Cobblemon marks used by Perfect Partners for " + PokemonUtil.displayName(pokemon) + ":").withStyle(ChatFormatting.GOLD), false);
        for (ContestStat stat : ContestStat.values()) {
            source.sendSuccess(() -> Component.literal(stat.symbol + " " + stat.displayName + " → " + ContestRibbonBridge.nativeMarkId(stat)).withStyle(stat.color), false);
        }
        source.sendSuccess(() -> Component.literal("♥ Max Friendship → cobblemon:ribbon_best_friends").withStyle(ChatFormatting.LIGHT_PURPLE), false);
        source.sendSuccess(() -> Component.literal("★ Max Friendship + Master Contest → cobblemon:ribbon_memory_contest").withStyle(ChatFormatting.GOLD), false);
        source.sendSuccess(() -> Component.literal("All base Cobblemon contest marks loaded: " + ContestRibbonBridge.contestMarks().size()).withStyle(ChatFormatting.AQUA), false);
        source.sendSuccess(() -> Component.literal("Admins: /contest admin givecontestmarks <player> <slot> gives every base Cobblemon contest mark.").withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * Sends a shout either to every online player, or to players in the same level within the
     * configured radius. The radius is squared once so it can be compared with distanceToSqr,
     * which avoids a square root for each player. For example, a radius of 32 gives 1024, so a
     * player 30 blocks away (900) receives it. The sender is at distance 0 and always passes.
     */
    private static void broadcastShout(ServerPlayer player, MutableComponent message) {
        if (CompanionBonds.CONFIG.contest.shoutToAllPlayers) {
            for (ServerPlayer target : player.getServer().getPlayerList().getPlayers()) target.sendSystemMessage(message);
            return;
        }
        double radiusSqr = CompanionBonds.CONFIG.contest.shoutRadiusBlocks * CompanionBonds.CONFIG.contest.shoutRadiusBlocks;
        for (ServerPlayer target : player.getServer().getPlayerList().getPlayers()) {
            // The same-level check comes first, because coordinates in different dimensions are
            // not comparable.
            if (target.level() == player.level() && target.distanceToSqr(player) <= radiusSqr) target.sendSystemMessage(message);
        }
    }

    /**
     * Static help text; it reads no state and always returns 1.
     */
    private static int help(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("✦ Cobblemon: Perfect Partners").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
        source.sendSuccess(() -> Component.literal("/contest, K, or Contest Journal  Open the Contest tracker").withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("/contest minigame [slot]  Start a solo Contest rhythm match").withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("/contest <slot>       Open one party Pokémon").withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("/contest show <slot>  Print stats privately").withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("/contest shout <slot> Share hoverable stats").withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("/contest aura <slot> [aura]  View/select aura").withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("/contest messages <slot> Toggle partner messages").withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("/contest marks <slot> Show native Cobblemon mark mapping").withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("Training: Cool=battle wins, Beauty=use items, Cute=headpats, Smart=use villager workstations, anvils, or study/crafting blocks near partner, Tough=travel with partner. Friendship Bracelet speeds all growth.").withStyle(ChatFormatting.AQUA), false);
        source.sendSuccess(() -> Component.literal("/contest guide       Show exactly how to train each stat").withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("/contest minigame <slot> [song]  Play a solo Contest song").withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("/contest challenge <player> [slot] [song]  Challenge another player").withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("/contest accept [slot] / /contest decline  Answer a challenge").withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("/contest song list|new|edit  Manage server Contest songs").withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("/contest admin givecontestmarks <player> <slot> Give every base Cobblemon contest mark").withStyle(ChatFormatting.DARK_GRAY), false);
        return 1;
    }

    /**
     * Static training guide for the five stats, friendship, leaves, the memory ribbon and the
     * minigame; it always returns 1.
     */
    private static int guide(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("✦ Contest Training Guide").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
        source.sendSuccess(() -> Component.literal("✦ Cool: win battles with that Pokémon.").withStyle(ContestStat.COOL.color), false);
        source.sendSuccess(() -> Component.literal("✧ Beauty: use items on the Pokémon. Vitamins, medicine, candies, and similar item uses count.").withStyle(ContestStat.BEAUTY.color), false);
        source.sendSuccess(() -> Component.literal("♥ Cute: headpat the Pokémon directly.").withStyle(ContestStat.CUTE.color), false);
        source.sendSuccess(() -> Component.literal("◆ Smart: use villager workstation blocks, crafting tables, enchanting tables, anvils, furnaces, or other study/crafting blocks while it is walking nearby.").withStyle(ContestStat.SMART.color), false);
        source.sendSuccess(() -> Component.literal("⬢ Tough: travel with the Pokémon out beside you.").withStyle(ContestStat.TOUGH.color), false);
        source.sendSuccess(() -> Component.literal("Friendship: max friendship gives Cobblemon's native Best Friends Ribbon. Clearing the active title now stays cleared.").withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("Shiny Leaves: walk with a close partner to find leaves, then use 5 on that Pokémon to earn a Shiny Crown.").withStyle(ChatFormatting.GREEN), false);
        source.sendSuccess(() -> Component.literal("Memory: max friendship + all five Contest stats gives the Contest Memory Ribbon.").withStyle(ChatFormatting.GOLD), false);
        source.sendSuccess(() -> Component.literal("Contest Minigame: /contest minigame <slot> [song] plays a server song. /contest challenge <player> [slot] [song] starts multiplayer.").withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * Lists the song names. When the global store is missing, a temporary store is used and not
     * kept, unlike editSong and deleteSong, which install one. repairDefaults runs before listing
     * so the default songs are always present.
     */
    private static int listSongs(CommandSourceStack source) {
        ContestSongStore store = CompanionBonds.SONGS == null ? new ContestSongStore() : CompanionBonds.SONGS;
        store.repairDefaults();
        source.sendSuccess(() -> Component.literal("Contest Songs").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
        for (String name : store.names()) {
            source.sendSuccess(() -> Component.literal("- " + name).withStyle(ChatFormatting.AQUA), false);
        }
        source.sendSuccess(() -> Component.literal("Use /contest song edit <name> to open the 12-row song maker. Drop MIDI files in config/companion_bonds/midi, choose lead tracks, auto-map, then save.").withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * Opens the song editor on the player's client, creating the song first when asked. Only
     * players can do this, since the editor payload needs a connection. With create set and the
     * name already taken, the existing song is reopened if the caller may manage it. With create
     * unset, the song must exist and be manageable. Songs are saved only when created here; edits
     * made in the editor are handled elsewhere.
     */
    private static int editSong(CommandSourceStack source, String rawName, boolean create) {
        ServerPlayer player;
        try {
            player = source.getPlayerOrException();
        } catch (Exception e) {
            source.sendFailure(Component.literal("Only players can edit Contest songs."));
            return 0;
        }
        // Installs a store on first use, so a new song has somewhere to live.
        if (CompanionBonds.SONGS == null) CompanionBonds.SONGS = new ContestSongStore();
        CompanionBonds.SONGS.repairDefaults();
        Optional<ContestSong> existing = CompanionBonds.SONGS.find(rawName);
        ContestSong song;
        if (create) {
            if (existing.isPresent()) {
                song = existing.get();
                if (!canManageSong(source, song)) {
                    source.sendFailure(Component.literal("A Contest song named '" + song.name + "' already belongs to " + song.creatorLabel() + "."));
                    return 0;
                }
            } else {
                if (!source.hasPermission(PERMISSION_ADMIN)) {
                    // Non-admins face two quotas. The library-wide cap of 128 songs is checked
                    // before the per-player cap of 24. At 128 songs a player is refused even with
                    // none of their own.
                    if (CompanionBonds.SONGS.songCount() >= 128) {
                        source.sendFailure(Component.literal("This server's Contest song library is full. Ask an admin to remove an unused song."));
                        return 0;
                    }
                    if (CompanionBonds.SONGS.countCreatedBy(player.getUUID()) >= 24L) {
                        source.sendFailure(Component.literal("You have reached the per-player Contest song limit. Remove one of your songs before adding another."));
                        return 0;
                    }
                }
                // A new song starts at 120 BPM, with sound on, the harp instrument and an empty
                // note string.
                song = new ContestSong(rawName, ContestSong.beatMsFromBpm(120), true, "harp", "");
                // Records the creator's UUID and name, which canManageSong and creatorLabel rely
                // on later.
                song.setCreator(player.getUUID().toString(), player.getGameProfile().getName());
                CompanionBonds.SONGS.saveSong(song);
                // Written to the in-memory store first, then persisted when a server is available.
                if (source.getServer() != null) CompanionBonds.SONGS.save(source.getServer());
            }
        } else {
            if (existing.isEmpty()) {
                source.sendFailure(Component.literal("No Contest song named '" + rawName + "' was found."));
                return 0;
            }
            song = existing.get();
            if (!canManageSong(source, song)) {
                source.sendFailure(Component.literal("Only " + song.creatorLabel() + " or an admin can edit that Contest song."));
                return 0;
            }
        }
        // The editor receives the stored name, which may differ in form from the raw text typed by
        // the player.
        CompanionNetworking.sendToPlayer(player, new OpenContestSongEditorPayload(song.name, song.beatMs, song.soundEnabled, song.instrument, song.notes));
        return 1;
    }

    /**
     * Deletes a song after the same management check used for editing. The store's delete returns
     * false when it refuses, which the failure message explains as the last remaining song. The
     * store is persisted only after a successful delete.
     */
    private static int deleteSong(CommandSourceStack source, String rawName) {
        if (CompanionBonds.SONGS == null) CompanionBonds.SONGS = new ContestSongStore();
        CompanionBonds.SONGS.repairDefaults();
        Optional<ContestSong> existing = CompanionBonds.SONGS.find(rawName);
        if (existing.isEmpty()) {
            source.sendFailure(Component.literal("No Contest song named '" + rawName + "' was found."));
            return 0;
        }
        ContestSong song = existing.get();
        if (!canManageSong(source, song)) {
            source.sendFailure(Component.literal("Only " + song.creatorLabel() + " or an admin can delete that Contest song."));
            return 0;
        }
        boolean removed = CompanionBonds.SONGS.delete(rawName);
        if (removed) {
            if (source.getServer() != null) CompanionBonds.SONGS.save(source.getServer());
            // The true flag also broadcasts the message to operators, so deletions are visible to
            // admins.
            source.sendSuccess(() -> Component.literal("Deleted Contest song: " + song.name).withStyle(ChatFormatting.GRAY), true);
            return 1;
        }
        source.sendFailure(Component.literal("Could not delete that song. At least one song must remain."));
        return 0;
    }

    /**
     * Admins may manage any song. Anyone else must be the player who created it. A source below
     * level 2 that is not a player gets false, because getPlayerOrException throws.
     */
    private static boolean canManageSong(CommandSourceStack source, ContestSong song) {
        if (source.hasPermission(PERMISSION_ADMIN)) return true;
        try {
            ServerPlayer player = source.getPlayerOrException();
            return song != null && song.isCreatedBy(player.getUUID());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Completion for song arguments. It uses the same temporary-store fallback as listSongs and
     * runs repairDefaults on every suggestion request.
     */
    private static CompletableFuture<Suggestions> suggestSongs(SuggestionsBuilder builder) {
        ContestSongStore store = CompanionBonds.SONGS == null ? new ContestSongStore() : CompanionBonds.SONGS;
        store.repairDefaults();
        return SharedSuggestionProvider.suggest(store.names(), builder);
    }

    /**
     * The stat is parsed before the slot is checked, so an unknown stat reports only that error.
     * The reply shows the value returned by ContestStatManager.adminSet, not the requested one,
     * and the true flag echoes it to operators.
     */
    private static int adminSet(CommandSourceStack source, ServerPlayer player, int slot, String rawStat, int value) {
        ContestStat stat = parseStat(source, rawStat);
        if (stat == null) return 0;
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        Pokemon pokemon = maybe.get();
        int after = ContestStatManager.adminSet(pokemon, stat, value);
        source.sendSuccess(() -> Component.literal("Set " + PokemonUtil.displayName(pokemon) + " " + stat.displayName + " to " + after + ".").withStyle(stat.color), true);
        return 1;
    }

    /**
     * Adds a signed amount to one stat, bounded -255..255 by the argument. For example, -10 lowers
     * the stat, and the reply shows the resulting value as returned by the manager.
     */
    private static int adminAdd(CommandSourceStack source, ServerPlayer player, int slot, String rawStat, int amount) {
        ContestStat stat = parseStat(source, rawStat);
        if (stat == null) return 0;
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        Pokemon pokemon = maybe.get();
        int after = ContestStatManager.adminAdd(pokemon, stat, amount);
        source.sendSuccess(() -> Component.literal("Changed " + PokemonUtil.displayName(pokemon) + " " + stat.displayName + " to " + after + ".").withStyle(stat.color), true);
        return 1;
    }

    /**
     * Resets a single stat; the other stats and the rest of the state are left alone.
     */
    private static int adminClearStat(CommandSourceStack source, ServerPlayer player, int slot, String rawStat) {
        ContestStat stat = parseStat(source, rawStat);
        if (stat == null) return 0;
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        Pokemon pokemon = maybe.get();
        ContestStatManager.adminClear(pokemon, stat);
        source.sendSuccess(() -> Component.literal("Cleared " + PokemonUtil.displayName(pokemon) + " " + stat.displayName + ".").withStyle(stat.color), true);
        return 1;
    }

    /**
     * Calls ContestStatManager.adminClearAll, which covers all of the Pokémon's bond data, not
     * just one stat.
     */
    private static int adminClearAll(CommandSourceStack source, ServerPlayer player, int slot) {
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        Pokemon pokemon = maybe.get();
        ContestStatManager.adminClearAll(pokemon);
        source.sendSuccess(() -> Component.literal("Cleared all Perfect Partners data for " + PokemonUtil.displayName(pokemon) + ".").withStyle(ChatFormatting.GRAY), true);
        return 1;
    }

    /**
     * Sets all five stats to 255 one by one, then refreshes ribbons once at the end, so ribbon
     * rules are checked against the final, all-maxed values.
     */
    private static int adminMaxAll(CommandSourceStack source, ServerPlayer player, int slot) {
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        Pokemon pokemon = maybe.get();
        for (ContestStat stat : ContestStat.values()) ContestStatManager.adminSet(pokemon, stat, 255);
        ContestStatManager.refreshRibbons(pokemon);
        source.sendSuccess(() -> Component.literal("Maxed every Contest Condition for " + PokemonUtil.displayName(pokemon) + ".").withStyle(ChatFormatting.GOLD), true);
        return 1;
    }

    /**
     * Admin route to aura selection; bypassLock true lets it set a built-in aura that is not yet
     * unlocked.
     */
    private static int adminAura(CommandSourceStack source, ServerPlayer player, int slot, String rawEffect) {
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        return setAuraOnPokemon(source, maybe.get(), rawEffect, true);
    }

    /**
     * Grants every native mark through ContestRibbonBridge using the player and slot. It checks
     * the slot itself with a literal message instead of partyOrFail. A count of 0 is reported as
     * the mark registry possibly not being loaded.
     */
    private static int adminGiveAllMarks(CommandSourceStack source, ServerPlayer player, int slot) {
        if (PokemonUtil.partyPokemon(player, slot).isEmpty()) {
            source.sendFailure(Component.literal("No Pokémon in slot " + slot + "."));
            return 0;
        }
        int count = ContestRibbonBridge.giveAllNativeMarks(player, slot);
        if (count > 0) {
            source.sendSuccess(() -> Component.literal("Gave " + count + " native Cobblemon marks to " + player.getGameProfile().getName() + " slot " + slot + ".").withStyle(ChatFormatting.GOLD), true);
        } else {
            source.sendFailure(Component.literal("Could not give native Cobblemon marks. The mark registry may not be loaded yet."));
        }
        return count > 0 ? 1 : 0;
    }

    /**
     * Shorter overload that forwards an empty position, which normalizeCustomTitleArgs and the
     * bridge then resolve.
     */
    private static int adminCustomTitleGive(CommandSourceStack source, ServerPlayer player, int slot, String hexColor, String title, String particleEffect) {
        return adminCustomTitleGive(source, player, slot, hexColor, title, particleEffect, "");
    }

    /**
     * Gives a custom title to a slot's Pokémon. The checks run in order: slot exists, title not
     * blank (null counts as blank), then a six-digit hex color. On success, the owner gets a fresh
     * sync. If the Pokémon is out as an entity, the sync is also broadcast to other clients. The
     * reply numbers the entry by the size of the title list after the give.
     */
    private static int adminCustomTitleGive(CommandSourceStack source, ServerPlayer player, int slot, String hexColor, String title, String particleEffect, String rawPosition) {
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        Pokemon pokemon = maybe.get();
        if (title != null && !title.isBlank()) {
            if (!isValidHex(hexColor)) {
                source.sendFailure(Component.literal("Use a 6-digit hex color, like 27F595."));
                return 0;
            }
            PokemonBondState state = state(pokemon);
            // Separates the particle from the position, since the shorter command form may put a
            // position word in the effect slot.
            CustomTitleArgs customArgs = normalizeCustomTitleArgs(particleEffect, rawPosition);
            // A missing state or a refusal from giveCustomTitle both end in the generic failure
            // message below.
            if (state != null && ContestRibbonBridge.giveCustomTitle(pokemon, state, title, hexColor, customArgs.effect(), customArgs.position())) {
                CompanionNetworking.sendToPlayer(player, customTitleSyncPayload(player, pokemon, state));
                PokemonEntity entity = pokemon.getEntity();
                if (entity != null) CompanionNetworking.broadcastCustomTitleSync(entity, state);
                // The effect is shown only when one was kept after normalization.
                String effectMsg = customArgs.effect().isBlank() ? "" : " • " + customArgs.effect();
                String positionMsg = ContestRibbonBridge.normalizeCustomTitlePosition(customArgs.position());
                source.sendSuccess(() -> Component.literal("Custom ribbon #" + state.customTitles.size() + ": " + ContestStatManager.customTitleLine(state, PokemonUtil.displayName(pokemon)) + " • " + positionMsg + effectMsg).withStyle(ChatFormatting.GOLD), true);
                return 1;
            }
            source.sendFailure(Component.literal("Could not apply custom title."));
            return 0;
        }
        source.sendFailure(Component.literal("Custom title cannot be blank."));
        return 0;
    }

    private record CustomTitleArgs(String effect, String position) {
    }

    /**
     * Splits the effect and position words for a custom title. The effect is sanitized and the
     * position normalized first. Then, if the effect word is prefix or suffix and no position was
     * given, that word becomes the position and the effect is cleared. Matching ignores case,
     * trims, and treats '-' as '_'. For example, effect "PREFIX" with position "" gives position
     * "prefix" and no effect. If a position is given, a "prefix" effect word stays as the effect
     * and only goes through sanitizing.
     */
    private static CustomTitleArgs normalizeCustomTitleArgs(String rawEffect, String rawPosition) {
        String effect = ContestEffect.sanitizeCustomEffect(rawEffect);
        String position = ContestRibbonBridge.normalizeCustomTitlePosition(rawPosition);
        String first = rawEffect == null ? "" : rawEffect.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        if ((first.equals("prefix") || first.equals("suffix")) && (rawPosition == null || rawPosition.isBlank())) {
            position = first;
            effect = "";
        }
        return new CustomTitleArgs(effect, position);
    }

    /**
     * Makes the 1-based index entry the active custom title. selectCustomTitle returns false when
     * there is no such entry, and in that case no sync is sent. On success, the owner and nearby
     * clients are resynced and the reply shows the new title line.
     */
    private static int adminCustomTitleSelect(CommandSourceStack source, ServerPlayer player, int slot, int index) {
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        Pokemon pokemon = maybe.get();
        PokemonBondState state = state(pokemon);
        if (!ContestRibbonBridge.selectCustomTitle(pokemon, state, index)) {
            source.sendFailure(Component.literal("No custom ribbon #" + index + " on that Pokémon."));
            return 0;
        }
        CompanionNetworking.sendToPlayer(player, customTitleSyncPayload(player, pokemon, state));
        PokemonEntity entity = pokemon.getEntity();
        if (entity != null) CompanionNetworking.broadcastCustomTitleSync(entity, state);
        source.sendSuccess(() -> Component.literal("Selected custom ribbon #" + index + " for " + PokemonUtil.displayName(pokemon) + ": " + ContestStatManager.titleLine(pokemon, state, player.getName().getString())).withStyle(ChatFormatting.GOLD), true);
        return 1;
    }

    /**
     * Lists every custom title with its 1-based index, rendered line, hex color, position, and
     * effect when one is set. The command result is the number of titles, so a Pokémon with three
     * titles returns 3.
     */
    private static int adminCustomTitleList(CommandSourceStack source, ServerPlayer player, int slot) {
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        Pokemon pokemon = maybe.get();
        PokemonBondState state = state(pokemon);
        // A missing state, a null list and an empty list all count as having no titles.
        if (state == null || state.customTitles == null || state.customTitles.isEmpty()) {
            source.sendFailure(Component.literal("That Pokémon has no custom ribbons."));
            return 0;
        }
        for (int i = 0; i < state.customTitles.size(); i++) {
            int index = i + 1;
            PokemonBondState.CustomTitleEntry entry = state.customTitles.get(i);
            source.sendSuccess(() -> Component.literal(index + ". " + ContestRibbonBridge.customTitleLine(entry, PokemonUtil.displayName(pokemon)) + " #" + entry.color + " • " + ContestRibbonBridge.normalizeCustomTitlePosition(entry.position) + (entry.effect != null && !entry.effect.isBlank() ? " • " + entry.effect : "")).withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
        return state.customTitles.size();
    }

    /**
     * Clears the active custom title and resyncs. The owner gets a blank payload built directly:
     * empty title, white 0xFFFFFF, empty effect. Nearby clients get a sync built from the cleared
     * state.
     */
    private static int adminCustomTitleClear(CommandSourceStack source, ServerPlayer player, int slot) {
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        Pokemon pokemon = maybe.get();
        PokemonBondState state = state(pokemon);
        ContestRibbonBridge.clearCustomTitle(pokemon, state);
        CompanionNetworking.sendToPlayer(player, new CustomTitleSyncPayload(pokemon.getUuid(), "", 0xFFFFFF, ""));
        PokemonEntity entity = pokemon.getEntity();
        if (entity != null) CompanionNetworking.broadcastCustomTitleSync(entity, state);
        source.sendSuccess(() -> Component.literal("Cleared custom title for " + PokemonUtil.displayName(pokemon) + ".").withStyle(ChatFormatting.GRAY), true);
        return 1;
    }

    /**
     * Accepts six hex digits with an optional leading '#'. Unlike parseColorOr, it does not trim.
     * For example, "27F595" passes, while "27F59" and "27F595 " fail.
     */
    private static boolean isValidHex(String raw) {
        if (raw == null) return false;
        String hex = raw.startsWith("#") ? raw.substring(1) : raw;
        return hex.matches("[0-9A-Fa-f]{6}");
    }

    /**
     * Grants the base contest marks to the Pokémon itself and reports how many were given. It
     * returns 0 with a failure when none were available.
     */
    private static int adminGiveContestMarks(CommandSourceStack source, ServerPlayer player, int slot) {
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        int count = ContestRibbonBridge.giveAllNativeContestMarks(maybe.get());
        if (count > 0) {
            source.sendSuccess(() -> Component.literal("Gave " + count + " base Cobblemon contest marks to " + PokemonUtil.displayName(maybe.get()) + ".").withStyle(ChatFormatting.GOLD), true);
        } else {
            source.sendFailure(Component.literal("No base Cobblemon contest marks were available to give."));
        }
        return count > 0 ? 1 : 0;
    }

    /**
     * Recomputes the contest ribbons first, then syncs native ribbons from the state. In that
     * order, the native sync reflects the fresh result.
     */
    private static int adminRefresh(CommandSourceStack source, ServerPlayer player, int slot) {
        Optional<Pokemon> maybe = partyOrFail(source, player, slot);
        if (maybe.isEmpty()) return 0;
        Pokemon pokemon = maybe.get();
        ContestStatManager.refreshRibbons(pokemon);
        ContestRibbonBridge.syncNativeRibbons(pokemon, state(pokemon));
        source.sendSuccess(() -> Component.literal("Refreshed Perfect Partners native Cobblemon marks for " + PokemonUtil.displayName(pokemon) + ".").withStyle(ChatFormatting.GOLD), true);
        return 1;
    }

    /**
     * Returns null after sending the failure message, so callers only need to return 0.
     */
    private static ContestStat parseStat(CommandSourceStack source, String raw) {
        ContestStat stat = ContestStat.fromString(raw);
        if (stat == null) {
            source.sendFailure(Component.literal("Unknown Contest stat: " + raw + ". Use cool, beauty, cute, smart, or tough. Bond is now friendship-only and awards the Partner Mark at max friendship."));
        }
        return stat;
    }

    /**
     * Looks up the bond state by the Pokémon's UUID. It returns null when the data store is not
     * loaded, so callers must be ready for null.
     */
    private static PokemonBondState state(Pokemon pokemon) {
        return CompanionBonds.DATA == null ? null : CompanionBonds.DATA.pokemon(pokemon.getUuid());
    }

    /**
     * Public slot lookup that reports an empty slot through the translatable no_party_slot
     * message. The caller still receives the empty Optional and decides what to return.
     */
    public static Optional<Pokemon> partyOrFail(CommandSourceStack source, ServerPlayer player, int slot) {
        Optional<Pokemon> maybe = PokemonUtil.partyPokemon(player, slot);
        if (maybe.isEmpty()) {
            source.sendFailure(Component.translatable("command.companion_bonds.no_party_slot", slot));
        }
        return maybe;
    }
}
