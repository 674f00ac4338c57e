/*
 * Runs the partner gift cycle. tickGiftRoll turns walked distance into a roll, checks cooldowns,
 * the held item and friendship, picks a rarity and stores the result on the bond state as a
 * pending gift. acceptGift later turns that gift into an item stack for the trainer. create builds
 * gifts from the enabled pools and falls back to lower rarities, while the last-gift ticks on the
 * state carry the cooldowns from one call to the next.
 */
package com.example.companionbonds.system;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.contest.ContestRibbonBridge;
import com.example.companionbonds.data.PendingGift;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.util.Particles;
import com.example.companionbonds.util.PokemonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Gifts a close partner finds while travelling; kept as a pending gift until the trainer takes it. */
public final class GiftSystem {
    /**
     * Each rarity value indexes both RARITY_NAMES and the three pool tables, so all of them must
     * keep this order.
     */
    private static final int COMMON = 0;
    private static final int RARE = 1;
    private static final int SPECIAL = 2;
    private static final String[] RARITY_NAMES = {"common", "rare", "special"};

    /**
     * At 20 ticks a second this means one minute between any two gifts, one in-game day (24000)
     * before another rare gift and three days (72000) before another special one.
     */
    private static final long GIFT_COOLDOWN_TICKS = 1200L;
    private static final long RARE_GIFT_COOLDOWN_TICKS = 24000L;
    private static final long SPECIAL_GIFT_COOLDOWN_TICKS = 72000L;

    // Item pools by rarity: common, rare, special.
    private static final String[][] MINECRAFT_ITEMS = {
            {"minecraft:apple", "minecraft:bread", "minecraft:sweet_berries", "minecraft:feather", "minecraft:string", "minecraft:bone_meal", "minecraft:honeycomb"},
            {"minecraft:amethyst_shard", "minecraft:emerald", "minecraft:gold_nugget", "minecraft:glow_berries"},
            {"minecraft:golden_apple", "minecraft:diamond"}
    };
    private static final String[][] EVOLUTION_ITEMS = {
            {},
            {"cobblemon:fire_stone", "cobblemon:water_stone", "cobblemon:thunder_stone", "cobblemon:leaf_stone", "cobblemon:moon_stone",
                    "cobblemon:sun_stone", "cobblemon:shiny_stone", "cobblemon:dusk_stone", "cobblemon:dawn_stone", "cobblemon:ice_stone"},
            {"cobblemon:link_cable"}
    };
    private static final String[][] COMPETITION_ITEMS = {
            {"cobblemon:oran_berry", "cobblemon:pecha_berry", "cobblemon:sitrus_berry", "cobblemon:exp_candy_xs"},
            {"cobblemon:hp_up", "cobblemon:protein", "cobblemon:iron", "cobblemon:calcium", "cobblemon:zinc", "cobblemon:carbos"},
            {"cobblemon:rare_candy", "cobblemon:ability_capsule"}
    };

    private GiftSystem() {}

    /** Called once a second while the partner travels with its trainer; the caller already added the distance. */
    public static void tickGiftRoll(ServerPlayer player, PokemonEntity mon, PokemonBondState state, long gameTime) {
        var gifts = CompanionBonds.CONFIG.gifts;
        // Rolls happen at most once every 16 blocks, so a configured 10 still acts as 16.
        double every = Math.max(16.0, gifts.blocksPerGiftRoll);
        if (state.giftDistanceAccumulator < every) return;
        // The remainder carries over: with every at 64 and 70 blocks walked, 6 are kept. The
        // distance is spent even when a later check stops the roll.
        state.giftDistanceAccumulator %= every;

        Pokemon pokemon = mon.getPokemon();
        // A partner holds only one gift at a time, and a held gift stops new rolls.
        if (state.hasPendingGift() || !ready(state.lastGiftTick, gameTime, GIFT_COOLDOWN_TICKS)) return;
        if (gifts.requireNoHeldItem && !pokemon.heldItem().isEmpty()) return;
        int percent = CompanionBonds.CONFIG.friendshipPercent(pokemon.getFriendship());
        if (percent < gifts.minimumFriendshipPercent) return;

        // Common gifts reach their full chance at 70% friendship, rare and special ones grow from 70% to 100%.
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // For example, 85% gives (85 - 70) / 30 = 0.5, which halves the rare and special chances;
        // 70% or less gives 0, so those rarities cannot come up.
        double closeness = Math.max(0.0, Math.min(1.0, (percent - 70) / 30.0));
        int rarity;
        // Special is tried first, then rare, then common, each with its own draw, so a failed
        // special draw still leaves a chance at a lower rarity.
        if (ready(state.lastSpecialGiftTick, gameTime, SPECIAL_GIFT_COOLDOWN_TICKS) && random.nextDouble() < gifts.specialChanceAt100 * closeness) {
            rarity = SPECIAL;
        } else if (ready(state.lastRareGiftTick, gameTime, RARE_GIFT_COOLDOWN_TICKS) && random.nextDouble() < gifts.rareChanceAt100 * closeness) {
            rarity = RARE;
        } else if (random.nextDouble() < gifts.commonChanceAt70 * Math.min(1.0, percent / 70.0)) {
            rarity = COMMON;
        } else {
            return;
        }

        PendingGift gift = create(rarity);
        if (gift == null) return;
        state.lastGiftTick = gameTime;
        // The cooldowns follow the rarity the gift ended with, because create may fall back: a
        // special roll that yields a rare item starts only the rare cooldown.
        if (RARITY_NAMES[RARE].equals(gift.rarity)) state.lastRareGiftTick = gameTime;
        if (RARITY_NAMES[SPECIAL].equals(gift.rarity)) state.lastSpecialGiftTick = gameTime;
        // The gift is stored before the auto-accept below, because acceptGift looks the state up
        // again through CompanionBonds.DATA instead of taking this parameter.
        state.pendingGift = gift;

        if (!gifts.requireClickToAccept) {
            acceptGift(player, mon);
            return;
        }
        PokemonUtil.send(player, CompanionBonds.CONFIG.visuals.showMessagesInActionBar,
                Component.translatable("message.companion_bonds.gift_found", PokemonUtil.displayName(pokemon)).withStyle(ChatFormatting.LIGHT_PURPLE));
        Particles.gift(mon);
    }

