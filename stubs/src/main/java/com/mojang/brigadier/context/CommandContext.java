// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext (host; not the real library).
package com.mojang.brigadier.context;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();

    /** Stand-in only: the real one is built by the dispatcher's parser. */
    public CommandContext(S source) { this.source = source; }

    public S getSource() { return source; }

    /** Stand-in only: the parser stores each parsed argument here. */
    public void putArgument(String name, Object value) { arguments.put(name, value); }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (!clazz.isInstance(value)) throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + clazz);
        return clazz.cast(value);
    }
}
