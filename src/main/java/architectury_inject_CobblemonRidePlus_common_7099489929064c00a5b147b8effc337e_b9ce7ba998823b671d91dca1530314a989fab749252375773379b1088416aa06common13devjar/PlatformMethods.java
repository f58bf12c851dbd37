/*
 * Returns the fixed loader target string "fabric"; nothing here inspects the runtime to choose it.
 */
package architectury_inject_CobblemonRidePlus_common_7099489929064c00a5b147b8effc337e_b9ce7ba998823b671d91dca1530314a989fab749252375773379b1088416aa06common13devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
