/*
 * Keeps event handlers with their executors, grouped by event class, and hands them out for
 * delivery. getHandlers matches only the exact class held in the event's a field. pendingEvents
 * starts as an empty queue, and ComponentRuntime takes it and sets it to null once startup is
 * over.
 */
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
 * Field pendingEvents queues events until set to null; handlerMap maps event type to handlers;
 * defaultExecutor is the default executor.
 */
class EventBus implements c, d {
    private final Map<Class<?>, ConcurrentHashMap<b<Object>, Executor>>
            handlerMap = new HashMap<>();
    private final Executor defaultExecutor;
    Queue<a_2<?>> pendingEvents;

    EventBus(Executor executor) {
        pendingEvents = new ArrayDeque<>();
        this.defaultExecutor = executor;
    }

    final synchronized Set<Map.Entry<b<Object>, Executor>> getHandlers(a_2<?> event) {
        ConcurrentHashMap<b<Object>, Executor>
                handlers = handlerMap.get(event.a);
        if (handlers == null) {
            return Collections.emptySet();
        }
        // Returns a live view of the concurrent map, so handlers added later can appear while it
        // is being iterated.
        return handlers.entrySet();
    }

    @Override
    public final <T> void a(Class<T> type, b<? super T> handler) {
        // Handlers registered without an executor run on the executor given to the constructor.
        a(type, this.defaultExecutor, handler);
    }

    @Override
    public final synchronized <T> void a(
            Class<T> type, Executor executor, b<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!handlerMap.containsKey(type)) {
            handlerMap.put(type, new ConcurrentHashMap<b<Object>, Executor>());
        }
        ConcurrentHashMap<b<Object>, Executor>
                handlers = handlerMap.get(type);
        // Registering the same handler again keeps one entry and replaces its executor.
        handlers.put((b<Object>) handler, executor);
    }
}
