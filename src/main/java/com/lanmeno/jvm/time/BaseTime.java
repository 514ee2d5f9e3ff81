package com.lanmeno.jvm.time;

import java.util.concurrent.TimeUnit;

/**
 * Self-typed so the default methods return the implementing type and chains such as
 * roundDown(...).add(...) keep it.
 */
public interface BaseTime<T extends BaseTime<T>> extends Time
{
  // Arithmetic operations
  @Override
  T add(long duration, TimeUnit unit);

  @Override
  default T add(TimeStep timeStep) { return add(timeStep.val, timeStep.unit); }

  @Override
  default T sub(long duration, TimeUnit unit) { return add(-duration, unit); }

  @Override
  default T sub(TimeStep step) { return sub(step.val, step.unit); }

  // Rounding

  /**
   * Rounds to the specified time unit (e.g. rounds down to nearest hour).
   */
  @Override
  default T roundTo(TimeUnit unit) { return roundTo(1, unit); }

  /**
   * Not an override: Time declares no TimeStep form of roundTo.
   */
  default T roundTo(TimeStep step) { return roundTo(step.val, step.unit); }

  /**
   * Rounds down to a multiple of the specified resolution.
   */
  @Override
  T roundTo(long resolution, TimeUnit unit);

  /**
   * Rounds down.
   */
  default T roundDown(TimeUnit unit) { return roundTo(unit); }

  /**
   * Rounds down.
   */
  default T roundDown(TimeStep step) { return roundDown(step.val, step.unit); }

  /**
   * Rounds down.
   */
  default T roundDown(long resolution, TimeUnit units) { return roundTo(resolution, units); }

  /**
   * Rounds up.
   */
  default T roundUp(TimeStep step) { return roundUp(step.val, step.unit); }

  /**
   * Rounds up.
   */
  default T roundUp(TimeUnit units) { return roundDown(units).add(1, units); }

  /**
   * Rounds up.
   */
  default T roundUp(long resolution, TimeUnit units) { return roundDown(resolution, units).add(resolution, units); }

  // Comparing
  long diff(T that, TimeUnit unit);

  @Override
  default int compareTo(Time that) {
      // The cast is unchecked, so only compare instances of the same implementing type.
      @SuppressWarnings("unchecked")
      T casted = (T) that;
      return compareTo(casted);
  }

  int compareTo(T that);
}
