/*
 * Builds a dependency container from a list of components: the event bus comes first, then each
 * registrar's components, then any extra components. The list is ordered by ComponentSorter.b, and
 * each component gets one provider registered under every class in its a set. The constructor then
 * checks that each dependency whose b equals 1 has a provider, throwing MissingDependencyException
 * otherwise. initializeEagerComponents creates the components whose c field selects them, then
 * delivers the events that the EventBus queued while startup was running. getProvider looks
 * providers up by class.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * {@link ComponentRuntime} is a container that handles component initialization.
 */
public final class ComponentRuntime extends AbstractComponentContainer {
    /**
     * All classes of one component share the same provider, and a later component under the same
     * class replaces the earlier entry.
     */
    private final Map<Class<?>, n<?>> providers = new HashMap<>();
    private final List<Component<?>> components;
    private final EventBus eventBus;

    public ComponentRuntime(Executor defaultExecutor, Iterable<ComponentRegistrar> registrars,
            Component<?>... additionalComponents) {
        eventBus = new EventBus(defaultExecutor);
        List<Component<?>> componentList = new ArrayList<>();
        componentList.add(
                Component.of(eventBus, EventBus.class, com.google.firebase.a.d.class, com.google.firebase.a.c.class));
        for (ComponentRegistrar registrar : registrars) {
            componentList.addAll(registrar.getComponents());
        }
        Collections.addAll(componentList, additionalComponents);
        components = Collections.unmodifiableList(ComponentSorter.b(componentList));
        for (Component<?> component : components) {
            register(component);
        }
        // Checking runs only after every component is registered, so a dependency may be provided
        // by a component later in the list.
        validateDependencies();
    }

    private void validateDependencies() {
        for (Component<?> component : components) {
            for (Dependency dependency : component.dependencies) {
                if (dependency.b == 1 && !providers.containsKey(dependency.a)) {
                    throw new MissingDependencyException(
                            String.format(
                                    "Unsatisfied dependency for component %s: %s",
                                    component,
                                    dependency.a));
                }
            }
        }
    }

    private <T> void register(Component<T> component) {
        n<T> provider =
                new n<>(
                        component.factory, new p(component, this));
        for (Class<? super T> componentInterface : component.a) {
            providers.put(componentInterface, provider);
        }
    }

    public final void initializeEagerComponents(boolean background) {
        for (Component<?> component : components) {
            // Creation happens through get on the component's first class; c equal to 1 always
            // qualifies, and c equal to 2 only when background is true.
            if (component.c == 1 || (component.c == 2 && background)) {
                get(component.a.iterator().next());
            }
        }
        // Take the queued events and stop queueing, then deliver each one
        Queue<com.google.firebase.a.a_2<?>> pending;
        // Taking the queue and setting the field to null under the bus lock ends queueing, so
        // events published later need not wait here.
        synchronized (eventBus) {
            if (eventBus.pendingEvents != null) {
                pending = eventBus.pendingEvents;
                eventBus.pendingEvents = null;
            } else {
                pending = null;
            }
        }
        if (pending != null) {
            for (com.google.firebase.a.a_2<?> event : pending) {
                Preconditions.checkNotNull(event);
                synchronized (eventBus) {
                    // If a queue has been put back in the meantime, the event is appended there
                    // instead of being delivered now.
                    if (eventBus.pendingEvents != null) {
                        eventBus.pendingEvents.add(event);
                        continue;
                    }
                }
                for (Map.Entry<com.google.firebase.a.b<Object>, Executor> entry : eventBus.getHandlers(event)) {
                    // Each handler runs on the executor it was registered with.
                    entry.getValue().execute(() -> ((com.google.firebase.a.b) entry.getKey()).a(event));
                }
            }
        }
    }

    @Override
    public final <T> com.google.firebase.b.a_2<T> getProvider(Class<T> componentInterface) {
        // A null class throws with this message, while a class with no provider gives null from
        // the map.
        Preconditions.checkNotNull(componentInterface, "Null interface requested.");
        //noinspection unchecked
        return (com.google.firebase.b.a_2<T>) providers.get(componentInterface);
    }
}
