// Stand-in for NeoForge's IPayloadContext (not served by any reachable registry).
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadContext {
    void enqueueWork(Runnable task);
}
