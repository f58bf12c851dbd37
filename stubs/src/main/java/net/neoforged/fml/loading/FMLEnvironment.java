// Stand-in for NeoForge's FMLEnvironment (not served by any reachable registry): the stand-in host is a
// client with its own server in one process, as in single player.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
