// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent (host; not the real mod).
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import java.util.List;

public class BattleVictoryEvent {
    /**
     * Only the winners are kept here; Cobblemon's event also carries the battle and the losers.
     */
    private final List<BattleActor> winners;

    public BattleVictoryEvent(List<BattleActor> winners) {
        this.winners = winners;
    }

    public List<BattleActor> getWinners() {
        return winners;
    }
}
