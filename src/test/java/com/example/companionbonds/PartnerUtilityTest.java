/*
 * Checks the partner utility actions: cooking, ore digging, poison retaliation, splashing water
 * and curing itself. Tests post NeoForge events directly, or just tick, then read the captured
 * output, the inventory and the Pokémon's state. Party slots are read through
 * PokemonUtil.partyPokemonOrNull, where slot 1 is Pikachu, 2 Charmander and 3 Squirtle. After each
 * test, reset restores the config and empties Ash's hand; moves, species and friendship changes
 * are undone by the tests themselves.
 */
package com.example.companionbonds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;
import com.example.companionbonds.config.CompanionConfig;
import com.example.companionbonds.util.PokemonUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PartnerUtilityTest extends ModTest {
    @AfterEach
    void reset() {
        CompanionBonds.CONFIG = new CompanionConfig();
        mod.operator.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /**
     * Slot numbers start at 1 here: slot 1 holds the Pokémon that Party.get(0) returns.
     */
    private static Pokemon party(ServerPlayer player, int slot) {
        return PokemonUtil.partyPokemonOrNull(player, slot);
    }

    /** Ash right-clicks his Pokémon holding the stack; returns the stack as left in his hand. */
    private static ItemStack offer(Pokemon target, ItemStack held) {
        mod.operator.setItemInHand(InteractionHand.MAIN_HAND, held);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(mod.operator, InteractionHand.MAIN_HAND, target.getEntity()));
        // The same stack object is returned, so its count shows how many items the interaction
        // handler took from Ash's hand.
        return held;
    }

    private static String breakBlock(ServerPlayer player, Block block) {
        // The break event is posted without changing the world; tick(1) then collects whatever
        // message the handlers sent.
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(new BlockPos(0, 63, 0), block.defaultBlockState(), player));
        return tick(1);
    }

    private static String hurtAsh(Entity attacker) {
        // The given entity becomes the damage source, so the handler can tell who attacked Ash.
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(mod.operator, new DamageSource(attacker)));
        return tick(1);
    }

    private static int count(Item item) {
        return mod.operator.getInventory().countItem(item);
    }

    @Test
    void fireTypeCooksRawFoodAndGivesItBack() {
        Pokemon charmander = party(mod.operator, 2);
        // Cooking takes 20 ticks, so the 40-tick wait below is enough for it to finish.
        CompanionBonds.CONFIG.utility.fireCookingTicks = 20;
        // Squirtle is not a fire type, so both beef stay in hand.
        assertEquals(2, offer(party(mod.operator, 3), new ItemStack(Items.BEEF, 2)).getCount());
        // Stone is not raw food and is refused.
        assertEquals(1, offer(charmander, new ItemStack(Items.STONE)).getCount());
        int cooked = count(Items.COOKED_BEEF);
        // One beef out of the two is taken for cooking.
        assertEquals(1, offer(charmander, new ItemStack(Items.BEEF, 2)).getCount());
        assertTrue(tick(1).contains("Charmander starts cooking your"));
        assertTrue(tick(40).contains("Charmander finished cooking"));
        // The cooked beef ends up in Ash's inventory.
        assertEquals(cooked + 1, count(Items.COOKED_BEEF));
        // With the master switch off, even Charmander leaves the stack alone.
        CompanionBonds.CONFIG.utility.enableUtilityActions = false;
        assertEquals(2, offer(charmander, new ItemStack(Items.BEEF, 2)).getCount());
    }

    @Test
    void digPartnerDuplicatesOresOncePerCooldown() {
        // A chance of 1 means only the Dig move, the block type and the cooldown decide the
        // outcome.
        CompanionBonds.CONFIG.utility.digOreDuplicateChance = 1;
        // Pikachu does not know Dig yet, so nothing is duplicated.
        assertFalse(breakBlock(mod.operator, Blocks.DIAMOND_ORE).contains("dug up"));
        Pokemon pikachu = party(mod.operator, 1);
        pikachu.getMoveSet().add(new Move("thunderbolt"));
        // The move match ignores case and hyphens: "Thunder-bolt" matches "thunderbolt". It is not
        // a partial match, though, so "Bolt" fails, and "-" fails as well.
        assertFalse(PokemonUtil.knowsMove(pikachu, "Bolt") || PokemonUtil.knowsMove(pikachu, "-"));
        assertTrue(PokemonUtil.knowsMove(pikachu, "Thunder-bolt"));
        pikachu.getMoveSet().add(new Move("dig"));
        // Stone is not an ore, so Dig does nothing.
        assertFalse(breakBlock(mod.operator, Blocks.STONE).contains("dug up"));
        int ores = count(Items.DIAMOND_ORE);
        assertTrue(breakBlock(mod.operator, Blocks.DIAMOND_ORE).contains("Pikachu dug up an extra"));
        assertEquals(ores + 1, count(Items.DIAMOND_ORE));
        // The next diamond ore falls inside the cooldown, so no extra ore.
        assertFalse(breakBlock(mod.operator, Blocks.DIAMOND_ORE).contains("dug up"));
        // Pikachu's moves are cleared so Dig does not carry into other tests.
        pikachu.getMoveSet().getMoves().clear();
    }

    @Test
    void poisonPartnerPoisonsTheAttacker() {
        CompanionBonds.CONFIG.utility.poisonRetaliationChance = 1;
        // No partner is poison type yet, so nothing happens.
        assertFalse(hurtAsh(mod.player).contains("poisoned"));
        Pokemon squirtle = party(mod.operator, 3);
        Species water = squirtle.getSpecies();
        // A water and poison Squirtle becomes the poison partner for this test.
        squirtle.setSpecies(new Species("Squirtle", new ElementalType("water"), new ElementalType("poison")));
        // Ash as his own attacker is not poisoned back.
        assertFalse(hurtAsh(mod.operator).contains("poisoned"));
        assertTrue(hurtAsh(mod.player).contains("Squirtle poisoned your attacker!"));
        assertTrue(mod.player.getActiveEffects().stream().anyMatch(e -> e.getEffect() == MobEffects.POISON));
        squirtle.setSpecies(water);
    }

    @Test
    void waterPartnerPutsOutTheBurningTrainer() {
        // A splash chance of 1, with 200 ticks of fire, means one second of ticks is enough for
        // the splash.
        CompanionBonds.CONFIG.utility.waterSplashChance = 1;
        mod.operator.setRemainingFireTicks(200);
        assertTrue(tick(20).contains("Squirtle splashed water on you and put out the fire!"));
        assertFalse(mod.operator.isOnFire());
    }

    @Test
    void closePartnerCuresItsStatusThenHealsAfterTheCooldown() {
        // With a chance of 1 per second, every 20 ticks gives a roll.
        CompanionBonds.CONFIG.affection.rollChancePerSecond = 1;
        Pokemon pikachu = party(mod.operator, 1);
        pikachu.setStatus(new PersistentStatusContainer("poison"));
        // At friendship 120 the roll does not cure the status.
        assertFalse(tick(20).contains("shook off"));
        pikachu.setFriendship(255, true);
        assertTrue(tick(20).contains("Pikachu shook off its status condition"));
        assertNull(pikachu.getStatus());
        pikachu.setCurrentHealth(2);
        // The cure just now started the cooldown, so no heal follows yet.
        assertFalse(tick(20).contains("toughed it out"));
        CompanionBonds.CONFIG.affection.cooldownTicks = 0;
        assertTrue(tick(20).contains("Pikachu toughed it out"));
        // Health goes from 2 to 7, a heal of 5.
        assertEquals(7, pikachu.getCurrentHealth());
        pikachu.setFriendship(120, true);
    }
}
