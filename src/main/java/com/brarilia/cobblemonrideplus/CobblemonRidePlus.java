/*
 * Holds the mod id and display name constants; the private constructor keeps the class from being
 * instantiated.
 */
package com.brarilia.cobblemonrideplus;

public final class CobblemonRidePlus {
    public static final String MOD_ID = "cobblemonrideplus";
    public static final String MOD_NAME = "Cobblemon Ride+";

    private CobblemonRidePlus() {
    }

    public static void init() {
    }
}
