// Stand-in for Fabric Loader's main entrypoint type (not served by any reachable registry).
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
