/*
 * Static helpers for server-side Cobblemon logic: ownership and party lookups, nearest-companion
 * searches, type and move checks, and actionbar messaging. Party lookups scan the six party slots
 * and match by UUID. Optional pasture, owner and move data is read by calling public no-argument
 * methods by name, found through a per-class cache, and any failure counts as "not found". An
 * actionbar send with a duration over 60 ticks stores one message per player.
 * tickPersistentActionBarMessages must then be called repeatedly from the server loop, because it
 * alone re-sends the message and drops expired entries.
 */
package com.example.companionbonds.util;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Small helpers around Cobblemon API objects. Optional move/type/pasture access goes through
 * this one surface, partly via reflection.
 */
public final class PokemonUtil {
    private PokemonUtil() {}

    /**
     * Actionbar tick accounting.
     *
     * Actionbar messages are kept visible for the configured duration (minimum 60 ticks, maximum
     * 600) by re-sending them every 40 ticks. Regular chat messages are sent once.
     */
    private static final int VANILLA_ACTION_BAR_TICKS = 60;
    /**
     * Resending every 40 ticks, below the 60-tick display baseline, lets each resend arrive before
     * the previous copy would fade.
     */
    private static final int ACTION_BAR_REFRESH_TICKS = 40;
    /**
     * One entry per player UUID, so a new persistent message replaces the older one for that
     * player.
     */
    private static final Map<UUID, PersistentActionBarMessage> PERSISTENT_ACTION_BAR_MESSAGES = new HashMap<>();

    /**
     * Public no-argument methods cached once per concrete class, so repeated reflective lookups
     * do not rescan the class.
     */
    private static final Map<Class<?>, Map<String, Method>> PUBLIC_NO_ARG_METHODS = new ConcurrentHashMap<>();

    /**
     * Tried in this order; the first accessor that exists and returns non-null marks the Pokémon
     * as having an owner.
     */
    private static final String[] OWNER_METHODS = {
            "getOwnerUUID", "getOwnerUuid", "getOwnerId", "getOwner"
    };
    /**
     * Entity-side pasture flags; a Boolean true from any one of them marks the entity as pastured.
     */
    private static final String[] ENTITY_PASTURE_BOOLEAN_METHODS = {
            "isPastured", "isPasturePokemon", "isInPasture", "isTetheredToPasture", "isPastureTethered"
    };
    private static final String[] POKEMON_PASTURE_BOOLEAN_METHODS = {
            "isPastured", "isInPasture", "isStoredInPasture", "isTetheredToPasture"
    };
    /**
     * Accessors probed on both the entity and its Pokémon; a non-null or non-empty Optional result
     * counts as a pasture tether.
     */
    private static final String[] PASTURE_VALUE_METHODS = {
            "getPastureBlock", "getPastureBlockPos", "getPasture", "getPastureOrigin", "getTetheredPasture"
    };

    /**
     * State for one repeating actionbar message: endTick is an absolute game tick, and only
     * nextRefreshTick changes, advancing after each resend.
     */
    private static final class PersistentActionBarMessage {
        private final Component component;
        private final long endTick;
        private long nextRefreshTick;

        private PersistentActionBarMessage(Component component, long endTick, long nextRefreshTick) {
            this.component = component;
            this.endTick = endTick;
            this.nextRefreshTick = nextRefreshTick;
        }
    }

    public static boolean isOwnedBy(PokemonEntity entity, ServerPlayer player) {
        return entity != null && entity.getPokemon() != null && entity.getPokemon().belongsTo(player);
    }

    /**
     * The typed owner getters are tried first; any Throwable from them is swallowed so the
     * reflective owner probe still runs.
     */
    public static boolean hasTrainer(PokemonEntity entity) {
        if (entity == null || entity.getPokemon() == null) return false;
        Pokemon pokemon = entity.getPokemon();
        try {
            if (pokemon.getOwnerPlayer() != null || pokemon.getOwnerEntity() != null) return true;
        } catch (Throwable ignored) {
        }

        return reflectiveNonNull(pokemon, OWNER_METHODS);
    }

    /**
     * A null entity, or one without a Pokémon, counts as wild because hasTrainer returns false for
     * it.
     */
    public static boolean isWild(PokemonEntity entity) {
        return !hasTrainer(entity);
    }

    public static String displayName(Pokemon pokemon) {
        if (pokemon == null) return "Pokémon";
        return pokemon.getDisplayName(false).getString();
    }

