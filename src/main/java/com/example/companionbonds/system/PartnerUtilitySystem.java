/*
 * Gives party Pokémon that are out near their trainer small helpful effects, chosen by type or
 * move, and lets close partners cure or heal themselves. Event hooks start the work:
 * tryStartCooking queues a timed cooking job, onOreBroken may duplicate ore drops and
 * onPlayerDamaged may poison the attacker. tick, called per player, hands back finished cooking,
 * may put out a burning trainer and runs the affection check. All of these share partner() to find
 * a qualifying Pokémon and coolingDown with the static last-use maps. Those maps live only in
 * memory and are keyed by player UUID, except affection, which is keyed by Pokémon UUID.
 */
package com.example.companionbonds.system;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.util.Particles;
import com.example.companionbonds.util.PokemonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Move and type assists from partners out beside their trainer, plus mainline-style affection recovery. */
public final class PartnerUtilitySystem {
    /**
     * Maps each raw item to its cooked result; only items listed here can be cooked, and anything
     * else leaves the held stack untouched.
     */
    private static final Map<Item, Item> COOKED = Map.of(
            Items.BEEF, Items.COOKED_BEEF,
            Items.PORKCHOP, Items.COOKED_PORKCHOP,
            Items.CHICKEN, Items.COOKED_CHICKEN,
            Items.MUTTON, Items.COOKED_MUTTON,
            Items.RABBIT, Items.COOKED_RABBIT,
            Items.COD, Items.COOKED_COD,
            Items.SALMON, Items.COOKED_SALMON,
            Items.POTATO, Items.BAKED_POTATO,
            Items.KELP, Items.DRIED_KELP);

    /**
     * Pending cooking jobs for all players in one list. A job is removed only by tick for its own
     * player, so the food waits while that player is offline.
     */
    private static final List<Cooking> COOKING = new ArrayList<>();
    private static final Map<UUID, Long> LAST_DIG_GIFT = new HashMap<>();
    private static final Map<UUID, Long> LAST_WATER_SPLASH = new HashMap<>();
    private static final Map<UUID, Long> LAST_AFFECTION = new HashMap<>();

    private record Cooking(UUID playerUuid, String pokemonName, Item result, long readyTick) {}

    private PartnerUtilitySystem() {}

    /** Runs once a second for every online player. */
    public static void tick(ServerPlayer player) {
        long now = player.level().getGameTime();
        // Food already taken always comes back, even if cooking was switched off meanwhile.
        COOKING.removeIf(job -> {
            // Jobs belonging to other players, and jobs not yet due, stay queued. Food is handed
            // back on the first tick at or after readyTick.
            if (!job.playerUuid().equals(player.getUUID()) || now < job.readyTick()) return false;
            ItemStack cooked = new ItemStack(job.result());
            message(player, Component.translatable("message.companion_bonds.utility.cooked", job.pokemonName(), cooked.getHoverName()));
            GiftSystem.give(player, cooked);
            return true;
        });

        var utility = CompanionBonds.CONFIG.utility;
        if (utility.enableUtilityActions && utility.enableWaterSplash && player.isOnFire()
                && !coolingDown(LAST_WATER_SPLASH, player.getUUID(), now, utility.waterSplashCooldownTicks)) {
            PokemonEntity mon = partner(player, "water", null);
            if (mon != null && player.getRandom().nextDouble() < utility.waterSplashChance) {
                LAST_WATER_SPLASH.put(player.getUUID(), now);
                player.clearFire();
                double intensity = CompanionBonds.CONFIG.visuals.particleIntensity;
                // The particle count scales with intensity and rounds up: 0.5 gives 12, 0.01 gives
                // 1, and 0 sends none.
                if (intensity > 0.0) player.serverLevel().sendParticles(ParticleTypes.SPLASH, player.getX(), player.getY() + 1.0, player.getZ(), (int) Math.ceil(24 * intensity), 0.4, 0.6, 0.4, 0.1);
                message(player, Component.translatable("message.companion_bonds.utility.water_splash", PokemonUtil.displayName(mon.getPokemon())));
            }
        }

        if (CompanionBonds.CONFIG.affection.enableAffectionEffects) {
            tickAffection(player, now);
        }
    }

