/*
 * Routes platform and Cobblemon events into the companion systems. Player interactions, block
 * breaks, damage, healing, item use, send-outs and battle results each lead to partner actions,
 * Beauty, Smart or Cool contest gains, friendship gains, memories and occasional dialogue. Most
 * handlers do nothing while CompanionBonds.DATA is null. Each one looks up per-Pokémon bond state
 * by UUID and changes it in place. Friendship thresholds are checked in one shared method, which
 * the battle-victory handler calls after it adds friendship.
 */
package com.example.companionbonds.system;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent;
import com.cobblemon.mod.common.api.events.pokemon.healing.PokemonHealedEvent;
import com.cobblemon.mod.common.api.pokemon.stats.ItemEvSource;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.contest.ContestGainReason;
import com.example.companionbonds.contest.ContestParticles;
import com.example.companionbonds.contest.ContestRibbonBridge;
import com.example.companionbonds.contest.ContestStat;
import com.example.companionbonds.contest.ContestStatManager;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.item.CompanionItems;
import com.example.companionbonds.network.CompanionNetworking;
import com.example.companionbonds.util.Particles;
import com.example.companionbonds.util.PokemonUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Event wiring for onboarding, memories, tiered dialogue, and visual beauty cues. */
public final class CompanionEvents {
    /**
     * Every member is static, so the class is never instantiated.
     */
    private CompanionEvents() {
    }

    /**
     * Call this once during setup; every listener is subscribed through this method, and nothing
     * here reacts to events until it runs.
     */
    public static void register() {
        // NeoForge works out which event each listener takes from the type of its method's
        // parameter, so every handler must keep its single specific event parameter.
        NeoForge.EVENT_BUS.addListener(CompanionEvents::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(CompanionEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(CompanionEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(CompanionEvents::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(CompanionEvents::onLivingDamage);
        CobblemonEvents.POKEMON_HEALED.subscribe(event -> onPokemonHealed(event));
        CobblemonEvents.EXPERIENCE_CANDY_USE_POST.subscribe(event -> BeautyItemUseSystem.tryAward(event.getPokemon(), event.getPlayer()));
        CobblemonEvents.EV_GAINED_EVENT_POST.subscribe(event -> {
            // Only positive gains count, so spending or losing EVs never awards Beauty.
            if (event.getAmount() > 0) {
                // Only item sources carry a player, and only item-driven EV gains count as
                // grooming.
                if (event.getSource() instanceof ItemEvSource source) {
                    BeautyItemUseSystem.tryAward(event.getPokemon(), source.getPlayer());
                }
            }
        });
        // Hyper training supplies no player, so this award uses the Pokémon-only overload.
        CobblemonEvents.HYPER_TRAINED_IV_POST.subscribe(event -> BeautyItemUseSystem.tryAward(event.getPokemon()));
        // An empty received stack means an item was taken off rather than given, so only giving an
        // item awards Beauty.
        CobblemonEvents.HELD_ITEM_POST.subscribe(event -> { if (!event.getReceived().isEmpty()) BeautyItemUseSystem.tryAward(event.getPokemon()); });
        CobblemonEvents.COSMETIC_ITEM_POST.subscribe(event -> { if (!event.getReceived().isEmpty()) BeautyItemUseSystem.tryAward(event.getPokemon()); });
        CobblemonEvents.BATTLE_VICTORY.subscribe(event -> onBattleVictory(event));
        CobblemonEvents.POKEMON_SENT_POST.subscribe(event -> onPokemonSent(event));
        CobblemonEvents.BATTLE_STARTED_POST.subscribe(event -> onBattleStarted(event));
    }

    private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            StarterJournalSystem.giveFirstJoinJournal(player);
            CompanionNetworking.sendPettingPreferences(player);
        }
    }

    private static void onEntityInteract(PlayerInteractEvent.EntityInteractSpecific event) {
        // Interactions are handled only on the server, because the systems below need a
        // ServerPlayer.
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getTarget() instanceof PokemonEntity mon)) {
            return;
        }

        boolean mainHand = event.getHand() == InteractionHand.MAIN_HAND;
        boolean shift = player.isShiftKeyDown();
        // The two empty-hand flags exclude each other through the shift state, and both need the
        // main hand, so off-hand events can only reach the cooking and leaf checks.
        boolean emptyHand = mainHand && !shift && player.getMainHandItem().isEmpty();
        boolean shiftEmptyHand = mainHand && shift && player.getMainHandItem().isEmpty();

        // The checks run in priority order, and each success cancels the event and returns, so one
        // click triggers at most one action. Short-circuiting means applyLeaf runs only for an
        // owner holding a shiny leaf.
        if (mainHand && CompanionItems.isShinyLeafItem(player.getMainHandItem()) && PokemonUtil.isOwnedBy(mon, player)
                && ShinyLeafSystem.applyLeaf(player, mon, player.getMainHandItem())) {
            BeautyItemUseSystem.tryAward(mon.getPokemon(), player);
            event.setCanceled(true);
            return;
        }

        // Cooking is tried with whatever the main hand holds, including nothing. The call's return
        // value alone decides whether the click is consumed.
        if (mainHand && PokemonUtil.isOwnedBy(mon, player)
                && PartnerUtilitySystem.tryStartCooking(player, mon, player.getMainHandItem())) {
            event.setCanceled(true);
            return;
        }

        // No ownership check applies here, so sneaking with an empty hand can check any Pokémon
        // entity for a leaf.
        if (shiftEmptyHand && ShinyLeafSystem.checkForLeaf(player, mon, true)) {
            event.setCanceled(true);
            return;
        }

        // Gifts are accepted only from the player's own Pokémon.
        if (!PokemonUtil.isOwnedBy(mon, player)) {
            return;
        }

        if (emptyHand && GiftSystem.acceptGift(player, mon)) {
            event.setCanceled(true);
        }
    }

