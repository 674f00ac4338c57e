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

    /** The value of an optional "[name] value" part of the line, or null when the line has none. */
    public String optionalArgument(String name) {
        String prefix = "[" + name + "]";
        for (String part : rawMessage.split("\\|")) {
            if (part.startsWith(prefix)) return part.substring(prefix.length()).trim();
        }
        return null;
    }

    public boolean hasOptionalArgument(String name) {
        return optionalArgument(name) != null;
    }
}