    /** A Fire-type partner takes one raw food from the hand and gives it back cooked after fireCookingTicks. */
    public static boolean tryStartCooking(ServerPlayer player, PokemonEntity mon, ItemStack held) {
        var utility = CompanionBonds.CONFIG.utility;
        if (!utility.enableUtilityActions || !utility.enableFireCooking || held.isEmpty()) return false;
        Item cooked = COOKED.get(held.getItem());
        Pokemon pokemon = mon.getPokemon();
        if (cooked == null || pokemon.isFainted() || !PokemonUtil.hasType(pokemon, "fire")) return false;

        // The name is read before shrink, because taking the last item empties the stack and its
        // name would then be lost.
        Component rawName = held.getHoverName();
        held.shrink(1);
        // At least 20 ticks, so a zero or negative setting still delays the result by one second.
        long ready = player.level().getGameTime() + Math.max(20, utility.fireCookingTicks);
        COOKING.add(new Cooking(player.getUUID(), PokemonUtil.displayName(pokemon), cooked, ready));
        message(player, Component.translatable("message.companion_bonds.utility.cooking", PokemonUtil.displayName(pokemon), rawName));
        return true;
    }

    /** A nearby partner that knows Dig or is Ground type may dig up a duplicate of the ore's drop. */
    public static void onOreBroken(ServerPlayer player, BlockState state, BlockPos pos) {
        var utility = CompanionBonds.CONFIG.utility;
        if (!utility.enableUtilityActions || !utility.enableDigOreGifts || !player.hasCorrectToolForDrops(state)
                || !BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().endsWith("_ore")) return;
        long now = player.level().getGameTime();
        if (coolingDown(LAST_DIG_GIFT, player.getUUID(), now, utility.digOreGiftCooldownTicks)) return;
        PokemonEntity mon = partner(player, "ground", "dig");
        if (mon == null || player.getRandom().nextDouble() >= utility.digOreDuplicateChance) return;

        // The drops are rolled again with the player's main-hand tool, so enchantments on it, such
        // as Fortune, also apply to the copy.
        List<ItemStack> drops = Block.getDrops(state, player.serverLevel(), pos, null, player, player.getMainHandItem());
        if (drops.isEmpty()) return;
        // The cooldown starts only when something is actually given. The message names only the
        // first stack.
        LAST_DIG_GIFT.put(player.getUUID(), now);
        message(player, Component.translatable("message.companion_bonds.utility.dig_ore", PokemonUtil.displayName(mon.getPokemon()), drops.get(0).getHoverName()));
        for (ItemStack drop : drops) GiftSystem.give(player, drop);
    }

    /** A Poison-type partner may poison whatever hurt its trainer. */
    public static void onPlayerDamaged(ServerPlayer player, LivingEntity attacker) {
        var utility = CompanionBonds.CONFIG.utility;
        if (!utility.enableUtilityActions || !utility.enablePoisonRetaliation || attacker == player || !attacker.isAlive()) return;
        PokemonEntity mon = partner(player, "poison", null);
        // The mon == attacker check stops a partner poisoning itself when it is what hurt the
        // trainer.
        if (mon == null || mon == attacker || player.getRandom().nextDouble() >= utility.poisonRetaliationChance) return;
        // Amplifier 0 is Poison I. The flags make the effect non-ambient, with visible particles
        // and an icon.
        attacker.addEffect(new MobEffectInstance(MobEffects.POISON, utility.poisonRetaliationDurationTicks, 0, false, true, true));
        message(player, Component.translatable("message.companion_bonds.utility.poison", PokemonUtil.displayName(mon.getPokemon())));
    }

