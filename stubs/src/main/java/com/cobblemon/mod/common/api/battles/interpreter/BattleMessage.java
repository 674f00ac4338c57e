// Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.interpreter.BattleMessage (host; not the real mod).
package com.cobblemon.mod.common.api.battles.interpreter;

/** One raw Showdown line, e.g. "-enditem|p1a: Eevee|Focus Sash". */
public class BattleMessage {
    private final String rawMessage;

    public BattleMessage(String rawMessage) {
        this.rawMessage = rawMessage;
    }

    public String getRawMessage() {
        return rawMessage;
    }
}
