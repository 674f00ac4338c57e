// Stand-in for Cobblemon's com.cobblemon.mod.common.api.storage.party.PlayerPartyStore (host; not the real mod).
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;

/** A player's party; a Pokémon added to it becomes that player's and is caught in their Pokédex. */
public class PlayerPartyStore extends PartyStore {
    private final ServerPlayer player;

    public PlayerPartyStore(ServerPlayer player) {
        this.player = player;
    }

    @Override
    public boolean add(Pokemon pokemon) {
        if (!super.add(pokemon)) return false;
        pokemon.setOwnerPlayer(player);
        Cobblemon.INSTANCE.getPlayerDataManager().getPokedexData(player).recordCaught(pokemon);
        return true;
    }
}