    /**
     * Chat messages are sent once and leave any stored actionbar entry untouched; actionbar
     * messages may also be scheduled for resends.
     */
    public static void send(ServerPlayer player, boolean actionBar, Component component) {
        if (player == null || component == null) return;
        player.displayClientMessage(component, actionBar);
        if (!actionBar) return;

        int durationTicks = CompanionBonds.CONFIG == null
                ? VANILLA_ACTION_BAR_TICKS
                : CompanionBonds.CONFIG.visuals.partnerMessageDurationTicks;
        // The configured duration is clamped to 60..600, so 1000 becomes 600, 30 becomes 60, and a
        // missing config gives 60.
        durationTicks = Math.max(VANILLA_ACTION_BAR_TICKS, Math.min(600, durationTicks));
        long now = player.level().getGameTime();
        // At 60 ticks a single send is enough, but any earlier persistent message is dropped so it
        // stops overwriting this one.
        if (durationTicks <= VANILLA_ACTION_BAR_TICKS) {
            PERSISTENT_ACTION_BAR_MESSAGES.remove(player.getUUID());
            return;
        }

        // Example: sent at tick 1000 with duration 200, it expires at 1200 and first resends at
        // 1040.
        PERSISTENT_ACTION_BAR_MESSAGES.put(player.getUUID(), new PersistentActionBarMessage(
                component, now + durationTicks, now + ACTION_BAR_REFRESH_TICKS));
    }

