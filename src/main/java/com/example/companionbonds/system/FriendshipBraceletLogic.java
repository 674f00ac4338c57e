/*
 * Manages a one-use-per-battle "friendship bracelet" effect for Pokémon, storing its progress in
 * each Pokémon's bond state in `CompanionBonds.DATA`. The two `canActivate` checks allow
 * activation only when a hit would drop a Pokémon from full health to zero or below during a
 * battle, once per battle. `consumeIfConfigured` or `markUsedThisBattle` then records the use, and
 * `afterSuccessfulActivation` grants the rewards. Outside battle, `tickBattleState` puts back a
 * bracelet remembered for the battle and clears the per-battle fields. Battle status is probed by
 * reflection on both the `Pokemon` and its entity, and bracelet holders also get boosted
 * friendship and contest gains.
 */
package com.example.companionbonds.system;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.item.CompanionItems;
import com.example.companionbonds.util.Particles;
import com.example.companionbonds.util.PokemonUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FriendshipBraceletLogic {
    private static final ResourceLocation NATIVE_FOCUS_SASH_ID = ResourceLocation.fromNamespaceAndPath("cobblemon", "focus_sash");
    private static final List<String> BRACELET_MESSAGE_KEYS = List.of(
            "message.companion_bonds.bracelet.0"
    );

    private FriendshipBraceletLogic() {}

    /**
     * The checks run in order from cheapest to most involved, so the state lookups and reflection
     * are reached only for a full-health Pokémon facing a knockout with more than 1 maximum HP.
     */
    public static boolean canActivate(Pokemon pokemon, int nextHealth) {
        if (pokemon == null) return false;
        if (!CompanionBonds.CONFIG.bracelet.enableFriendshipBracelet) return false;
        if (nextHealth > 0) return false;
        if (pokemon.getMaxHealth() <= 1) return false;
        if (pokemon.getCurrentHealth() != pokemon.getMaxHealth()) return false;
        if (!hasBracelet(pokemon)) return false;
        return isInBattle(pokemon) && !usedThisBattle(pokemon);
    }

    /**
     * Same rules as `canActivate`, but with health values supplied by the battle instead of the
     * Pokémon's stored health.
     */
    public static boolean canActivateBattle(Pokemon pokemon, int nextHealth, int battleCurrentHealth, int battleMaxHealth) {
        if (pokemon == null) return false;
        if (!CompanionBonds.CONFIG.bracelet.enableFriendshipBracelet) return false;
        if (nextHealth > 0) return false;
        if (battleMaxHealth <= 1) return false;
        if (battleCurrentHealth != battleMaxHealth) return false;
        if (!hasBracelet(pokemon)) return false;
        return isInBattle(pokemon) && !usedThisBattle(pokemon);
    }

    public static void consumeIfConfigured(Pokemon pokemon) {
        if (pokemon == null) return;
        ItemStack heldBefore = pokemon.heldItem();
        String heldId = itemIdString(heldBefore);
        // Nothing is recorded unless a bracelet is actually held at this moment. Setting the
        // battle stat keeps `hasBracelet` true for the rest of the battle even after the item is
        // removed.
        if (CompanionBonds.DATA != null && isFriendshipBracelet(heldBefore)) {
            var state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
            state.lastActivatedBraceletStat = "friendship";
            state.battleBraceletStat = "friendship";
            // A consumed bracelet clears the remembered id so that `tickBattleState` cannot
            // restore it. A kept bracelet stores its id instead, so that it can be put back if it
            // goes missing.
            if (CompanionBonds.CONFIG.bracelet.consumeOnUse) {
                state.battleBraceletItem = null;
                pokemon.removeHeldItem();
            } else if (heldId != null) {
                state.battleBraceletItem = heldId;
            }
            state.braceletUsedInCurrentBattle = true;
        }
    }

    public static void markUsedThisBattle(Pokemon pokemon) {
        if (pokemon == null || CompanionBonds.DATA == null) return;
        var state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
        state.braceletUsedInCurrentBattle = true;
        state.lastActivatedBraceletStat = "friendship";
    }

    public static boolean isFriendshipBracelet(ItemStack held) {
        return CompanionItems.isFriendshipBraceletItem(held);
    }

    /**
     * Checks the held item first; in battle it also accepts the remembered stat or an item id
     * ending in ":friendship_bracelet", so a bracelet taken during battle still counts.
     */
    public static boolean hasBracelet(Pokemon pokemon) {
        if (pokemon == null) return false;
        if (CompanionItems.isFriendshipBraceletItem(pokemon.heldItem())) return true;

        // In battle, fall back to the bracelet remembered for the current battle.
        if (CompanionBonds.DATA == null || !isInBattle(pokemon)) return false;
        PokemonBondState st = CompanionBonds.DATA.pokemon(pokemon.getUuid());
        return "friendship".equalsIgnoreCase(st.battleBraceletStat)
                || (st.battleBraceletItem != null && st.battleBraceletItem.endsWith(":friendship_bracelet"));
    }

    public static int boostContestGain(Pokemon pokemon, int amount) {
        if (amount <= 0 || !hasBracelet(pokemon)) return amount;
        // Guarantees at least one extra point: 3 with a multiplier of 1.5 gives ceil(4.5) = 5,
        // while 3 with a multiplier of 1.0 gives max(4, 3) = 4.
        return Math.max(amount + 1, (int) Math.ceil(amount * CompanionBonds.CONFIG.bracelet.contestGrowthMultiplier));
    }

    public static int boostFriendshipGain(Pokemon pokemon, int amount) {
        if (amount <= 0 || !hasBracelet(pokemon)) return amount;
        return Math.max(amount + 1, (int) Math.ceil(amount * CompanionBonds.CONFIG.bracelet.friendshipGrowthMultiplier));
    }

    private static boolean usedThisBattle(Pokemon pokemon) {
        if (pokemon == null || CompanionBonds.DATA == null) return false;
        var st = CompanionBonds.DATA.pokemon(pokemon.getUuid());
        // Besides answering, this check resets the per-battle flag and stat whenever the Pokémon
        // is found outside battle.
        if (!isInBattle(pokemon)) {
            st.braceletUsedInCurrentBattle = false;
            st.battleBraceletStat = null;
            return false;
        }
        return st.braceletUsedInCurrentBattle;
    }

    public static void tickBattleState(Pokemon pokemon) {
        if (pokemon == null || CompanionBonds.DATA == null) return;
        if (isInBattle(pokemon)) return;
        var st = CompanionBonds.DATA.pokemon(pokemon.getUuid());
        // The restore must come before the fields are cleared, because it reads
        // `battleBraceletItem`.
        restoreBattleBraceletIfNeeded(pokemon, st);
        st.braceletUsedInCurrentBattle = false;
        st.battleBraceletStat = null;
        st.battleBraceletItem = null;
    }

    public static void rememberBattleBracelet(Pokemon pokemon, ItemStack originalBracelet) {
        if (pokemon == null || CompanionBonds.DATA == null) return;
        var st = CompanionBonds.DATA.pokemon(pokemon.getUuid());
        st.battleBraceletStat = "friendship";
        String heldId = itemIdString(originalBracelet);
        // An empty or null stack keeps any id already remembered instead of erasing it.
        if (heldId == null) heldId = st.battleBraceletItem;
        if (heldId != null) st.battleBraceletItem = heldId;
    }

    private static void restoreBattleBraceletIfNeeded(Pokemon pokemon, PokemonBondState st) {
        if (pokemon == null || st == null || st.battleBraceletItem == null || st.battleBraceletItem.isBlank()) return;
        ItemStack current = pokemon.heldItem();
        // Restores only into an empty hand, so an item picked up since the battle is never
        // overwritten.
        if (current != null && !current.isEmpty()) return;
        ItemStack restored = stackFromId(st.battleBraceletItem);
        if (!restored.isEmpty() && isFriendshipBracelet(restored)) {
            pokemon.swapHeldItem(restored, false, true);
        }
    }

    /**
     * Returns `ItemStack.EMPTY` for ids that cannot be parsed or that resolve to air.
     */
    private static ItemStack stackFromId(String rawId) {
        try {
            ResourceLocation id = ResourceLocation.parse(rawId);
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item == null || item == Items.AIR) return ItemStack.EMPTY;
            return new ItemStack(item);
        } catch (Throwable ignored) {
            return ItemStack.EMPTY;
        }
    }

    private static String itemIdString(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id == null ? null : id.toString();
    }

    public static ItemStack nativeFocusSashStack() {
        Item item = BuiltInRegistries.ITEM.get(NATIVE_FOCUS_SASH_ID);
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item);
    }

    public static boolean isNativeFocusSash(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        return NATIVE_FOCUS_SASH_ID.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public static void afterSuccessfulActivation(Pokemon pokemon) {
        if (pokemon == null) return;
        String name = pokemon.getDisplayName(false).getString();
        if (CompanionBonds.DATA != null) {
            PokemonBondState st = CompanionBonds.DATA.pokemon(pokemon.getUuid());
            st.braceletActivations++;
            st.lastActivatedBraceletStat = "friendship";
        }
        // The base gain of 1 passes through the bracelet boost, so a Pokémon that still counts as
        // a bracelet holder gains at least 2.
        pokemon.incrementFriendship(boostFriendshipGain(pokemon, 1), true);
        if (pokemon.getOwnerEntity() instanceof ServerPlayer player) {
            if (CompanionMessages.shouldShow(pokemon)) PokemonUtil.send(player, true, Component.translatable(randomBraceletMessageKey(), name));
            AdvancementHelper.grant(player, "so_you_wouldnt_feel_sad");
        }
        // Particles appear only when the Pokémon has a spawned entity, but the memory is always
        // recorded.
        PokemonEntity entity = pokemon.getEntity();
        if (entity != null) Particles.bracelet(entity);
        MemorySystem.recordBracelet(pokemon);
    }

    public static String randomBraceletMessageKey() {
        // Picks uniformly from the key list; with one key, it always returns that key.
        return BRACELET_MESSAGE_KEYS.get(ThreadLocalRandom.current().nextInt(BRACELET_MESSAGE_KEYS.size()));
    }

    /**
     * Probes in a fixed order: battle getters on the `Pokemon`, then boolean flags on it, then the
     * same on its entity. The first getter that answers decides: an `Optional` by whether it is
     * present, any other non-null value as in battle. A null answer, whether from a missing method
     * or a null return, moves on to the next probe, and if nothing answers the result is false.
     */
    public static boolean isInBattle(Pokemon pokemon) {
        if (pokemon == null) return false;
        String[] pokemonBattleMethods = new String[]{"getBattle", "getBattleState"};
        for (String name : pokemonBattleMethods) {
            Object value = invokeNoArg(pokemon, name);
            if (value instanceof Optional<?> optional) return optional.isPresent();
            if (value != null) return true;
        }
        String[] pokemonFlagMethods = new String[]{"isBattling", "isInBattle"};
        for (String name : pokemonFlagMethods) {
            Object value = invokeNoArg(pokemon, name);
            if (value instanceof Boolean battling) return battling;
        }

        PokemonEntity entity = pokemon.getEntity();
        if (entity != null) {
            String[] methods = new String[]{"getBattle", "getBattleState"};
            for (String name : methods) {
                Object value = invokeNoArg(entity, name);
                if (value instanceof Optional<?> optional) return optional.isPresent();
                if (value != null) return true;
            }
            String[] flagMethods = new String[]{"isBattling", "isInBattle"};
            for (String name : flagMethods) {
                Object value = invokeNoArg(entity, name);
                if (value instanceof Boolean battling) return battling;
            }
        }
        return false;
    }

    /**
     * Any lookup or invocation failure becomes null, which callers treat the same as a null
     * return.
     */
    public static Object invokeNoArg(Object target, String methodName) {
        if (target == null) return null;
        try {
            Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
