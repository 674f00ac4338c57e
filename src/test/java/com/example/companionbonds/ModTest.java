package com.example.companionbonds;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.example.PerfectPartnersExample;
import com.example.companionbonds.util.PokemonUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** Each test class runs in a JVM of its own (see the pom), with the mod started by the example in a fresh folder. */
public abstract class ModTest {
    /**
     * Static, so every test in a class shares one folder. LifecycleTest relies on this to restart
     * the mod in the same place.
     */
    @TempDir
    protected static Path dir;
    protected static PerfectPartnersExample mod;
    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();

    @BeforeAll
    static void startMod() {
        mod = new PerfectPartnersExample(dir, new PrintStream(PRINTED, true, StandardCharsets.UTF_8));
        // Clears what the start printed so the first type or tick returns only its own output.
        PRINTED.reset();
    }

    /** Ash's Pokémon in a party slot (1-6) and its partner record. */
    protected static Pokemon mon(int slot) {
        // An empty slot fails the test here instead of returning null.
        return PokemonUtil.partyPokemon(mod.operator, slot).orElseThrow();
    }

    protected static PokemonBondState state(int slot) {
        return CompanionBonds.DATA.pokemon(mon(slot).getUuid());
    }

    /** Types a line as the example does and returns what it printed: replies, payloads and screens. */
    protected static String type(String line) {
        // The shared buffer is cleared before each call, so only this line's output is returned
        // and nested calls would lose earlier output.
        PRINTED.reset();
        mod.type(line);
        return PRINTED.toString(StandardCharsets.UTF_8);
    }

    /** Ticks server and client the given number of times and returns what was printed meanwhile. */
    protected static String tick(int times) {
        PRINTED.reset();
        for (int i = 0; i < times; i++) mod.tick();
        return PRINTED.toString(StandardCharsets.UTF_8);
    }
}
