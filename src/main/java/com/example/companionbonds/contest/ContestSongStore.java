/*
 * Keeps the server's Contest song library as a name-sorted list, loaded from and saved to a JSON
 * file in the world folder. load rebuilds each stored song through the ContestSong constructor and
 * saveSong, so fields are cleaned and songs whose names differ only in case collapse into the last
 * one read. repairDefaults then makes sure the list is not empty. delete refuses to remove the
 * last song, which findOrFirst relies on when it falls back to the first entry.
 */
package com.example.companionbonds.contest;

import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.data.CompanionDataStore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** The server's Contest song library, kept in <world>/companion_bonds/contest_songs.json. */
public class ContestSongStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final String DEFAULT_SONG = "Contest Warm-Up";

    // Sorted by name; names are unique ignoring case.
    private List<ContestSong> songs = new ArrayList<>();

    public ContestSongStore() {}

    private static Path file(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve(CompanionBonds.MOD_ID).resolve("contest_songs.json");
    }

    public static ContestSongStore load(MinecraftServer server) {
        ContestSongStore store = new ContestSongStore();
        Path path = file(server);
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                ContestSongStore loaded = GSON.fromJson(reader, ContestSongStore.class);
                if (loaded != null && loaded.songs != null) {
                    for (ContestSong song : loaded.songs) {
                        if (song == null) continue;
                        // Fields read from the file pass through the constructor's cleaners again,
                        // and saveSong replaces any earlier song with the same name.
                        ContestSong clean = new ContestSong(song.name, song.beatMs, song.soundEnabled, song.instrument, song.notes);
                        clean.setCreator(song.creatorUuid, song.creatorName);
                        store.saveSong(clean);
                    }
                }
            } catch (Exception e) {
                // On a read failure the file is moved aside and loading goes on with what the
                // store holds; repairDefaults fills it if it is empty.
                CompanionDataStore.keepUnreadable(path, "Contest songs", e);
            }
        }
        store.repairDefaults();
        return store;
    }

    public void save(MinecraftServer server) {
        CompanionDataStore.writeJson(file(server), this, GSON, "Contest songs");
    }

    /** Keeps at least one song, so a fresh world has a song to play. */
    public void repairDefaults() {
        if (songs.isEmpty()) songs.add(new ContestSong(DEFAULT_SONG, ContestSong.beatMsFromBpm(120), true, "harp", ""));
    }

    public List<String> names() {
        return songs.stream().map(song -> song.name).toList();
    }

    public Optional<ContestSong> find(String name) {
        if (name == null || name.isBlank()) return Optional.empty();
        String clean = ContestSong.cleanName(name);
        return songs.stream().filter(song -> song.name.equalsIgnoreCase(clean)).findFirst();
    }

    public ContestSong findOrFirst(String name) {
        // Throws if the list is empty; repairDefaults in load and the last-song guard in delete
        // keep at least one song.
        return find(name).orElse(songs.get(0));
    }

    public int songCount() {
        return songs.size();
    }

    public long countCreatedBy(UUID playerUuid) {
        return songs.stream().filter(song -> song.isCreatedBy(playerUuid)).count();
    }

    /** Adds the song, replacing one with the same name. */
    public void saveSong(ContestSong song) {
        // Matching ignores case, so saving "my song" replaces "My Song" and keeps the new
        // spelling.
        songs.removeIf(existing -> existing.name.equalsIgnoreCase(song.name));
        songs.add(song);
        songs.sort(Comparator.comparing(existing -> existing.name, String.CASE_INSENSITIVE_ORDER));
    }

    /** False when no song has that name or it is the last song. */
    public boolean delete(String name) {
        Optional<ContestSong> song = find(name);
        if (song.isEmpty() || songs.size() <= 1) return false;
        return songs.remove(song.get());
    }
}
