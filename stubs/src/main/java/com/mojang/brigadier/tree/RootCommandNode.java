// Stand-in for Brigadier (not served by any reachable registry): only what the mod and the stand-in host call.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
