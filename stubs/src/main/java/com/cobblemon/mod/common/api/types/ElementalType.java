// Stand-in for Cobblemon's com.cobblemon.mod.common.api.types.ElementalType (host; not the real mod).
package com.cobblemon.mod.common.api.types;

public class ElementalType {
    private final String name;

    /** Stand-in only: a type by its lower-case name, e.g. "fire". */
    public ElementalType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
