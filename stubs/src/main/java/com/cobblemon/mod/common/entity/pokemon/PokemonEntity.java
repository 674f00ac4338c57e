// Stand-in for Cobblemon's com.cobblemon.mod.common.entity.pokemon.PokemonEntity (host; not the real mod).
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.entity.pokemon.ai.PokemonNavigation;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** The entity of a sent-out Pokémon. getNavigation(), isBattling() and cry() are found by the mod through reflection. */
public class PokemonEntity extends LivingEntity {
    private final Pokemon pokemon;
    private final PokemonNavigation navigation = new PokemonNavigation();
    private UUID battleId;

    public PokemonEntity(Level level, Pokemon pokemon) {
        super(level);
        this.pokemon = pokemon;
        pokemon.setEntity(this);
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public UUID getOwnerUUID() {
        return pokemon.getOwnerUUID();
    }

    public PokemonNavigation getNavigation() {
        return navigation;
    }

    public UUID getBattleId() {
        return battleId;
    }

    /** Non-null while the Pokémon is in a battle. */
    public void setBattleId(UUID battleId) {
        this.battleId = battleId;
    }

    public boolean isBattling() {
        return battleId != null;
    }

    public void cry() {
    }
}
