package com.lanmeno.gulp;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The handlers a {@link GulpLog} hands its items to, by the exact type each item is fired as.
 */
public interface LogProcessor {
    /**
     * The handled types in registration order, each mapped to true when it is required.
     */
    Map<Class<?>, Boolean> types();

    /**
     * Hands an item of the given type to the handler of that type, if there is one.
     */
    void process(Class<?> type, Object item);

    /**
     * Hands an item of the given type that no line matcher used to the unhandled handler of
     * that type, if there is one.
     */
    void unhandled(Class<?> type, Object item);

    /**
     * Anything that can give a {@link LogProcessor}.
     */
    interface Provider {
        LogProcessor get();
    }

    /**
     * Collects handlers; registering a type again replaces its handler.
     */
    final class Builder {
        private final Map<Class<?>, Boolean> types = new LinkedHashMap<>();
        private final Map<Class<?>, Consumer<Object>> handlers = new LinkedHashMap<>();
        private final Map<Class<?>, Consumer<Object>> unhandled = new LinkedHashMap<>();

        public <T> Builder require(Class<T> type, Consumer<? super T> handler) {
            return add(type, handler, true);
        }

        public <T> Builder optional(Class<T> type, Consumer<? super T> handler) {
            return add(type, handler, false);
        }

        public <T> Builder unhandled(Class<T> type, Consumer<? super T> handler) {
            unhandled.put(type, item -> handler.accept(type.cast(item)));
            return this;
        }

        private <T> Builder add(Class<T> type, Consumer<? super T> handler, boolean required) {
            types.put(type, required);
            handlers.put(type, item -> handler.accept(type.cast(item)));
            return this;
        }

        public LogProcessor make() {
            final Map<Class<?>, Boolean> types = Collections.unmodifiableMap(new LinkedHashMap<>(this.types));
            final Map<Class<?>, Consumer<Object>> handlers = new LinkedHashMap<>(this.handlers);
            final Map<Class<?>, Consumer<Object>> unhandled = new LinkedHashMap<>(this.unhandled);
            return new LogProcessor() {
                @Override
                public Map<Class<?>, Boolean> types() {
                    return types;
                }

                @Override
                public void process(Class<?> type, Object item) {
                    handlers.getOrDefault(type, ignored -> {}).accept(item);
                }

                @Override
                public void unhandled(Class<?> type, Object item) {
                    unhandled.getOrDefault(type, ignored -> {}).accept(item);
                }
            };
        }
    }
}
