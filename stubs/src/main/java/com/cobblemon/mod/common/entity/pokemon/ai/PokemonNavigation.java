// Stand-in for Cobblemon's com.cobblemon.mod.common.entity.pokemon.ai.PokemonNavigation (host; not the real mod).
package com.cobblemon.mod.common.entity.pokemon.ai;

/** No path finding: remembers the last target until stop(). */
public class PokemonNavigation {
    private double[] target;

    public boolean moveTo(double x, double y, double z, double speed) {
        target = new double[]{x, y, z};
        return true;
    }

    public void stop() {
        target = null;
    }

    public boolean isDone() {
        return target == null;
    }
}
