package com.lanmeno.gulp.inject;

/**
 * Marks a component whose {@link com.lanmeno.gulp.Gulp.Inject} fields the pipeline sets.
 */
public interface InjectionAware {
}