    /** Generates a gift for the given friendship tier without storing it; null when no configured item is valid. */
    public static PendingGift forceGift(Pokemon pokemon, int tier) {
        // Tier 4 or above allows gifts up to special, tier 3 up to rare, and lower tiers only
        // common. The rarity is then uniform over what is allowed, so at tier 3 a gift is half
        // common and half rare.
        int maxRarity = tier >= 4 ? SPECIAL : (tier >= 3 ? RARE : COMMON);
        return create(ThreadLocalRandom.current().nextInt(maxRarity + 1));
    }

    /** Hands over a pending gift. Returns false, and says nothing, when the partner has none. */
    public static boolean acceptGift(ServerPlayer player, PokemonEntity mon) {
        if (CompanionBonds.DATA == null) return false;
        Pokemon pokemon = mon.getPokemon();
        PokemonBondState state = CompanionBonds.DATA.findPokemon(pokemon.getUuid());
        if (state == null || !state.hasPendingGift()) return false;

        PendingGift gift = state.pendingGift;
        // The gift is cleared before the item check, so an id that no longer resolves is dropped
        // and the method returns false.
        state.pendingGift = null;
        Item item = item(gift.item);
        if (item == Items.AIR) return false;
        ItemStack stack = new ItemStack(item, Math.max(1, gift.count));
        // The name and count are read before give, because adding the stack to the inventory can
        // shrink it to empty.
        Component itemName = stack.getHoverName();
        int count = stack.getCount();
        give(player, stack);

        state.giftsGiven++;
        // A null rarity counts as common, and every other value counts toward rareGiftsGiven.
        if (gift.rarity != null && !RARITY_NAMES[COMMON].equals(gift.rarity)) state.rareGiftsGiven++;
        ContestRibbonBridge.syncProgressRibbons(pokemon, state);
        PokemonUtil.send(player, CompanionBonds.CONFIG.visuals.showMessagesInActionBar,
                Component.translatable("message.companion_bonds.gift_received", PokemonUtil.displayName(pokemon), count, itemName)
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
        Particles.gift(mon);
        return true;
    }

    public static void tickPendingGiftEffect(PokemonEntity entity, PokemonBondState state) {
        if (state.hasPendingGift()) Particles.pendingGift(entity);
    }

    /** Puts the stack in the player's inventory, dropping whatever does not fit. */
    static void give(ServerPlayer player, ItemStack stack) {
        // Inventory.add leaves whatever did not fit in the stack, and only that remainder is
        // dropped at the player.
        if (!player.getInventory().add(stack) && !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    /** Picks a valid item of the rarity from the enabled pools, falling back to a lower rarity when none is valid. */
    private static PendingGift create(int rarity) {
        var gifts = CompanionBonds.CONFIG.gifts;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // For example, a special roll with only Minecraft items enabled draws from the diamond and
        // golden apple ids. If no pool gives a valid id at any rarity down to common, create
        // returns null.
        for (int r = rarity; r >= COMMON; r--) {
            List<String> candidates = new ArrayList<>();
            if (gifts.enableMinecraftItems) addValid(candidates, MINECRAFT_ITEMS[r]);
            if (gifts.enableEvolutionItems) addValid(candidates, EVOLUTION_ITEMS[r]);
            if (gifts.enableCompetitionItems) addValid(candidates, COMPETITION_ITEMS[r]);
            // Custom items from the config only ever join the common pool.
            if (r == COMMON && gifts.enableCustomGiftItems) {
                for (String id : gifts.customGiftItems) addValid(candidates, id);
            }
            if (candidates.isEmpty()) continue;
            PendingGift gift = new PendingGift();
            gift.item = candidates.get(random.nextInt(candidates.size()));
            // Common gifts come as 1 to 3 items, while rare and special gifts are a single item.
            gift.count = r == COMMON ? 1 + random.nextInt(3) : 1;
            gift.rarity = RARITY_NAMES[r];
            return gift;
        }
        return null;
    }

    private static void addValid(List<String> out, String... ids) {
        for (String id : ids) {
            // Ids are trimmed before the lookup and stored trimmed; null ids and ids that do not
            // name an item are skipped.
            if (id != null && item(id.trim()) != Items.AIR) out.add(id.trim());
        }
    }

    private static Item item(String id) {
        ResourceLocation location = id == null ? null : ResourceLocation.tryParse(id);
        // An id that fails to parse maps to air, and the item registry also answers air for an
        // unknown id, so air is the single "not found" value.
        return location == null ? Items.AIR : BuiltInRegistries.ITEM.get(location);
    }

    private static boolean ready(long last, long now, long cooldown) {
        // A last tick of 0 or less means the gift never happened. For example, with now at 30000,
        // last at 10000 and the rare cooldown at 24000, 20000 < 24000, so the partner is not
        // ready.
        return last <= 0L || now - last >= cooldown;
    }
}
