/*
 * Builds a whole mod session by hand: it constructs the mod's server and client classes on its own
 * mod bus, then posts the registration events in order. Next it starts a server in the given
 * folder, registers commands, and logs in two players with Pokémon beside them. After that, type
 * runs one command as a player, tick advances the server and client and fires the tick events, and
 * flush prints and clears every captured message, payload and opened screen. Tests and the main
 * loop share the same sequence: construct, type or tick repeatedly, then stop.
 */
package com.example.companionbonds.example;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.client.CompanionBondsClient;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.EventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Plays the host's part for one run of the mod in the stand-in: NeoForge constructs both @Mod classes and fires the
 * mod-bus events, the server starts in the working folder, and two players log in with their Pokémon out. Each line
 * read is a command typed by the operator ("@Misty /cmd" for the other player); after it the server and the client
 * tick once and everything the players and the client received is printed.
 */
public final class PerfectPartnersExample {
    public static final String OPERATOR = "Ash";
    public static final String PLAYER = "Misty";

    /**
     * A separate bus for the mod-lifecycle events, not the game-wide NeoForge.EVENT_BUS.
     */
    public final EventBus modBus = new EventBus();
    /**
     * Kept as fields so tests can see what the mod added to the tools tab and which key mappings
     * it registered.
     */
    public final BuildCreativeModeTabContentsEvent toolsTab = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.TOOLS_AND_UTILITIES);
    public final RegisterKeyMappingsEvent keyMappings = new RegisterKeyMappingsEvent();
    public final MinecraftServer server;
    public final ServerPlayer operator;
    public final ServerPlayer player;
    private final PrintStream out;

    public PerfectPartnersExample(Path workDir, PrintStream out) {
        this.out = out;
        // The user.dir property points at the work folder before the mod classes are built, so
        // code reading it sees that folder.
        System.setProperty("user.dir", workDir.toAbsolutePath().toString());
        // Both mod classes must subscribe to modBus before the registration events below are
        // posted, or their handlers would miss them.
        new CompanionBonds(modBus);
        new CompanionBondsClient(modBus);
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(toolsTab);
        modBus.post(keyMappings);

        server = new MinecraftServer(workDir);
        // Commands are registered on the server's dispatcher before the server-started event and
        // before any player types.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        // Ash gets permission level 4 at x=0 with three Pokémon; Misty gets level 0 at x=6 with
        // two.
        operator = join(OPERATOR, 4, 0, "Pikachu", "electric", "Charmander", "fire", "Squirtle", "water");
        player = join(PLAYER, 0, 6, "Psyduck", "water", "Eevee", "normal");
        Minecraft.getInstance().connectAs(operator);
        for (ServerPlayer p : List.of(operator, player)) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        // Prints and clears what the login handlers sent, so the first typed line starts with
        // empty buffers.
        flush();
    }

    /** A player with a fixed UUID (as in offline mode) and a party of Pokémon out beside them, with fixed UUIDs too. */
    private ServerPlayer join(String name, int permission, double x, String... speciesAndTypes) {
        ServerPlayer p = new ServerPlayer(server, server.overworld(), new GameProfile(fixedUuid(name), name));
        p.setPermissionLevel(permission);
        p.setPos(x, 64, 0);
        server.getPlayerList().placeNewPlayer(p);
        // The arguments come in species and type pairs, so i steps by 2 and i / 2 is the party
        // index. Levels are 10 + i, so Ash's three come out at levels 10, 12 and 14.
        for (int i = 0; i < speciesAndTypes.length; i += 2) {
            Pokemon pokemon = new Pokemon();
            pokemon.setUuid(fixedUuid(name + "/" + i));
            pokemon.setSpecies(new Species(speciesAndTypes[i], new ElementalType(speciesAndTypes[i + 1]), null));
            pokemon.setLevel(10 + i);
            pokemon.setFriendship(120, true);
            Cobblemon.INSTANCE.getStorage().getParty(p).add(pokemon);
            PokemonEntity entity = new PokemonEntity(server.overworld(), pokemon);
            // Pokémon are placed one block apart starting one block east of the player: for Ash at
            // x=0, Pikachu is at x=1, Charmander at 2 and Squirtle at 3, all at z=1.
            entity.setPos(x + 1 + i / 2, 64, 1);
            pokemon.setEntity(entity);
            server.overworld().addFreshEntity(entity);
        }
        return p;
    }

    private static UUID fixedUuid(String name) {
        // UUID.nameUUIDFromBytes gives a name-based (MD5) UUID, so the same name gives the same
        // UUID on every run. Pokémon use names like "Ash/0" and keep the same UUIDs across runs as
        // well.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs one typed line ("@Name /cmd" types it as that player), then ticks the server and the client once. */
    public void type(String line) {
        ServerPlayer who = operator;
        if (line.startsWith("@")) {
            int space = line.indexOf(' ');
            who = server.getPlayerList().getPlayerByName(line.substring(1, space < 0 ? line.length() : space));
            // With no space after the name, the command is empty.
            line = space < 0 ? "" : line.substring(space + 1);
            // By this point line holds only the text after the name.
            if (who == null) {
                out.println("No such player in: " + line);
                return;
            }
        }
        out.println("> " + who.getGameProfile().getName() + ": " + line);
        server.getCommands().performPrefixedCommand(who.createCommandSourceStack(), line);
        // The tick runs whether or not the command succeeded, so delayed output still gets
        // printed.
        tick();
    }

    public void tick() {
        // The server tick comes first, then the mod's server tick handlers, then the client tick,
        // and only then the flush, so a line's output shows up together.
        server.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        flush();
    }

    /** Prints, then forgets, what each player, the client and its screens received since the last call. */
    public void flush() {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            String name = p.getGameProfile().getName();
            for (Component c : p.received) out.println("[" + name + " chat] " + c.getString());
            for (Component c : p.actionBar) out.println("[" + name + " action bar] " + c.getString());
            p.received.clear();
            p.actionBar.clear();
        }
        // Payloads are printed via toString and shortened, so a full song or config payload prints
        // as 400 characters plus an ellipsis.
        for (Object payload : PacketDistributor.CLIENT_RECEIVED) out.println("[client payload] " + shorten(payload.toString()));
        PacketDistributor.CLIENT_RECEIVED.clear();
        List<?> screens = Minecraft.getInstance().openedScreens;
        for (Object screen : screens) out.println("[client screen] " + screen.getClass().getSimpleName());
        // Clearing the list means each screen is reported only once.
        screens.clear();
    }

    private static String shorten(String text) {
        return text.length() > 400 ? text.substring(0, 400) + "…" : text;
    }

    public void stop() {
        // Lets the mod's server-stopping handlers run before the process exits.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    public static void main(String[] args) throws Exception {
        PerfectPartnersExample example = new PerfectPartnersExample(Path.of("").toAbsolutePath(), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Blank lines are skipped; others are trimmed so a leading "@" or "/" is seen.
            if (!line.isBlank()) example.type(line.trim());
        }
        example.stop();
        System.exit(0);
    }
}
