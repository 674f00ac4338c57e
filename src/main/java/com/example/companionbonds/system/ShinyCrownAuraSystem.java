/*
 * Decides on each call whether a server player should show a crown aura and, if so, hands drawing
 * to ContestParticles. tick runs the cheap checks first: config toggles, a per-player stagger, and
 * the selected contest effect of the first party Pokemon. The crown check comes last because it
 * may probe accessory-slot libraries through reflection. Those libraries are found once, on first
 * use. Per-player scan results are kept for 40 ticks, and resolved methods are cached per runtime
 * class in plain HashMaps. Only cleanupOfflinePlayers removes player entries, dropping those whose
 * player is no longer online.
 */
package com.example.companionbonds.system;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.contest.ContestEffect;
import com.example.companionbonds.contest.ContestParticles;
import com.example.companionbonds.contest.ContestRibbonBridge;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.item.CompanionItems;
import com.example.companionbonds.util.PokemonUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class ShinyCrownAuraSystem {
    /**
     * How long an accessory scan result is reused, in game ticks: two seconds at the normal 20
     * ticks per second.
     */
    private static final long ACCESSORY_SCAN_INTERVAL_TICKS = 40L;
    /**
     * Passed to accessory query methods so the library itself filters equipped stacks down to
     * crowns.
     */
    private static final Predicate<ItemStack> IS_CROWN = CompanionItems::isShinyCrownItem;
    /**
     * Keyed by player UUID. An entry is replaced only when a rescan happens.
     */
    private static final Map<UUID, CrownScanCache> PLAYER_CROWN_CACHE = new HashMap<>();
    /**
     * An empty Optional records that a class has no usable query, so that class is not searched
     * again.
     */
    private static final Map<QueryMethodKey, Optional<Method>> QUERY_METHOD_CACHE = new HashMap<>();
    /**
     * Same negative caching as the query cache, for the public no-argument resolve method of each
     * class.
     */
    private static final Map<Class<?>, Optional<Method>> RESOLVE_METHOD_CACHE = new HashMap<>();

    private ShinyCrownAuraSystem() {
    }

    public static void tick(ServerPlayer player) {
        if (player == null || CompanionBonds.DATA == null || CompanionBonds.CONFIG == null) {
            return;
        }
        double intensity = CompanionBonds.CONFIG.visuals.particleIntensity;
        // Every toggle must be on and the intensity must be finite and positive, so NaN or an
        // infinite intensity also disables the aura.
        if (!CompanionBonds.CONFIG.visuals.crownAuraParticles || !CompanionBonds.CONFIG.shinyLeaves.enableShinyLeaves || !CompanionBonds.CONFIG.contest.enableMaxStatParticles || !Double.isFinite(intensity) || intensity <= 0.0D) {
            return;
        }

        // Players are staggered across the aura interval; only the first party slot's effect is shown.
        int every = ContestParticles.auraIntervalTicks();
        // floorMod keeps the offset in [0, every) even when hashCode is negative. With every 10
        // and offset 3, the check passes at tickCount 7, 17, 27 and so on.
        if ((player.tickCount + Math.floorMod(player.getUUID().hashCode(), every)) % every != 0) {
            return;
        }
        Pokemon top = PokemonUtil.partyPokemonOrNull(player, 1);
        if (top == null) {
            return;
        }
        PokemonBondState state = CompanionBonds.DATA.findPokemon(top.getUuid());
        if (state == null || !hasVisibleAura(state)) {
            return;
        }

        // The crown check runs after the aura check so that players without a visible effect never
        // trigger an accessory scan.
        if (!isWearingCrown(player)) {
            return;
        }

        ContestParticles.tickPlayerCrownAura(player, state);
    }

    private static boolean hasVisibleAura(PokemonBondState state) {
        // A custom effect id that normalizes to non-null counts as visible regardless of the enum
        // selection. Without one, NONE and AUTO give no aura.
        if (ContestRibbonBridge.normalizeCustomEffectId(state.selectedContestEffect, state) != null) {
            return true;
        }
        ContestEffect effect = ContestEffect.selected(state);
        return effect != ContestEffect.NONE && effect != ContestEffect.AUTO;
    }

    public static boolean isWearingCrown(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        // The head slot is read directly on every call and bypasses the cache, so a worn crown
        // there is seen at once.
        if (CompanionItems.isShinyCrownItem(player.getItemBySlot(EquipmentSlot.HEAD))) {
            return true;
        }
        return CompanionBonds.CONFIG != null
                && CompanionBonds.CONFIG.visuals.accessoryCrownSlots
                && hasCachedAccessoryCrown(player);
    }

    private static boolean hasCachedAccessoryCrown(ServerPlayer player) {
        // Reading the holder field triggers discovery the first time this line runs. Discovery
        // happens only when accessory slots are enabled and the head slot holds no crown.
        List<ApiLookup> apiLookups = ApiLookupsHolder.LOOKUPS;
        if (apiLookups.isEmpty()) {
            return false;
        }
        long now = player.level().getGameTime();
        CrownScanCache cached = PLAYER_CROWN_CACHE.get(player.getUUID());
        // Example: a scan at tick 100 is reused through tick 139 and redone at tick 140. A
        // negative difference, where the current game time is below the stored tick, forces a
        // rescan.
        if (cached != null && now - cached.lastScanTick >= 0L && now - cached.lastScanTick < ACCESSORY_SCAN_INTERVAL_TICKS) {
            return cached.hasCrown;
        }
        boolean hasCrown = false;
        // The loop stops at the first library that reports a crown. A negative result is cached
        // just like a positive one.
        for (ApiLookup lookup : apiLookups) {
            if (lookup.hasEquippedCrown(player)) {
                hasCrown = true;
                break;
            }
        }
        PLAYER_CROWN_CACHE.put(player.getUUID(), new CrownScanCache(now, hasCrown));
        return hasCrown;
    }

    public static void cleanupOfflinePlayers(MinecraftServer server) {
        if (server == null || PLAYER_CROWN_CACHE.isEmpty()) {
            return;
        }
        PLAYER_CROWN_CACHE.keySet().removeIf(uuid -> server.getPlayerList().getPlayer(uuid) == null);
    }

    private static List<ApiLookup> discoverApiLookups() {
        // Each call adds an entry only if the class loads and has a matching getter, so the list
        // holds between zero and three lookups. The returned copy is unmodifiable.
        List<ApiLookup> lookups = new ArrayList<>(3);
        addLookup(lookups, "top.theillusivec4.curios.api.CuriosApi", new String[]{"getCuriosInventory"}, "curios", new String[]{"findFirstCurio", "findCurios"});
        addLookup(lookups, "dev.emi.trinkets.api.TrinketsApi", new String[]{"getTrinketComponent"}, "trinkets", new String[]{"getEquipped"});
        addLookup(lookups, "io.wispforest.accessories.api.AccessoriesCapability", new String[]{"getOptionally", "get"}, "accessories", new String[]{"getEquipped"});
        return List.copyOf(lookups);
    }

    private static final class ApiLookupsHolder {
        /**
         * Holder-class initialization makes the JVM run discovery once, lazily, when LOOKUPS is
         * first read.
         */
        private static final List<ApiLookup> LOOKUPS = discoverApiLookups();
    }

    private static void addLookup(List<ApiLookup> lookups, String className, String[] getterNames, String queryKey, String[] queryNames) {
        Method getter = findStaticGetter(className, getterNames);
        if (getter != null) {
            lookups.add(new ApiLookup(getter, queryKey, queryNames));
        }
    }

    /**
     * Getter names are tried in array order. For each name, the first public static one-argument
     * method whose parameter can take a ServerPlayer is returned. A missing class or any linkage
     * failure yields null, so that library gets no lookup.
     */
    private static Method findStaticGetter(String className, String[] getterNames) {
        try {
            Class<?> api = Class.forName(className);
            for (String getterName : getterNames) {
                for (Method method : api.getMethods()) {
                    if (!method.getName().equals(getterName)) {
                        continue;
                    }
                    if (method.getParameterCount() != 1 || !Modifier.isStatic(method.getModifiers())) {
                        continue;
                    }
                    // This accepts ServerPlayer or any supertype, such as LivingEntity.
                    if (!method.getParameterTypes()[0].isAssignableFrom(ServerPlayer.class)) {
                        continue;
                    }
                    return method;
                }
            }
            return null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Peels at most maxDepth layers. An Optional becomes its content or null, and an object with a
     * public no-argument resolve method becomes that method's result. With maxDepth 2, Optional of
     * a holder ends as the resolved value, while a third layer stays wrapped.
     */
    private static Object unwrapOptionalValue(Object value, int maxDepth) {
        Object current = value;
        for (int depth = 0; current != null && depth < maxDepth; depth++) {
            if (current instanceof Optional<?> optional) {
                current = optional.orElse(null);
                continue;
            }
            Optional<Method> resolve = RESOLVE_METHOD_CACHE.computeIfAbsent(current.getClass(), ShinyCrownAuraSystem::findResolveMethod);
            if (resolve.isEmpty()) {
                return current;
            }
            try {
                Object resolved = resolve.get().invoke(current);
                // A resolve method that returns its own receiver would otherwise use up the depth
                // for nothing, so the loop stops there.
                if (resolved == current) {
                    return current;
                }
                current = resolved;
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                // A failed resolve call is treated as no value at all rather than as the
                // unresolved object.
                return null;
            }
        }
        return current;
    }

    private static Optional<Method> findResolveMethod(Class<?> type) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals("resolve") && method.getParameterCount() == 0) {
                return Optional.of(method);
            }
        }
        return Optional.empty();
    }

    /**
     * Query names are tried in order. A one-argument method matches when its parameter type is
     * Predicate, a supertype of it such as Object, or a subinterface of it.
     */
    private static Optional<Method> findPredicateQuery(QueryMethodKey key) {
        for (String queryName : key.queryNames) {
            for (Method method : key.type.getMethods()) {
                if (!method.getName().equals(queryName) || method.getParameterCount() != 1) {
                    continue;
                }
                Class<?> parameter = method.getParameterTypes()[0];
                if (parameter.isAssignableFrom(Predicate.class) || Predicate.class.isAssignableFrom(parameter)) {
                    return Optional.of(method);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Interprets whatever the query returned after unwrapping. Example: findFirstCurio returning
     * an empty Optional unwraps to null, which gives false.
     */
    private static boolean predicateQueryHasMatch(Object result) {
        Object value = unwrapOptionalValue(result, 2);
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean bool) {
            return bool;
        }
        if (value instanceof ItemStack stack) {
            // A single stack is checked again rather than trusted to match the predicate.
            return CompanionItems.isShinyCrownItem(stack);
        }
        if (value instanceof Collection<?> collection) {
            return !collection.isEmpty();
        }
        if (value instanceof Map<?, ?> map) {
            return !map.isEmpty();
        }
        if (value instanceof Iterable<?> iterable) {
            return iterable.iterator().hasNext();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) > 0;
        }
        // Any other non-null result, such as a slot-result object, counts as a match.
        return true;
    }

    private record CrownScanCache(long lastScanTick, boolean hasCrown) {
    }

    /**
     * Equality and hashCode use the class identity and queryKey only. queryNames is ignored, so
     * keys that differ only in their names share one cache entry.
     */
    private static final class QueryMethodKey {
        private final Class<?> type;
        private final String queryKey;
        private final String[] queryNames;

        private QueryMethodKey(Class<?> type, String queryKey, String[] queryNames) {
            this.type = type;
            this.queryKey = queryKey;
            this.queryNames = queryNames;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof QueryMethodKey key && type == key.type && queryKey.equals(key.queryKey);
        }

        @Override
        public int hashCode() {
            return 31 * System.identityHashCode(type) + queryKey.hashCode();
        }
    }

    private static final class ApiLookup {
        private final Method getter;
        private final String queryKey;
        private final String[] queryNames;

        private ApiLookup(Method getter, String queryKey, String[] queryNames) {
            this.getter = getter;
            this.queryKey = queryKey;
            this.queryNames = queryNames;
        }

        /**
         * Calls the static getter with the entity and unwraps the capability. It then finds the
         * predicate query for the capability's runtime class and calls it with IS_CROWN. Any
         * exception along the way gives false.
         */
        private boolean hasEquippedCrown(LivingEntity entity) {
            try {
                Object capability = unwrapOptionalValue(getter.invoke(null, entity), 2);
                if (capability == null) {
                    return false;
                }
                QueryMethodKey key = new QueryMethodKey(capability.getClass(), queryKey, queryNames);
                Optional<Method> query = QUERY_METHOD_CACHE.computeIfAbsent(key, ShinyCrownAuraSystem::findPredicateQuery);
                if (query.isEmpty()) {
                    return false;
                }
                return predicateQueryHasMatch(query.get().invoke(capability, IS_CROWN));
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                return false;
            }
        }
    }
}
