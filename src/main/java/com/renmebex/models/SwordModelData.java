/*
 * Maps each celestial sword to a fixed integer model-data value, filled once when the class loads.
 */
package com.renmebex.models;

import java.util.HashMap;
import java.util.Map;

public class SwordModelData {
    private static final Map<CelestialSword, Integer> MODEL_DATA = new HashMap<>();
    
    static {
        MODEL_DATA.put(CelestialSword.SKYFALL_BLADE, 1001);
        MODEL_DATA.put(CelestialSword.DRAGONS_WRATH, 1002);
        MODEL_DATA.put(CelestialSword.SHADOWBANE, 1003);
        MODEL_DATA.put(CelestialSword.THUNDERSTRIKE, 1004);
        MODEL_DATA.put(CelestialSword.VENOM_EDGE, 1005);
        MODEL_DATA.put(CelestialSword.ECLIPSE_BLADE, 1006);
        MODEL_DATA.put(CelestialSword.SOUL_REAVER, 1007);
        MODEL_DATA.put(CelestialSword.PHOENIX_TALON, 1008);
        MODEL_DATA.put(CelestialSword.WARDENS_OATH, 1009);
        MODEL_DATA.put(CelestialSword.WINDBLADE, 1010);
        MODEL_DATA.put(CelestialSword.POWER_HOUSE, 1011);
    }
    
    public static int getModelData(CelestialSword sword) {
        // A constant added without an entry gets 0.
        return MODEL_DATA.getOrDefault(sword, 0);
    }
}
