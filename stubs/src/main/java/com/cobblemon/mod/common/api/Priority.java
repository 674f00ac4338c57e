// Stand-in for Cobblemon's com.cobblemon.mod.common.api.Priority (host; not the real mod).
package com.cobblemon.mod.common.api;

public enum Priority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