    /** A close partner may shake off its status or recover HP when badly hurt. */
    private static void tickAffection(ServerPlayer player, long now) {
        var affection = CompanionBonds.CONFIG.affection;
        Optional<PokemonEntity> maybe = PokemonUtil.nearestActivePartyPokemon(player, CompanionBonds.CONFIG.friendship.maxCompanionDistance);
        if (maybe.isEmpty()) return;
        PokemonEntity mon = maybe.get();
        Pokemon pokemon = mon.getPokemon();
        if (pokemon.isFainted() || CompanionBonds.CONFIG.friendshipPercent(pokemon.getFriendship()) < affection.minimumFriendshipPercent) return;
        // The cooldown is per Pokémon, so another partner can act while this one waits.
        if (coolingDown(LAST_AFFECTION, pokemon.getUuid(), now, affection.cooldownTicks)) return;

        boolean cure = affection.allowStatusCures && pokemon.getStatus() != null;
        // Integer division sets the threshold: max 20 gives 5, and max 30 gives 7.
        boolean heal = affection.allowLowHpHealing && pokemon.getCurrentHealth() <= pokemon.getMaxHealth() / 4;
        if ((!cure && !heal) || player.getRandom().nextDouble() >= affection.rollChancePerSecond) return;

        // The cooldown is recorded before the effect. When both apply, the status cure wins, and
        // healing waits for a later roll after the cooldown.
        LAST_AFFECTION.put(pokemon.getUuid(), now);
        String name = PokemonUtil.displayName(pokemon);
        if (cure) {
            pokemon.setStatus(null);
            message(player, Component.translatable("message.companion_bonds.affection.cure", name));
        } else {
            // The amount rounds up and is never below 1. Max 20 at fraction 0.25 heals 5, so 3 HP
            // becomes 8; the next line caps the result at max HP.
            int amount = Math.max(1, (int) Math.ceil(pokemon.getMaxHealth() * affection.lowHpHealFraction));
            pokemon.setCurrentHealth(Math.min(pokemon.getMaxHealth(), pokemon.getCurrentHealth() + amount));
            message(player, Component.translatable("message.companion_bonds.affection.heal", name));
        }
        Particles.hearts(mon, 4);
    }

    /** The first party Pokémon out beside the trainer with the type (or the move), or null. */
    private static PokemonEntity partner(ServerPlayer player, String type, String move) {
        double range = CompanionBonds.CONFIG.friendship.maxCompanionDistance;
        for (int slot = 1; slot <= 6; slot++) {
            Pokemon pokemon = PokemonUtil.partyPokemonOrNull(player, slot);
            if (pokemon == null || pokemon.isFainted()) continue;
            // A Pokémon qualifies by type, or by knowing the move when one is given, so Dig users
            // count as Ground partners.
            if (!PokemonUtil.hasType(pokemon, type) && (move == null || !PokemonUtil.knowsMove(pokemon, move))) continue;
            PokemonEntity entity = pokemon.getEntity();
            // Slots are tried from 1 to 6, so the earliest qualifying slot that is out, in the
            // same dimension and within range wins, even if a later one is closer.
            if (entity != null && !entity.isRemoved() && PokemonUtil.sameDimension(player, entity)
                    && player.distanceToSqr(entity) <= range * range) {
                return entity;
            }
        }
        return null;
    }

    private static boolean coolingDown(Map<UUID, Long> lastTicks, UUID id, long now, long cooldown) {
        Long last = lastTicks.get(id);
        // No stored tick means the action is ready. With last 1000 and cooldown 200, tick 1150 is
        // still cooling down and tick 1200 is not.
        return last != null && now - last < cooldown;
    }

    private static void message(ServerPlayer player, Component message) {
        PokemonUtil.send(player, CompanionBonds.CONFIG.visuals.showMessagesInActionBar, message.copy().withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
