package com.lanmeno.gulp.foundations;

import com.lanmeno.gulp.Emitter;
import com.lanmeno.gulp.Enricher;
import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.HandledMarker;
import com.lanmeno.gulp.LogProcessor;
import com.lanmeno.gulp.Normalizer;
import com.lanmeno.gulp.nexus.Nexus;
import com.lanmeno.gulp.nexus.NexusEmitter;
import com.lanmeno.gulp.sources.PipelineConfiguration;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.gulp.text.Line;
import com.lanmeno.gulp.text.LineMatcher;
import com.lanmeno.gulp.text.RegexMatcher;
import com.lanmeno.gulp.text.support.RegexLineMatcher;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The pipeline of one pass over a log. Before the pass it works out which components the wanted
 * types need: the line matchers and normalizers declared on those types and on every type
 * captured along the way. During the pass each fired item, depth first:
 * <ol>
 * <li>gets its null capture fields filled with the latest items of their types;</li>
 * <li>passes through the normalizers of its type (those of the configuration first), which may
 * replace or drop it;</li>
 * <li>becomes the latest item of its type and goes to the processor;</li>
 * <li>goes to the enrichers of its type, and, if it is a {@link Line}, to every line matcher;
 * what they emit is fired in turn;</li>
 * <li>a line that no matcher emitted anything for or marked goes to the processor as
 * unhandled.</li>
 * </ol>
 */
@SuppressWarnings("unchecked")
final class Hub implements Nexus {
    static final Stop STOP = new Stop();

    /**
     * Ends a pass early.
     */
    static final class Stop extends RuntimeException {
        private Stop() {
            super(null, null, false, false);
        }
    }

    private final LogProcessor processor;
    private final boolean lineBased;
    private final Map<Class<?>, List<Component>> normalizers = new HashMap<>();
    private final Map<Class<?>, List<Component>> enrichers = new HashMap<>();
    private final List<Component> matchers = new ArrayList<>();
    private final Map<Class<?>, List<Field>> itemCaptures = new HashMap<>();
    private final Map<Class<?>, Object> latest = new HashMap<>();
    private final Map<Class<?>, Object> latestProducer = new HashMap<>();
    private final Set<Class<?>> wanted = new HashSet<>();
    private final Set<Class<?>> producible = new HashSet<>();
    private final Deque<Class<?>> pending = new ArrayDeque<>();
    private boolean handled;

    Hub(PipelineConfiguration configuration, List<Class<?>> coreTypes, LogProcessor processor) {
        this.processor = processor;
        this.lineBased = coreTypes.contains(Line.class);
        producible.addAll(coreTypes);
        for (PipelineConfiguration.Step step : configuration.steps()) {
            final Component component = new Component(step.component, step.to);
            if (step.component instanceof Normalizer) {
                add(normalizers, step.from, component);
            } else {
                add(enrichers, step.from, component);
                producible.add(step.to);
            }
        }
        processor.types().keySet().forEach(this::want);
        while (!pending.isEmpty()) {
            resolve(pending.poll());
        }
        processor.types().forEach((type, required) -> {
            if (required && !producible.contains(type)) {
                throw new IllegalStateException("This log cannot produce " + type.getName());
            }
        });
    }

    private void want(Class<?> type) {
        if (wanted.add(type)) {
            pending.add(type);
        }
    }

    private void resolve(Class<?> type) {
        itemCaptures(type).forEach(field -> want(field.getType()));
        enrichers.forEach((from, list) -> list.forEach(enricher -> {
            if (enricher.type == type) {
                want(from);
            }
        }));
        final Gulp.Normalize normalize = type.getAnnotation(Gulp.Normalize.class);
        if (normalize != null) {
            add(normalizers, type, new Component(create(normalize.value(), type), type));
        }
        for (GulpText.LineMatcher declared : type.getAnnotationsByType(GulpText.LineMatcher.class)) {
            matchers.add(new Component(declared.regex().isEmpty()
                    ? create(declared.value(), type)
                    : new RegexItemMatcher(type, declared.regex()), type));
            if (lineBased) {
                producible.add(type);
            }
        }
    }

    private static void add(Map<Class<?>, List<Component>> components, Class<?> type, Component component) {
        components.computeIfAbsent(type, key -> new ArrayList<>()).add(component);
    }

    @Override
    public <T> NexusEmitter<T> getEmitter(Class<T> type) {
        return item -> fire(item, type, null);
    }

