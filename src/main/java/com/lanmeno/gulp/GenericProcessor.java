package com.lanmeno.gulp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A {@link LogProcessor.Provider} whose handlers are the {@link Gulp.Process} methods of the
 * subclass, each taking the handled item as its only parameter.
 */
public abstract class GenericProcessor implements LogProcessor.Provider {
    @Override
    public final LogProcessor get() {
        final LogProcessor.Builder builder = new LogProcessor.Builder();
        for (Method method : getClass().getDeclaredMethods()) {
            final Gulp.Process process = method.getAnnotation(Gulp.Process.class);
            if (process == null) {
                continue;
            }
            // anonymous subclasses are not public, so their methods need this to be invoked
            method.setAccessible(true);
            final Class<?> type = method.getParameterTypes()[0];
            if (process.optional()) {
                builder.optional(type, item -> invoke(method, item));
            } else {
                builder.require(type, item -> invoke(method, item));
            }
        }
        return builder.make();
    }

    private void invoke(Method method, Object item) {
        try {
            method.invoke(this, item);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
