/*
 * Rolls one shared Random to decide whether a chance-based effect fires.
 */
package com.renmebex.utils;

import java.util.Random;

public class RandomEffectUtils {
    private static final Random random = new Random();

    public static boolean shouldTriggerEffect(double chance) {
        // nextDouble falls in [0,1), so a chance of 0 never fires and 1 or more always does.
        return random.nextDouble() < chance;
    }
}
