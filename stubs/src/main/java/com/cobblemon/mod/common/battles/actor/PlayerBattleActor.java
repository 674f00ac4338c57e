// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.actor.PlayerBattleActor (host; not the real mod).
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** A player's side in a battle. */
public class PlayerBattleActor extends BattleActor implements EntityBackedBattleActor<ServerPlayer> {
    private final ServerPlayer player;

    public PlayerBattleActor(ServerPlayer player, List<BattlePokemon> pokemonList) {
        super(pokemonList);
        this.player = player;
    }

    @Override
    public ServerPlayer getEntity() {
        return player;
    }
}