    /**
     * Items go by the type they are fired as: that of the emitter, or the class that declares
     * the line matcher.
     */
    private void fire(Object item, Class<?> type, Component producer) {
        for (Field field : itemCaptures(item.getClass())) {
            if (get(field, item) == null) {
                set(field, item, latest.get(field.getType()));
            }
        }
        for (Component normalizer : normalizers.getOrDefault(type, Collections.emptyList())) {
            normalizer.refresh();
            try {
                item = ((Normalizer<Object>) normalizer.instance).normalize(item);
            } catch (Exception e) {
                throw unchecked(e);
            }
            if (item == null) {
                return;
            }
        }
        latest.put(type, item);
        latestProducer.put(type, producer);
        processor.process(type, item);
        for (Component enricher : enrichers.getOrDefault(type, Collections.emptyList())) {
            enricher.refresh();
            final Object derived = ((Enricher<Object, Object>) enricher.instance).enrichment(item);
            if (derived != null) {
                fire(derived, enricher.type, enricher);
            }
        }
        if (type == Line.class) {
            final boolean outerHandled = handled;
            handled = false;
            for (Component matcher : matchers) {
                matcher.refresh();
                try {
                    ((LineMatcher<Object>) matcher.instance).process((Line) item, matcher.output);
                } catch (Exception e) {
                    throw unchecked(e);
                }
            }
            if (!handled) {
                processor.unhandled(type, item);
            }
            handled = outerHandled;
        }
    }

    private List<Field> itemCaptures(Class<?> type) {
        return itemCaptures.computeIfAbsent(type, key -> fields(key, Gulp.Capture.class));
    }

    private static List<Field> fields(Class<?> type, Class<? extends Annotation> annotation) {
        final List<Field> fields = new ArrayList<>();
        for (Class<?> cls = type; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (field.isAnnotationPresent(annotation)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Uses a constructor that takes the annotated class if there is one, else the no-argument
     * constructor, public or not.
     */
    private static Object create(Class<?> cls, Class<?> annotated) {
        try {
            Constructor<?> constructor;
            Object[] args;
            try {
                constructor = cls.getDeclaredConstructor(Class.class);
                args = new Object[] {annotated};
            } catch (NoSuchMethodException e) {
                constructor = cls.getDeclaredConstructor();
                args = new Object[0];
            }
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + cls.getName() + " for " + annotated.getName(), e);
        }
    }

    private static RuntimeException unchecked(Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
    }

    /**
     * A normalizer, enricher or line matcher in this pass, with its injected and captured
     * fields, and the type of the items it makes.
     */
    private final class Component {
        final Object instance;
        final Class<?> type;
        final List<Field> captures;
        final Emitter<Object> output;

        Component(Object instance, Class<?> type) {
            this.instance = instance;
            this.type = type;
            this.output = item -> {
                handled = true;
                fire(item, type, this);
            };
            this.captures = fields(instance.getClass(), Gulp.Capture.class);
            captures.forEach(field -> want(field.getType()));
            for (Field field : fields(instance.getClass(), Gulp.Inject.class)) {
                if (field.getType() == HandledMarker.class) {
                    set(field, instance, (HandledMarker<Object>) item -> handled = true);
                } else {
                    final Class<?> emitted = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    producible.add(emitted);
                    set(field, instance, (NexusEmitter<Object>) item -> {
                        handled = true;
                        fire(item, emitted, this);
                    });
                }
            }
        }

        /**
         * Sets each capture field to the latest item of its type, unless this component made
         * that item: then the field keeps the latest one made by others.
         */
        void refresh() {
            for (Field field : captures) {
                if (latestProducer.get(field.getType()) != this) {
                    set(field, instance, latest.get(field.getType()));
                }
            }
        }
    }

    /**
     * The matcher of {@code @GulpText.LineMatcher(regex = ...)}: builds the item with the public
     * constructor that has one parameter per group, converting each group by parameter type.
     */
    private static final class RegexItemMatcher extends RegexLineMatcher<Object> {
        private final Constructor<?> constructor;

        RegexItemMatcher(Class<?> type, String regex) {
            super(regex);
            final int groups = Pattern.compile(regex).matcher("").groupCount();
            constructor = Arrays.stream(type.getConstructors())
                    .filter(candidate -> candidate.getParameterCount() == groups)
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException(type.getName() + " has no constructor for " + regex));
        }

        @Override
        public Object fromMatch(Line line, RegexMatcher matched) throws Exception {
            final Class<?>[] types = constructor.getParameterTypes();
            final Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = value(types[i], matched);
            }
            return constructor.newInstance(args);
        }

        private static Object value(Class<?> type, RegexMatcher matched) throws ReflectiveOperationException {
            if (type == String.class) {
                return matched.nextString();
            } else if (type == int.class || type == Integer.class) {
                return matched.nextInt();
            } else if (type == long.class || type == Long.class) {
                return matched.nextLong();
            } else if (type == double.class || type == Double.class) {
                return matched.nextDouble();
            }
            // e.g. CompilerId.fromInt
            return type.getMethod("fromInt", int.class).invoke(null, matched.nextInt());
        }
    }
}
