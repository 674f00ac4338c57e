package com.example.companionbonds.data;

import com.example.companionbonds.CompanionBonds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** Partner records of one world, kept in <world>/companion_bonds/partners.json. */
public class CompanionDataStore {
    /**
     * Lets Gson write NaN and infinite floats instead of throwing on them.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeSpecialFloatingPointValues().create();

    public Map<UUID, PokemonBondState> pokemonStates = new HashMap<>();
    public Map<UUID, PlayerBondState> playerStates = new HashMap<>();

    private static Path file(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve(CompanionBonds.MOD_ID).resolve("partners.json");
    }

    public static CompanionDataStore load(MinecraftServer server) {
        CompanionDataStore store = null;
        Path path = file(server);
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                store = GSON.fromJson(reader, CompanionDataStore.class);
            } catch (Exception e) {
                keepUnreadable(path, "partner data", e);
            }
        }
        // A missing file, an empty file (Gson returns null) or a failed read all end here with a
        // fresh store.
        if (store == null) store = new CompanionDataStore();
        // JSON that leaves out either map would otherwise leave it null.
        if (store.pokemonStates == null) store.pokemonStates = new HashMap<>();
        if (store.playerStates == null) store.playerStates = new HashMap<>();
        // Each Pokémon state is repaired with its own map key.
        store.pokemonStates.forEach((uuid, state) -> state.repairDefaults(uuid));
        return store;
    }

    public void save(MinecraftServer server) {
        writeJson(file(server), this, GSON, "partner data");
    }

    /** Moves a world file that could not be read aside, so that the next save does not write over the only copy. */
    public static void keepUnreadable(Path path, String what, Exception e) {
        // The millisecond suffix keeps repeated failures from overwriting an earlier kept copy.
        Path kept = path.resolveSibling(path.getFileName() + ".unreadable-" + System.currentTimeMillis());
        CompanionBonds.LOGGER.error("Could not read {} {}, starting without it; the file is kept as {}", what, path, kept, e);
        try {
            // A failed move is only logged, and the file stays at its original path.
            Files.move(path, kept);
        } catch (Exception moveFailed) {
            CompanionBonds.LOGGER.error("Could not keep {} aside", path, moveFailed);
        }
    }

    /** Writes one of the mod's world files as JSON; a failure is logged, as the game does with its own saves. */
    public static void writeJson(Path path, Object value, Gson gson, String what) {
        try {
            Files.createDirectories(path.getParent());
            // Written beside it first and then moved over it, so a crash mid-save leaves the old file whole.
            Path written = Files.writeString(path.resolveSibling(path.getFileName() + ".tmp"), gson.toJson(value));
            Files.move(written, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            CompanionBonds.LOGGER.error("Failed to save {} {}", what, path, e);
        }
    }

    public PokemonBondState pokemon(UUID pokemonUuid) {
        // Creates and stores an empty state on first use. findPokemon returns null instead.
        return pokemonStates.computeIfAbsent(pokemonUuid, PokemonBondState::new);
    }

    public PokemonBondState findPokemon(UUID pokemonUuid) {
        return pokemonStates.get(pokemonUuid);
    }

    public PlayerBondState player(UUID playerUuid) {
        // Creates and stores an empty player state on first use.
        return playerStates.computeIfAbsent(playerUuid, uuid -> new PlayerBondState());
    }
}
