/*
 * Registers the mod's custom packets with NeoForge and holds the handlers for both directions,
 * plus server-side send helpers. Client-to-server packets cover petting, wheel petting, contest
 * effect and message toggles, config edits, minigame results and song saves. Their handlers run on
 * the main thread through enqueueWork, check that the sender is a ServerPlayer and the relevant
 * config and player data, then change bond state or call the petting, gift, contest and song
 * systems. Server-to-client packets open screens or update client state through client classes
 * looked up by name. The send helpers build petting animation, preference, crown aura and custom
 * title payloads and pick recipients by distance, entity tracking or the online player list, while
 * song saves share per-player and global cooldowns kept in static fields.
 */
package com.example.companionbonds.network;

import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.config.ConfigMenuSpec;
import com.example.companionbonds.contest.ContestEffect;
import com.example.companionbonds.contest.ContestMinigameSystem;
import com.example.companionbonds.contest.ContestRibbonBridge;
import com.example.companionbonds.contest.ContestSong;
import com.example.companionbonds.contest.ContestSongStore;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.system.GiftSystem;
import com.example.companionbonds.system.PettingSystem;
import com.example.companionbonds.util.PokemonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class CompanionNetworking {
    /**
     * The private constructor stops instantiation, because every member is static.
     */
    private CompanionNetworking() {}

    /**
     * The string passed to registrar is the network version string that NeoForge compares between
     * both sides. Each payload type is bound to its codec and handler, and its direction is fixed
     * by playToServer or playToClient.
     */
    public static void registerCommon(RegisterPayloadHandlersEvent event) {
        var registrar = event.registrar("companion_bonds");
        // Server-bound handlers read the sender from context.player() and ignore the packet unless
        // that sender is a ServerPlayer.
        registrar.playToServer(PettingStatePayload.TYPE, PettingStatePayload.CODEC, CompanionNetworking::handlePettingPacket);
        registrar.playToServer(PetPokemonPayload.TYPE, PetPokemonPayload.CODEC, CompanionNetworking::handlePetPokemon);
        registrar.playToServer(SelectContestEffectPayload.TYPE, SelectContestEffectPayload.CODEC, CompanionNetworking::handleSelectContestEffect);
        registrar.playToServer(ToggleContestMessagesPayload.TYPE, ToggleContestMessagesPayload.CODEC, CompanionNetworking::handleToggleContestMessages);
        registrar.playToServer(TogglePettingPayload.TYPE, TogglePettingPayload.CODEC, CompanionNetworking::handleTogglePetting);
        registrar.playToServer(UpdateConfigValuePayload.TYPE, UpdateConfigValuePayload.CODEC, CompanionNetworking::handleUpdateConfig);
        registrar.playToServer(ContestMinigameResultPayload.TYPE, ContestMinigameResultPayload.CODEC, CompanionNetworking::handleContestMinigameResult);
        registrar.playToServer(SaveContestSongPayload.TYPE, SaveContestSongPayload.CODEC, CompanionNetworking::handleSaveContestSong);
        // Client handlers reach client-only classes through reflection so the server never loads them.
        registrar.playToClient(OpenContestScreenPayload.TYPE, OpenContestScreenPayload.CODEC, CompanionNetworking::handleOpenContestScreen);
        registrar.playToClient(OpenContestMinigamePayload.TYPE, OpenContestMinigamePayload.CODEC, CompanionNetworking::handleOpenContestMinigame);
        registrar.playToClient(OpenContestSongEditorPayload.TYPE, OpenContestSongEditorPayload.CODEC, CompanionNetworking::handleOpenContestSongEditor);
        registrar.playToClient(OpenConfigScreenPayload.TYPE, OpenConfigScreenPayload.CODEC, CompanionNetworking::handleOpenConfigScreen);
        registrar.playToClient(OpenJournalGuidePayload.TYPE, OpenJournalGuidePayload.CODEC, CompanionNetworking::handleOpenJournalGuide);
        registrar.playToClient(OpenTrainerCardScreenPayload.TYPE, OpenTrainerCardScreenPayload.CODEC, CompanionNetworking::handleOpenTrainerCardScreen);
        registrar.playToClient(OpenShinyLeafCertificatePayload.TYPE, OpenShinyLeafCertificatePayload.CODEC, CompanionNetworking::handleOpenShinyLeafCertificate);
        // Failures in the petting preference, petting animation and crown aura handlers are logged
        // at debug level, while the screen openers and the title sync log a warning.
        registrar.playToClient(PettingPreferencesPayload.TYPE, PettingPreferencesPayload.CODEC, CompanionNetworking::handlePettingPreferences);
        registrar.playToClient(PettingAnimationPayload.TYPE, PettingAnimationPayload.CODEC, CompanionNetworking::handlePettingAnimation);
        registrar.playToClient(CrownSelfAuraPayload.TYPE, CrownSelfAuraPayload.CODEC, CompanionNetworking::handleCrownSelfAura);
        registrar.playToClient(CustomTitleSyncPayload.TYPE, CustomTitleSyncPayload.CODEC, CompanionNetworking::handleCustomTitleSync);
    }

    /**
     * The entity overloads turn a null mon into entity id -1, so viewers still get the player's
     * active flag when there is no target. This overload sends a pulse length of 0.
     */
    public static void broadcastPettingAnimation(ServerPlayer player, PokemonEntity mon, boolean active) {
        if (player == null) return;
        broadcastPettingAnimation(player, mon == null ? -1 : mon.getId(), active, 0);
    }

    public static void broadcastPettingAnimation(ServerPlayer player, PokemonEntity mon, boolean active, int pulseTicks) {
        if (player == null) return;
        broadcastPettingAnimation(player, mon == null ? -1 : mon.getId(), active, pulseTicks);
    }


    /**
     * This id overload has no pulse argument and passes 0.
     */
    public static void broadcastPettingAnimation(ServerPlayer player, int entityId, boolean active) {
        broadcastPettingAnimation(player, entityId, active, 0);
    }

    /**
     * Sends to each player in the same level within 48 blocks of the petting player, and that
     * includes the player, who is at distance 0. Distances are compared squared against 48*48 =
     * 2304, so a viewer 40 blocks away (1600) receives it and one 50 blocks away (2500) does not.
     * A negative pulseTicks value is clamped to 0.
     */
    public static void broadcastPettingAnimation(ServerPlayer player, int entityId, boolean active, int pulseTicks) {
        // Nothing is sent when the player's level is not a ServerLevel.
        if (player == null || !(player.level() instanceof ServerLevel level)) return;
        PettingAnimationPayload payload = new PettingAnimationPayload(player.getUUID(), entityId, active, Math.max(0, pulseTicks));
        double radiusSqr = 48.0D * 48.0D;
        for (ServerPlayer viewer : level.players()) {
            if (viewer.distanceToSqr(player) <= radiusSqr) {
                PacketDistributor.sendToPlayer(viewer, payload);
            }
        }
    }

    /**
     * Recipients come straight from the caller with no distance filter, and the pulse is always 0.
     * Null viewers are skipped, and a null viewer list or null UUID sends nothing.
     */
    public static void broadcastPettingAnimation(Iterable<ServerPlayer> viewers, UUID playerUuid, int entityId, boolean active) {
        if (viewers == null || playerUuid == null) return;
        PettingAnimationPayload payload = new PettingAnimationPayload(playerUuid, entityId, active, 0);
        for (ServerPlayer viewer : viewers) {
            if (viewer != null) PacketDistributor.sendToPlayer(viewer, payload);
        }
    }


    /**
     * Goes only to the aura's owner. A null or blank effect name sends nothing.
     */
    public static void sendSelfCrownAura(ServerPlayer player, String effect) {
        if (player == null || effect == null || effect.isBlank()) return;
        PacketDistributor.sendToPlayer(player, new CrownSelfAuraPayload(effect));
    }

    /**
     * The flags are layered: the wheel option also needs the server petting switch, and a missing
     * CONFIG reads as both disabled. Missing DATA reads as the player having petting enabled.
     */
    public static void sendPettingPreferences(ServerPlayer player) {
        if (player == null) return;
        boolean serverEnabled = CompanionBonds.CONFIG != null && CompanionBonds.CONFIG.friendship.enablePetting;
        boolean wheelEnabled = serverEnabled && CompanionBonds.CONFIG.friendship.enablePettingWheelOption;
        boolean playerEnabled = CompanionBonds.DATA == null || !CompanionBonds.DATA.player(player.getUUID()).pettingDisabled;
        PacketDistributor.sendToPlayer(player, new PettingPreferencesPayload(serverEnabled, wheelEnabled, playerEnabled));
    }

    /**
     * Resends preferences to each online player, so clients pick up server switch changes, as
     * handleUpdateConfig does after an accepted edit.
     */
    public static void broadcastPettingPreferences(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendPettingPreferences(player);
        }
    }

    /**
     * Goes to the players tracking the entity, and the payload is keyed by the Pokemon's UUID
     * rather than the entity id.
     */
    public static void broadcastCustomTitleSync(PokemonEntity mon, PokemonBondState state) {
        if (mon == null || mon.getPokemon() == null || state == null) return;
        CustomTitleSyncPayload payload = buildCustomTitleSyncPayload(mon.getPokemon(), state);
        PacketDistributor.sendToPlayersTrackingEntity(mon, payload);
    }

    /**
     * Chooses the displayed title from two sources: the Pokemon's active mark (the native id) and
     * the stored activeContestRibbonId. The stored id only counts when the mark is blank, is the
     * custom_title placeholder, or equals the stored id. Lookup order is a custom title by stored
     * id, then by mark id, then the active custom title when the mark is the placeholder, then the
     * three partner titles in order, each requiring its awarded flag. When nothing matches, the
     * title is empty, the color is 0xFFE8A3 and the id is the mark id.
     */
    public static CustomTitleSyncPayload buildCustomTitleSyncPayload(Pokemon pokemon, PokemonBondState state) {
        if (pokemon == null || state == null) {
            // Null input still returns a payload, with empty title and id and color 0xFFFFFF, so
            // callers need no null check.
            return new CustomTitleSyncPayload(new UUID(0L, 0L), "", 0xFFFFFF, "");
        }

        String nativeMark = nativeActiveMarkId(pokemon);
        // A null stored id becomes "", so the stored.equals calls below never run on null.
        String stored = state.activeContestRibbonId == null ? "" : state.activeContestRibbonId;
        String title = "";
        int color = 0xFFE8A3;
        String id = nativeMark;
        String name = PokemonUtil.displayName(pokemon);
        PokemonBondState.CustomTitleEntry custom = null;
        // nativeActiveMarkId returns "" instead of null, so the blank test is what covers a
        // Pokemon with no mark.
        boolean nativeBlankOrPlaceholder = nativeMark == null || nativeMark.isBlank() || "companion_bonds:custom_title".equals(nativeMark);
        // Example: with mark "" and stored companion_bonds:perfect_partner, storedMayApply is true
        // and the stored title can be picked. If the mark were a different ribbon id, the stored
        // id would be ignored.
        boolean storedMayApply = nativeBlankOrPlaceholder || stored.equals(nativeMark);

        if (storedMayApply && ContestRibbonBridge.isCustomTitleId(stored)) {
            custom = ContestRibbonBridge.customTitleById(state, stored);
            if (custom != null) id = stored;
        }
        // This falls back to the mark id when it is itself a custom title id, and this path is not
        // gated by storedMayApply.
        if (custom == null && ContestRibbonBridge.isCustomTitleId(nativeMark)) {
            custom = ContestRibbonBridge.customTitleById(state, nativeMark);
        }
        // For a placeholder mark with no id match, it takes whichever custom title the state
        // reports as active.
        if (custom == null && storedMayApply && "companion_bonds:custom_title".equals(nativeMark)) {
            custom = ContestRibbonBridge.activeCustomTitle(state);
        }
        if (custom != null) {
            // A custom title beats every partner title, and its own id replaces any id chosen
            // earlier.
            title = ContestRibbonBridge.customTitleLine(custom, name);
            color = ContestRibbonBridge.customTitleColor(custom, 0xFFE8A3);
            id = custom.id;
        } else if (state.inkPartnerTitleAwarded && ("companion_bonds:inks_partner".equals(nativeMark)
                || (storedMayApply && "companion_bonds:inks_partner".equals(stored)))) {
            // Example: with inkPartnerTitleAwarded true, mark "" and stored
            // companion_bonds:inks_partner, this branch gives the title color 0xB8A1E5 even though
            // no mark is active.
            title = "Goopy " + name;
            color = 0xB8A1E5;
            id = "companion_bonds:inks_partner";
        } else if (state.elliePartnerTitleAwarded && ("companion_bonds:ellies_partner".equals(nativeMark)
                || (storedMayApply && "companion_bonds:ellies_partner".equals(stored)))) {
            title = "Ellie's " + name;
            color = 0xF78C9E;
            id = "companion_bonds:ellies_partner";
        } else if (state.perfectPartnerTitleAwarded && ("companion_bonds:perfect_partner".equals(nativeMark)
                || (storedMayApply && "companion_bonds:perfect_partner".equals(stored)))) {
            title = name + " the Perfect Partner";
            color = 0xFFE8A3;
            id = "companion_bonds:perfect_partner";
        }

        // Every path returns the Pokemon's UUID. A Pokemon with no matching title still gets a
        // payload, with an empty title.
        return new CustomTitleSyncPayload(pokemon.getUuid(), title, color, id);
    }

    /**
     * Reads the Cobblemon active mark. Any Throwable, linkage errors included, collapses to "", so
     * building a title never fails at this step.
     */
    private static String nativeActiveMarkId(Pokemon pokemon) {
        try {
            Mark mark = pokemon.getActiveMark();
            return mark == null || mark.getIdentifier() == null ? "" : mark.getIdentifier().toString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static int parseColorOr(String text, int fallback) {
        if (text == null) return fallback;
        String clean = text.trim();
        if (clean.startsWith("#")) clean = clean.substring(1);
        try {
            return clean.matches("[0-9A-Fa-f]{6}") ? Integer.parseInt(clean, 16) : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * The payload goes to ContestMinigameSystem.submitResult without checks here, and the result
     * is only checked against a ServerPlayer sender.
     */
    private static void handleContestMinigameResult(ContestMinigameResultPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) ContestMinigameSystem.submitResult(player, payload);
        });
    }

    /**
     * The steps run in this order: sender and payload check, cooldown, store creation and default
     * repair, ownership or quota checks, in-memory save, persist, confirm. The cooldown is charged
     * before the ownership and quota checks, so a rejected save still starts the one-second wait.
     */
    private static void handleSaveContestSong(SaveContestSongPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (payload == null) return;
            if (!allowSongSave(player)) return;
            // The store is created lazily when none exists, and repairDefaults runs before every
            // lookup.
            if (CompanionBonds.SONGS == null) CompanionBonds.SONGS = new ContestSongStore();
            CompanionBonds.SONGS.repairDefaults();
            // Payload fields pass into ContestSong unchanged, and the lookup below uses song.name
            // as the constructor leaves it.
            ContestSong song = new ContestSong(payload.songName(), payload.beatMs(), payload.soundEnabled(), payload.instrument(), payload.notes());
            Optional<ContestSong> existingOpt = CompanionBonds.SONGS.find(song.name);
            if (existingOpt.isPresent()) {
                ContestSong existing = existingOpt.get();
                // Permission level 2 counts as admin here: admins may overwrite any song and skip
                // both quotas.
                boolean admin = player.hasPermissions(2);
                if (!admin && !existing.isCreatedBy(player.getUUID())) {
                    player.displayClientMessage(Component.literal("Only " + existing.creatorLabel() + " or an admin can save changes to that Contest song.").withStyle(ChatFormatting.RED), false);
                    return;
                }
                // An overwrite keeps the existing creator, so an admin edit does not take
                // ownership of the song.
                song.setCreator(existing.creatorUuid, existing.creatorName);
            } else {
                // Only new names face the limits of 128 songs in the library and 24 per creator.
                // Example: a player who owns 24 songs is refused a 25th but may still overwrite
                // one of their own.
                if (!player.hasPermissions(2) && CompanionBonds.SONGS.songCount() >= 128) {
                    player.displayClientMessage(Component.literal("This server's Contest song library is full. Ask an admin to remove an unused song.").withStyle(ChatFormatting.RED), false);
                    return;
                }
                if (!player.hasPermissions(2) && CompanionBonds.SONGS.countCreatedBy(player.getUUID()) >= 24L) {
                    player.displayClientMessage(Component.literal("You have reached the per-player Contest song limit. Remove one of your songs before adding another.").withStyle(ChatFormatting.RED), false);
                    return;
                }
                // The creator is recorded as the UUID string plus the profile name.
                song.setCreator(player.getUUID().toString(), player.getGameProfile().getName());
            }
            CompanionBonds.SONGS.saveSong(song);
            // When player.server is null, SONGS.save is skipped, but the saveSong call above has
            // already run.
            if (player.server != null) CompanionBonds.SONGS.save(player.server);
            player.displayClientMessage(Component.literal("Saved Contest song: " + song.name).withStyle(ChatFormatting.GREEN), false);
        });
    }

    /**
     * Accepted saves must be at least 1 s apart per player and 0.25 s apart across the library,
     * measured in System.nanoTime units.
     */
    private static final long SONG_SAVE_PLAYER_COOLDOWN_NS = 1_000_000_000L;
    private static final long SONG_SAVE_GLOBAL_COOLDOWN_NS = 250_000_000L;
    /**
     * Holds the last accepted save time for each player. It is a plain HashMap, read and written
     * only from work queued on the main thread.
     */
    private static final Map<UUID, Long> LAST_SONG_SAVE_NS = new HashMap<>();
    /**
     * A value of 0 means no save yet, and the global check skips that case.
     */
    private static long lastGlobalSongSaveNs;

    /**
     * Returns false with a gray message while either cooldown is active, and on success records
     * now for both. Example: one player saving at t=0 and t=0.6 s is refused because 0.6 < 1 s,
     * and two players saving at t=0 and t=0.1 s have the second refused by the global gap.
     */
    private static boolean allowSongSave(ServerPlayer player) {
        long now = System.nanoTime();
        Long previous = LAST_SONG_SAVE_NS.get(player.getUUID());
        // Subtracting nanoTime values rather than comparing them directly keeps the test correct
        // if the counter wraps.
        if (previous != null && now - previous < SONG_SAVE_PLAYER_COOLDOWN_NS) {
            player.displayClientMessage(Component.literal("Please wait a moment before saving that Contest song again.").withStyle(ChatFormatting.GRAY), false);
            return false;
        }
        if (lastGlobalSongSaveNs != 0L && now - lastGlobalSongSaveNs < SONG_SAVE_GLOBAL_COOLDOWN_NS) {
            player.displayClientMessage(Component.literal("The Contest song library is busy; please save again in a moment.").withStyle(ChatFormatting.GRAY), false);
            return false;
        }
        LAST_SONG_SAVE_NS.put(player.getUUID(), now);
        lastGlobalSongSaveNs = now;
        // Pruning starts only above 1024 entries and removes entries older than 600 s
        // (600,000,000,000 ns). The map can stay above 1024 when all of its entries are recent.
        if (LAST_SONG_SAVE_NS.size() > 1024) {
            long expiry = now - 600_000_000_000L;
            LAST_SONG_SAVE_NS.entrySet().removeIf(entry -> entry.getValue() < expiry);
        }
        return true;
    }

    /**
     * Passes the remote player's UUID, active flag and pulse length to a static setRemote(UUID,
     * boolean, int) found by name. Any failure is logged at debug level and dropped.
     */
    private static void handlePettingAnimation(PettingAnimationPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> stateType = Class.forName("com.example.companionbonds.client.HeadpatAnimationState");
                stateType.getMethod("setRemote", UUID.class, boolean.class, int.class)
                        .invoke(null, payload.playerUuid(), payload.active(), payload.pulseTicks());
            } catch (Throwable throwable) {
                CompanionBonds.LOGGER.debug("Unable to apply remote Perfect Partners petting animation", throwable);
            }
        });
    }

    /**
     * Hands the three server flags, in payload order, to a static applyServer(boolean, boolean,
     * boolean) on the client petting state.
     */
    private static void handlePettingPreferences(PettingPreferencesPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> stateType = Class.forName("com.example.companionbonds.client.PettingClientState");
                stateType.getMethod("applyServer", boolean.class, boolean.class, boolean.class)
                        .invoke(null, payload.pettingEnabled(), payload.wheelEnabled(), payload.playerEnabled());
            } catch (Throwable throwable) {
                CompanionBonds.LOGGER.debug("Unable to sync Perfect Partners petting preferences", throwable);
            }
        });
    }

    /**
     * Passes the whole payload to a static spawn method on the client aura class.
     */
    private static void handleCrownSelfAura(CrownSelfAuraPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> rendererType = Class.forName("com.example.companionbonds.client.CrownSelfAuraClient");
                rendererType.getMethod("spawn", CrownSelfAuraPayload.class).invoke(null, payload);
            } catch (Throwable throwable) {
                CompanionBonds.LOGGER.debug("Unable to render local Perfect Partners crown aura", throwable);
            }
        });
    }

    /**
     * Handles continuous petting. A disabled switch, an inactive packet, crouching, or a held item
     * during click petting all call PettingSystem.stop. A missing, self or out-of-range target
     * returns without stopping.
     */
    private static void handlePettingPacket(PettingStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            if (payload == null) return;
            if (!CompanionBonds.CONFIG.friendship.enablePetting || CompanionBonds.DATA == null || CompanionBonds.DATA.player(player.getUUID()).pettingDisabled) {
                PettingSystem.stop(player);
                return;
            }
            if (!payload.active()) {
                PettingSystem.stop(player);
                return;
            }
            // Keybind petting works with an item in the main hand, while click petting needs an
            // empty hand.
            if (player.isShiftKeyDown() || (!payload.keybind() && !player.getMainHandItem().isEmpty())) {
                PettingSystem.stop(player);
                return;
            }

            Entity entity = player.level().getEntity(payload.entityId());
            if (entity == null || entity == player) return;
            double range = CompanionBonds.CONFIG.friendship.pettingRange;
            // This compares squared distances, so a pettingRange of 3 allows up to 9, which is 3
            // blocks.
            if (player.distanceToSqr(entity) > range * range) return;
            // The keybind switch is checked after range, so an out-of-range keybind packet returns
            // without a stop.
            if (payload.keybind() && !CompanionBonds.CONFIG.friendship.enablePettingKeybind) {
                PettingSystem.stop(player);
                return;
            }
            if (entity instanceof PokemonEntity mon) {
                PettingSystem.start(player, mon, payload.keybind());
            } else if (CompanionBonds.CONFIG.friendship.enablePlayerPetting && entity instanceof ServerPlayer target) {
                PettingSystem.startPlayer(player, target, payload.keybind());
            }
        });
    }

    /**
     * Pets by Pokemon UUID from the wheel. The search box is the player's bounding box inflated by
     * the larger of pettingRange and maxCompanionDistance, and only Pokemon owned by the sender
     * match.
     */
    private static void handlePetPokemon(PetPokemonPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (payload == null || payload.pokemonUuid() == null) return;
            if (!CompanionBonds.CONFIG.friendship.enablePetting || !CompanionBonds.CONFIG.friendship.enablePettingWheelOption) return;
            if (CompanionBonds.DATA == null || CompanionBonds.DATA.player(player.getUUID()).pettingDisabled) return;
            if (player.isShiftKeyDown()) return;

            double range = Math.max(CompanionBonds.CONFIG.friendship.pettingRange, CompanionBonds.CONFIG.friendship.maxCompanionDistance);
            Optional<PokemonEntity> found = player.serverLevel().getEntitiesOfClass(
                            PokemonEntity.class,
                            player.getBoundingBox().inflate(range),
                            candidate -> candidate != null
                                    && candidate.getPokemon() != null
                                    && payload.pokemonUuid().equals(candidate.getPokemon().getUuid())
                                    && PokemonUtil.isOwnedBy(candidate, player))
                    .stream()
                    .findFirst();
            if (found.isEmpty()) return;

            PokemonEntity mon = found.get();
            // A match in a corner of the box can lie beyond the range, and this squared check
            // narrows the search to a sphere.
            if (player.distanceToSqr(mon) > range * range) return;

            // When GiftSystem.acceptGift returns true, the interaction ends there with no petting
            // and no message.
            if (GiftSystem.acceptGift(player, mon)) {
                return;
            }

            PettingSystem.petFromWheel(player, mon);
            PokemonUtil.send(player, true, Component.literal("You pet " + PokemonUtil.displayName(mon.getPokemon()) + ".").withStyle(ChatFormatting.LIGHT_PURPLE));
        });
    }

    /**
     * The slot is 1-based, from 1 to 6. A custom effect id from normalizeCustomEffectId is tried
     * first and stored as returned. Otherwise the name must map to a ContestEffect the state has
     * unlocked, and unknown or locked names are dropped without a message.
     */
    private static void handleSelectContestEffect(SelectContestEffectPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            if (payload.slot() < 1 || payload.slot() > 6) return;
            Optional<Pokemon> maybe = PokemonUtil.partyPokemon(player, payload.slot());
            if (maybe.isEmpty() || CompanionBonds.DATA == null) return;
            Pokemon pokemon = maybe.get();
            PokemonBondState state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
            String customId = ContestRibbonBridge.normalizeCustomEffectId(payload.effect(), state);
            if (customId != null) {
                state.selectedContestEffect = customId;
                PokemonUtil.send(player, true, Component.translatable(
                        "message.companion_bonds.effect_selected",
                        Component.literal(ContestRibbonBridge.customEffectDisplayName(customId, state)),
                        PokemonUtil.displayName(pokemon)
                ).withStyle(ChatFormatting.LIGHT_PURPLE));
                return;
            }
            ContestEffect effect = ContestEffect.fromString(payload.effect());
            // The id stored is effect.id, not the raw string the client sent.
            if (effect == null || !effect.isUnlocked(state)) return;
            state.selectedContestEffect = effect.id;
            PokemonUtil.send(player, true, Component.translatable(
                    "message.companion_bonds.effect_selected",
                    Component.translatable(effect.translatableKey()),
                    PokemonUtil.displayName(pokemon)
            ).withStyle(effect.color));
        });
    }


    /**
     * Flips the mute flag for the party Pokemon in slots 1 to 6, and the message key and color
     * follow the new value.
     */
    private static void handleToggleContestMessages(ToggleContestMessagesPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            if (payload.slot() < 1 || payload.slot() > 6) return;
            Optional<Pokemon> maybe = PokemonUtil.partyPokemon(player, payload.slot());
            if (maybe.isEmpty() || CompanionBonds.DATA == null) return;
            Pokemon pokemon = maybe.get();
            PokemonBondState state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
            state.companionMessagesMuted = !state.companionMessagesMuted;
            PokemonUtil.send(player, true, Component.translatable(
                    state.companionMessagesMuted ? "message.companion_bonds.messages_muted" : "message.companion_bonds.messages_enabled",
                    PokemonUtil.displayName(pokemon)
            ).withStyle(state.companionMessagesMuted ? ChatFormatting.GRAY : ChatFormatting.AQUA));
        });
    }


    /**
     * Needs permission level 3, one above the level used for song admin. Only when
     * ConfigMenuSpec.apply accepts the key and value is the config saved, preferences resent to
     * everyone and a freshly serialized config screen sent back. A rejected edit gets no reply.
     */
    private static void handleUpdateConfig(UpdateConfigValuePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!player.hasPermissions(3)) return;
            if (ConfigMenuSpec.apply(payload.key(), payload.value())) {
                CompanionBonds.saveConfig();
                broadcastPettingPreferences(player.server);
                PacketDistributor.sendToPlayer(player, new OpenConfigScreenPayload(ConfigMenuSpec.serialize(CompanionBonds.CONFIG), true));
            }
        });
    }

    /**
     * Inverts the per-player flag. Petting stops only when it is being turned off, and preferences
     * are sent before the chat message, so the client flags update with the toggle.
     */
    private static void handleTogglePetting(TogglePettingPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (CompanionBonds.DATA == null) return;
            boolean disabled = !CompanionBonds.DATA.player(player.getUUID()).pettingDisabled;
            CompanionBonds.DATA.player(player.getUUID()).pettingDisabled = disabled;
            if (disabled) PettingSystem.stop(player);
            sendPettingPreferences(player);
            PokemonUtil.send(player, true, Component.translatable(disabled
                    ? "message.companion_bonds.petting_disabled"
                    : "message.companion_bonds.petting_enabled"
            ).withStyle(disabled ? ChatFormatting.GRAY : ChatFormatting.AQUA));
        });
    }


    /**
     * Each screen opener below follows the same shape: it finds the client opener class by name,
     * calls its static open with the payload, and logs a warning on any failure.
     */
    private static void handleOpenConfigScreen(OpenConfigScreenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> opener = Class.forName("com.example.companionbonds.client.ConfigMenuScreenOpener");
                opener.getMethod("open", OpenConfigScreenPayload.class).invoke(null, payload);
            } catch (Throwable throwable) {
                CompanionBonds.LOGGER.warn("Unable to open Perfect Partners config screen", throwable);
            }
        });
    }

    private static void handleOpenContestScreen(OpenContestScreenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> opener = Class.forName("com.example.companionbonds.client.ContestScreenOpener");
                opener.getMethod("open", OpenContestScreenPayload.class).invoke(null, payload);
            } catch (Throwable throwable) {
                CompanionBonds.LOGGER.warn("Unable to open Perfect Partners Contest screen", throwable);
            }
        });
    }


    /**
     * The minigame payload is opened as received, and any result comes back later through
     * handleContestMinigameResult.
     */
    private static void handleOpenContestMinigame(OpenContestMinigamePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> opener = Class.forName("com.example.companionbonds.client.ContestMinigameScreenOpener");
                opener.getMethod("open", OpenContestMinigamePayload.class).invoke(null, payload);
            } catch (Throwable throwable) {
                CompanionBonds.LOGGER.warn("Unable to open Perfect Partners Contest minigame", throwable);
            }
        });
    }

    private static void handleOpenContestSongEditor(OpenContestSongEditorPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> opener = Class.forName("com.example.companionbonds.client.ContestSongEditorScreenOpener");
                opener.getMethod("open", OpenContestSongEditorPayload.class).invoke(null, payload);
            } catch (Throwable throwable) {
                CompanionBonds.LOGGER.warn("Unable to open Perfect Partners Contest song editor", throwable);
            }
        });
    }

    private static void handleOpenJournalGuide(OpenJournalGuidePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> opener = Class.forName("com.example.companionbonds.client.JournalGuideScreenOpener");
                opener.getMethod("open", OpenJournalGuidePayload.class).invoke(null, payload);
            } catch (Throwable throwable) {
                CompanionBonds.LOGGER.warn("Unable to open Perfect Partners journal guide", throwable);
            }
        });
    }

    private static void handleOpenTrainerCardScreen(OpenTrainerCardScreenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> opener = Class.forName("com.example.companionbonds.client.TrainerCardScreenOpener");
                opener.getMethod("open", OpenTrainerCardScreenPayload.class).invoke(null, payload);
            } catch (Throwable throwable) {
                CompanionBonds.LOGGER.warn("Unable to open Perfect Partners Trainer Card", throwable);
            }
        });
    }

    /**
     * Same shape as the other openers, keyed to the certificate screen's opener class.
     */
    private static void handleOpenShinyLeafCertificate(OpenShinyLeafCertificatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> opener = Class.forName("com.example.companionbonds.client.ShinyLeafCertificateScreenOpener");
                opener.getMethod("open", OpenShinyLeafCertificatePayload.class).invoke(null, payload);
            } catch (Throwable throwable) {
                CompanionBonds.LOGGER.warn("Unable to open Perfect Partners Shiny Leaf Certificate", throwable);
            }
        });
    }

    /**
     * Passes the payload to the client cache's static update, which is the client side of
     * buildCustomTitleSyncPayload.
     */
    private static void handleCustomTitleSync(CustomTitleSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> cacheType = Class.forName("com.example.companionbonds.client.CustomTitleClientCache");
                cacheType.getMethod("update", CustomTitleSyncPayload.class).invoke(null, payload);
            } catch (Throwable throwable) {
                CompanionBonds.LOGGER.warn("Unable to sync Perfect Partners custom title", throwable);
            }
        });
    }

    /**
     * These are thin typed wrappers over PacketDistributor.sendToPlayer and, unlike the broadcast
     * helpers above, they have no null check on player.
     */
    public static void sendToPlayer(ServerPlayer player, OpenContestMinigamePayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomTitleSyncPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    public static void sendToPlayer(ServerPlayer player, OpenContestSongEditorPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

}