    private static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            // Passes the broken block's state and position along as they are; the event is never
            // cancelled, so the break goes ahead.
            PartnerUtilitySystem.onOreBroken(player, event.getState(), event.getPos());
        }
    }

    private static void onLivingDamage(LivingDamageEvent.Post event) {
        // DamageSource.getEntity gives the responsible entity rather than the direct one, so a
        // projectile's shooter counts as the attacker. Damage from non-living or absent sources is
        // ignored.
        if (event.getEntity() instanceof ServerPlayer player && event.getSource().getEntity() instanceof LivingEntity attacker) {
            PartnerUtilitySystem.onPlayerDamaged(player, attacker);
        }
    }

    private static boolean isSmartWorkstation(Block block) {
        // Identity comparison works because each Block is a registered singleton. Adding a
        // workstation means adding another clause here.
        return block == Blocks.CRAFTING_TABLE || block == Blocks.ENCHANTING_TABLE || block == Blocks.ANVIL || block == Blocks.CHIPPED_ANVIL || block == Blocks.DAMAGED_ANVIL || block == Blocks.BARREL || block == Blocks.BLAST_FURNACE || block == Blocks.BREWING_STAND || block == Blocks.CARTOGRAPHY_TABLE || block == Blocks.CAULDRON || block == Blocks.COMPOSTER || block == Blocks.FLETCHING_TABLE || block == Blocks.GRINDSTONE || block == Blocks.LECTERN || block == Blocks.LOOM || block == Blocks.SMITHING_TABLE || block == Blocks.SMOKER || block == Blocks.STONECUTTER || block == Blocks.FURNACE;
    }

    /** Grants advancements when the 70% and 100% friendship thresholds are first crossed. */
    public static void checkFriendshipThresholds(ServerPlayer player, PokemonEntity mon, PokemonBondState state, int before, int after) {
        // Both values are turned into percentages so the thresholds do not depend on the
        // configured friendship scale.
        int beforePct = CompanionBonds.CONFIG.friendshipPercent(before);
        int afterPct = CompanionBonds.CONFIG.friendshipPercent(after);
        // Example: 65% before and 72% after grants growing_bond; 70% before grants nothing,
        // because the threshold must be crossed during this change.
        if (beforePct < 70 && afterPct >= 70) {
            AdvancementHelper.grant(player, "growing_bond");
        }
        // The maxFriendshipAnnounced flag makes the 100% rewards happen once per Pokémon, even if
        // friendship later falls and climbs back.
        if (beforePct < 100 && afterPct >= 100 && !state.maxFriendshipAnnounced) {
            state.maxFriendshipAnnounced = true;
            AdvancementHelper.grant(player, "best_friends");
            if (CompanionMessages.shouldShow(mon.getPokemon())) {
                PokemonUtil.send(player, CompanionBonds.CONFIG.visuals.showMessagesInActionBar, Component.translatable("message.companion_bonds.max_friendship", PokemonUtil.displayName(mon.getPokemon())).withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
            }
            Particles.sparkles(mon, 24);
            MemorySystem.addMemory(state, PokemonUtil.displayName(mon.getPokemon()) + " reached max friendship.");
            // The ribbon is awarded before the syncs so that the native and progress ribbon syncs
            // already include it.
            ContestRibbonBridge.awardBestFriendsRibbon(mon.getPokemon(), state, true);
            ContestRibbonBridge.maybeAwardInkPartnerTitle(mon.getPokemon(), state);
            ContestRibbonBridge.syncNativeRibbons(mon.getPokemon(), state);
            ContestRibbonBridge.syncProgressRibbons(mon.getPokemon(), state);
        }
    }

    /** Records the owner and occasionally sends tiered dialogue when a Pokémon is sent out. */
    private static void onPokemonSent(PokemonSentEvent.Post event) {
        // The check happens before the state lookup, so nothing is recorded for Pokémon without an
        // owning player.
        if (CompanionBonds.DATA == null) return;
        var pokemon = event.getPokemon();
        if (pokemon == null || pokemon.getOwnerPlayer() == null) return;

        var player = pokemon.getOwnerPlayer();
        // Owner and name are written again on every send-out, which keeps them current after
        // trades or renames.
        PokemonBondState state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
        state.ownerUuid = player.getUUID();
        state.lastKnownName = PokemonUtil.displayName(pokemon);

        // The particle burst needs a spawned entity; the dialogue below does not.
        if (pokemon.getEntity() != null) {
            ContestParticles.burstOnSendOut(pokemon.getEntity(), state);
        }

        if (!CompanionMessages.shouldShow(pokemon)) {
            return;
        }
        int tier = CompanionBonds.CONFIG.tierForFriendship(pokemon.getFriendship());
        // Routine dialogue is shown only occasionally.
        if (player.getRandom().nextDouble() < 0.07) {
            // Passes true where the threshold message passes the config's action-bar setting, so
            // this dialogue line always takes the same display path.
            PokemonUtil.send(player, true,
                Component.translatable(CompanionMessages.wildSendOutKey(tier),
                    PokemonUtil.displayName(pokemon)).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }

    /**
     * Runs once per battle start for every active Pokémon on all sides, and skips those with no
     * owning player, such as wild ones. Each eligible Pokémon gets its own 8% chance of a battle
     * dialogue line.
     */
    private static void onBattleStarted(BattleStartedEvent.Post event) {
        if (CompanionBonds.DATA == null || event.getBattle() == null) return;
        // Any exception is logged at debug level and ends the loop, so Pokémon after the failing
        // one get no burst or message for this battle.
        try {
            for (var active : event.getBattle().getActivePokemon()) {
                if (active == null || active.getBattlePokemon() == null) continue;
                var pokemon = active.getBattlePokemon().getOriginalPokemon();
                if (pokemon == null || pokemon.getOwnerPlayer() == null) continue;
                PokemonBondState state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
                if (pokemon.getEntity() != null) {
                    ContestParticles.burstOnSendOut(pokemon.getEntity(), state);
                }
                if (!CompanionMessages.shouldShow(pokemon)) continue;
                var player = pokemon.getOwnerPlayer();
                int tier = CompanionBonds.CONFIG.tierForFriendship(pokemon.getFriendship());
                if (player.getRandom().nextDouble() < 0.08) {
                    PokemonUtil.send(player, true,
                        Component.translatable(CompanionMessages.battleSendOutKey(tier),
                            PokemonUtil.displayName(pokemon)).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
                }
            }
        } catch (Throwable throwable) {
            CompanionBonds.LOGGER.debug("Could not send Perfect Partners battle start message", throwable);
        }
    }

    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The client side is skipped, and the event is never cancelled, so the workstation still
        // opens as usual.
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (CompanionBonds.DATA == null) return;
        Block block = event.getLevel().getBlockState(event.getPos()).getBlock();
        if (!isSmartWorkstation(block)) return;
        // The nearest owned, non-fainted partner gains Smart when the player uses a workstation.
        PokemonUtil.nearestOwnedPokemon(player, CompanionBonds.CONFIG.friendship.maxCompanionDistance).ifPresent(mon -> {
            var pokemon = mon.getPokemon();
            if (pokemon.isFainted()) {
                return;
            }
            ContestStatManager.tryAdd(pokemon, ContestStat.SMART, CompanionBonds.CONFIG.contest.smartWorkstationGain, ContestGainReason.STRATEGY);
        });
    }

    private static void onPokemonHealed(PokemonHealedEvent event) {
        if (CompanionBonds.DATA == null) {
            return;
        }
        Object source = event.getSource();
        // A null source becomes an empty class name, which contains no ".item." and so never
        // awards.
        String sourceClass = source == null ? "" : source.getClass().getName();
        // Forced heals don't count; only heal sources from an item package award beauty.
        if (!sourceClass.endsWith("HealingSource$Force") && sourceClass.contains(".item.")) {
            BeautyItemUseSystem.tryAward(event.getPokemon());
        }
    }

    private static void onBattleVictory(BattleVictoryEvent event) {
        if (CompanionBonds.DATA == null) return;
        // Each winning actor is handled on its own, so every winning player's Pokémon are
        // rewarded.
        for (BattleActor actor : event.getWinners()) {
            Player maybePlayer = null;
            // Resolving the entity is wrapped so that a failure leaves maybePlayer null and skips
            // that actor instead of aborting the whole victory.
            try {
                // Only entity-backed actors controlled by a player are rewarded.
                if (actor instanceof EntityBackedBattleActor<?> backed && backed.getEntity() instanceof Player p) {
                    maybePlayer = p;
                }
            } catch (Throwable ignored) {}
            if (!(maybePlayer instanceof ServerPlayer player)) continue;
            // Every non-fainted Pokémon in the actor's list is rewarded, not only the ones on the
            // field at the end.
            for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                Pokemon pokemon = battlePokemon.getOriginalPokemon();
                if (pokemon == null || pokemon.isFainted()) continue;
                PokemonBondState state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
                // The win is counted before the ribbon sync so that progress ribbons see the new
                // total.
                state.battleWins++;
                ContestRibbonBridge.syncProgressRibbons(pokemon, state);
                ContestStatManager.tryAdd(pokemon, ContestStat.COOL, CompanionBonds.CONFIG.contest.coolBattleWinGain, ContestGainReason.BATTLE_WIN);
                // The value is captured after the Cool gain and just before the friendship
                // increment, so before and after frame only this win's friendship change.
                int before = pokemon.getFriendship();
                if (CompanionBonds.CONFIG.memories.battleWinFriendshipGain > 0) {
                    pokemon.incrementFriendship(FriendshipBraceletLogic.boostFriendshipGain(pokemon, CompanionBonds.CONFIG.memories.battleWinFriendshipGain), true);
                }
                // Friendship is still gained without an entity, but thresholds and memories need
                // one. A Pokémon that is not out can cross 70% or 100% here without the crossing
                // being noticed.
                PokemonEntity mon = pokemon.getEntity();
                if (mon != null) {
                    checkFriendshipThresholds(player, mon, state, before, pokemon.getFriendship());
                    // Only create a memory every tenth battle win.
                    if (state.battleWins % 10 == 0) {
                        MemorySystem.tryMemory(player, mon, "battle_victory", Component.literal(PokemonUtil.displayName(pokemon) + " looks at you with complete trust."));
                    }
                }
            }
        }
    }

}
