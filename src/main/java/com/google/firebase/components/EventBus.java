package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.a.a_2;
import com.google.firebase.a.b;
import com.google.firebase.a.c;
import com.google.firebase.a.d;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Field a queues events until set to null; b maps event type to handlers; c is the default
 * executor.
 */
class EventBus implements c, d {
    private final Map<Class<?>, ConcurrentHashMap<b<Object>, Executor>>
            b = new HashMap<>();
    private final Executor c;
    Queue<a_2<?>> a;

    EventBus(Executor executor) {
        a = new ArrayDeque<>();
        this.c = executor;
    }

    /**
     * Returns a live view of the ConcurrentHashMap, so callers may iterate it while other threads
     * register handlers.
     */
    final synchronized Set<Map.Entry<b<Object>, Executor>> a(a_2<?> event) {
        ConcurrentHashMap<b<Object>, Executor>
                handlers = b.get(event.a);
        if (handlers == null) {
            return Collections.emptySet();
        }
        return handlers.entrySet();
    }

    @Override
    public final <T> void a(Class<T> type, b<? super T> handler) {
        // Handlers registered without an executor run on the bus default.
        a(type, this.c, handler);
    }

    @Override
    public final synchronized <T> void a(
            Class<T> type, Executor executor, b<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!b.containsKey(type)) {
            b.put(type, new ConcurrentHashMap<b<Object>, Executor>());
        }
        ConcurrentHashMap<b<Object>, Executor>
                handlers = b.get(type);
        // Registering the same handler again only replaces its executor.
        handlers.put((b<Object>) handler, executor);
    }
}