    /** Re-sends persistent actionbar messages when due and drops expired or offline ones. */
    public static void tickPersistentActionBarMessages(MinecraftServer server) {
        // Skips the map scan when nothing is pending.
        if (server == null || PERSISTENT_ACTION_BAR_MESSAGES.isEmpty()) return;
        PERSISTENT_ACTION_BAR_MESSAGES.entrySet().removeIf(entry -> {
            // Players who have gone offline lose their entry.
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) return true;
            PersistentActionBarMessage message = entry.getValue();
            long now = player.level().getGameTime();
            if (now >= message.endTick) return true;
            // Continuing the example, resends happen at 1040, 1080, 1120 and 1160, and the entry
            // is removed at 1200; the copy sent at 1160 is still on screen at that point.
            if (now >= message.nextRefreshTick) {
                player.displayClientMessage(message.component, true);
                message.nextRefreshTick = now + ACTION_BAR_REFRESH_TICKS;
            }
            return false;
        });
    }

    /**
     * The inflated box is a cube, so the squared-distance check enforces a true radius, e.g. range
     * 8 allows distances up to 64 squared. Because the comparison is <=, a later candidate at
     * equal distance replaces the earlier one.
     */
    public static Optional<PokemonEntity> nearestOwnedPokemon(ServerPlayer player, double range) {
        if (player == null || !Double.isFinite(range) || range <= 0) return Optional.empty();
        ServerLevel level = player.serverLevel();
        AABB box = player.getBoundingBox().inflate(range);
        PokemonEntity nearest = null;
        double nearestDistanceSqr = range * range;
        for (PokemonEntity candidate : level.getEntitiesOfClass(PokemonEntity.class, box, mon -> isOwnedBy(mon, player))) {
            double distanceSqr = player.distanceToSqr(candidate);
            if (distanceSqr <= nearestDistanceSqr) {
                nearest = candidate;
                nearestDistanceSqr = distanceSqr;
            }
        }
        return Optional.ofNullable(nearest);
    }

    /**
     * Only party members with a live entity in the player's dimension count; pastured entities are
     * skipped, so a tethered party member is never chosen.
     */
    public static Optional<PokemonEntity> nearestActivePartyPokemon(ServerPlayer player, double range) {
        if (player == null || !Double.isFinite(range) || range <= 0) return Optional.empty();
        PokemonEntity nearest = null;
        double nearestDistanceSqr = range * range;

        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);

        for (int slot = 0; slot < 6; slot++) {
            Pokemon pokemon = party.get(slot);
            if (pokemon == null) continue;
            PokemonEntity entity = pokemon.getEntity();
            if (entity == null || entity.isRemoved() || !sameDimension(player, entity)) continue;
            if (!isOwnedBy(entity, player)) continue;
            if (isPasturePokemonEntity(entity)) continue;
            double distanceSqr = player.distanceToSqr(entity);
            if (distanceSqr <= nearestDistanceSqr) {
                nearest = entity;
                nearestDistanceSqr = distanceSqr;
            }
        }
        return Optional.ofNullable(nearest);
    }

    /**
     * Matches by UUID rather than by reference, so a different Pokemon instance with the same UUID
     * still counts.
     */
    public static boolean isPartyPokemon(ServerPlayer player, Pokemon pokemon) {
        if (player == null || pokemon == null || pokemon.getUuid() == null) return false;
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int slot = 0; slot < 6; slot++) {
            Pokemon candidate = party.get(slot);
            if (candidate != null && pokemon.getUuid().equals(candidate.getUuid())) return true;
        }
        return false;
    }

    /**
     * Detect Cobblemon pasture tethers by probing the entity and its Pokémon for pasture flags
     * or pasture references.
     */
    public static boolean isPasturePokemonEntity(PokemonEntity entity) {
        // Checks run cheapest-signal first: entity flags, entity references, then the Pokémon's
        // flags and references, stopping at the first hit.
        if (entity == null) return false;
        if (reflectiveBoolean(entity, ENTITY_PASTURE_BOOLEAN_METHODS)) return true;
        if (reflectiveNonNull(entity, PASTURE_VALUE_METHODS)) return true;
        Pokemon pokemon = entity.getPokemon();
        if (pokemon == null) return false;
        if (reflectiveBoolean(pokemon, POKEMON_PASTURE_BOOLEAN_METHODS)) return true;
        return reflectiveNonNull(pokemon, PASTURE_VALUE_METHODS);
    }

    private static boolean reflectiveBoolean(Object target, String[] methods) {
        if (target == null) return false;
        for (String methodName : methods) {
            Method method = noArgMethod(target.getClass(), methodName);
            if (method == null) continue;
            try {
                Object value = method.invoke(target);
                // Only an actual Boolean true counts; other return types are ignored.
                if (value instanceof Boolean && (Boolean) value) return true;
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                // A failing getter is treated as false.
            }
        }
        return false;
    }

    private static boolean reflectiveNonNull(Object target, String[] methods) {
        if (target == null) return false;
        for (String methodName : methods) {
            Method method = noArgMethod(target.getClass(), methodName);
            if (method == null) continue;
            try {
                Object value = method.invoke(target);
                // An empty Optional is unwrapped to null so it does not count as a present value.
                if (value instanceof Optional<?>) value = ((Optional<?>) value).orElse(null);
                if (value != null) return true;
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                // See reflectiveBoolean.
            }
        }
        return false;
    }

    public static boolean isHolding(ItemStack stack, Object item) {
        // Compares the item by reference, so the caller must pass the registered item instance
        // itself.
        return stack != null && !stack.isEmpty() && stack.getItem() == item;
    }

    /**
     * Any failure, including a null Pokémon, falls back to "normal".
     */
    public static String primaryTypeName(Pokemon pokemon) {
        try {
            return pokemon.getPrimaryType().getName().toLowerCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return "normal";
        }
    }

    public static String secondaryTypeName(Pokemon pokemon) {
        try {
            // A single-typed Pokémon, or any failure, yields null, which hasType never matches.
            ElementalType type = pokemon.getSecondaryType();
            return type == null ? null : type.getName().toLowerCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static boolean sameDimension(Entity a, Entity b) {
        // Both entities must be non-null.
        return a.level().dimension().equals(b.level().dimension());
    }

    public static Optional<Pokemon> partyPokemon(ServerPlayer player, int oneBasedSlot) {
        return Optional.ofNullable(partyPokemonOrNull(player, oneBasedSlot));
    }

    /** Allocation-free variant of partyPokemon; returns null for an empty or invalid slot. */
    public static Pokemon partyPokemonOrNull(ServerPlayer player, int oneBasedSlot) {
        // Slots 1..6 map to store indices 0..5; anything outside that range, or a failing store
        // lookup, yields null.
        if (player == null || oneBasedSlot < 1 || oneBasedSlot > 6) return null;
        try {
            return Cobblemon.INSTANCE.getStorage().getParty(player).get(oneBasedSlot - 1);
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    public static Optional<Pokemon> partyPokemonByUuid(ServerPlayer player, UUID pokemonUuid) {
        if (player == null || pokemonUuid == null) return Optional.empty();
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int slot = 0; slot < 6; slot++) {
            Pokemon candidate = party.get(slot);
            if (candidate != null && pokemonUuid.equals(candidate.getUuid())) return Optional.of(candidate);
        }
        return Optional.empty();
    }

    /** One-based active-party slot, or -1 if this Pokémon is no longer in the player's live party. */
    public static int partySlotOf(ServerPlayer player, Pokemon target) {
        if (player == null || target == null) return -1;
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int i = 0; i < 6; i++) {
            Pokemon candidate = party.get(i);
            if (candidate != null && candidate.getUuid().equals(target.getUuid())) return i + 1;
        }
        return -1;
    }

    /**
     * Returns null both for a missing method and for a failed or null-returning call, so callers
     * cannot tell these cases apart.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) return null;
        Method method = noArgMethod(target.getClass(), methodName);
        if (method == null) return null;
        try {
            return method.invoke(target);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    private static Method noArgMethod(Class<?> type, String methodName) {
        // Each concrete class is scanned once; later lookups reuse its name-to-method map.
        return PUBLIC_NO_ARG_METHODS.computeIfAbsent(type, PokemonUtil::discoverPublicNoArgMethods).get(methodName);
    }

    private static Map<String, Method> discoverPublicNoArgMethods(Class<?> type) {
        Map<String, Method> methods = new LinkedHashMap<>();
        for (Method method : type.getMethods()) {
            // getMethods includes inherited public methods; when several share a name, the first
            // one encountered is kept.
            if (method.getParameterCount() == 0) methods.putIfAbsent(method.getName(), method);
        }
        return methods;
    }

    public static boolean hasType(Pokemon pokemon, String typeName) {
        if (pokemon == null || typeName == null) return false;
        // The key is lowercased and trimmed, so " Fire " matches a Pokémon whose primary type name
        // is "fire".
        String key = typeName.toLowerCase(Locale.ROOT).trim();
        return key.equals(primaryTypeName(pokemon)) || key.equals(secondaryTypeName(pokemon));
    }

    public static boolean knowsMove(Pokemon pokemon, String moveName) {
        if (pokemon == null || moveName == null) return false;
        // A name that normalizes to nothing, such as "--", can never match.
        String wanted = normalizeMoveId(moveName);
        if (wanted.isEmpty()) return false;
        try {
            // Three accessor names are tried in turn to reach the move collection.
            Object moveSet = invokeNoArg(pokemon, "getMoveSet");
            if (moveSet == null) moveSet = invokeNoArg(pokemon, "getMoveset");
            if (moveSet == null) moveSet = invokeNoArg(pokemon, "getMoves");
            if (moveSet == null) return false;

            List<Object> values = new ArrayList<>();
            // Flattens whatever container shape the move set has into a flat list of candidate
            // objects.
            collectMoveObjects(moveSet, values, 0);
            for (Object value : values) {
                if (value == null) continue;
                // Each candidate is matched by its own string form first, then by the strings
                // returned from common name and id accessors.
                String text = normalizeMoveId(String.valueOf(value));
                if (text.equals(wanted)) return true;
                for (String methodName : new String[]{"getName", "getId", "getIdentifier", "getResourceLocation", "getTemplate"}) {
                    Object nested = invokeNoArg(value, methodName);
                    // An accessor returning the object itself would only repeat the comparison
                    // already made.
                    if (nested == value) continue;
                    String normalized = normalizeMoveId(String.valueOf(nested));
                    if (normalized.equals(wanted)) return true;
                }
            }
        } catch (Throwable ignored) {
            // Unreadable move metadata counts as the move not being known.
        }
        return false;
    }

    private static void collectMoveObjects(Object source, List<Object> out, int depth) {
        // The depth limit of 4 stops recursion through getters that lead back into the same
        // structure.
        if (source == null || depth > 4) return;
        if (source instanceof Iterable<?> iterable) {
            for (Object entry : iterable) collectMoveObjects(entry, out, depth + 1);
            return;
        }
        if (source.getClass().isArray()) {
            int len = Array.getLength(source);
            for (int i = 0; i < len; i++) collectMoveObjects(Array.get(source, i), out, depth + 1);
            return;
        }
        // Non-container objects are kept and also probed, so a wrapper contributes itself plus
        // whatever its getMoves or similar accessor returns.
        out.add(source);
        for (String methodName : new String[]{"getMoves", "getMove", "asList", "toList", "getAll"}) {
            Object nested = invokeNoArg(source, methodName);
            if (nested != null && nested != source) collectMoveObjects(nested, out, depth + 1);
        }
    }

    /**
     * Example: "cobblemon:Thunder_Bolt" becomes "thunderbolt", and "Move=Quick Attack" becomes
     * "quickattack". Cutting at '@' removes a trailing identity-hash suffix from default toString
     * output.
     */
    private static String normalizeMoveId(String raw) {
        if (raw == null) return "";
        String text = raw.toLowerCase(Locale.ROOT);
        int at = text.indexOf('@');
        if (at >= 0) text = text.substring(0, at);
        text = text.replace("minecraft:", "").replace("cobblemon:", "");
        text = text.replace("move=", "").replace("move:", "");
        text = text.replaceAll("[^a-z0-9]", "");
        return text.trim();
    }
}
