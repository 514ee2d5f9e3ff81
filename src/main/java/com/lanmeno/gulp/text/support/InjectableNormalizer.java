package com.lanmeno.gulp.text.support;

import com.lanmeno.gulp.Normalizer;
import com.lanmeno.gulp.inject.InjectionAware;

/**
 * An abstract superclass for {@link Normalizer}s that are also {@link InjectionAware}.
 *
 * @param <T> Matched items type.
 */
public abstract class InjectableNormalizer<T> implements Normalizer<T>, InjectionAware {
}
