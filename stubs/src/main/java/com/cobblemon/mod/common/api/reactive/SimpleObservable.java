// Stand-in for Cobblemon's SimpleObservable (not served by any reachable registry).
package com.cobblemon.mod.common.api.reactive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class SimpleObservable<T> {
    private final List<Consumer<T>> subscribers = new ArrayList<>();

    public void subscribe(Consumer<T> subscriber) {
        this.subscribers.add(subscriber);
    }

    @SafeVarargs
    public final void emit(T... values) {
        for (T value : values) {
            this.subscribers.forEach(subscriber -> subscriber.accept(value));
        }
    }
}
