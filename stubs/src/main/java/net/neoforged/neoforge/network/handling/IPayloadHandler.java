// Stand-in for NeoForge's IPayloadHandler (not served by any reachable registry).
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
