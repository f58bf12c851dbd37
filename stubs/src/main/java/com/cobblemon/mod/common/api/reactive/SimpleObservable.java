// Stand-in for Cobblemon's SimpleObservable (not served by any reachable registry).
package com.cobblemon.mod.common.api.reactive;

public final class SimpleObservable<T> {
    /** Nothing in the stand-in host subscribes, so there is no one to tell. */
    @SafeVarargs
    public final void emit(T... values) {
    }
}
