/*
 * Tracks how a log's relative timestamps map to absolute time: a base absolute timestamp (the
 * earliest one fed in), the smallest and largest relative timestamps seen, and a zone. Each log's
 * model is filled through the process methods. The static method then fills in missing bases and
 * merges the non-empty logs' models into one compound model through extendTimeModel. It also sets
 * each log's nanosecond time adjustment from where that log's base falls relative to the compound
 * base.
 */
package com.lanmeno.log.model.api;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * <p>Defines mapping from relative timestamps (nanoseconds past JVM start) to absolute
 * timestamps and vice versa.
 * </p>
 */
public final class LogTimeModel {

  private static final ZoneId UTC = ZoneId.of("UTC");

  /**
   * Defines time zone for the log.
   */
  private ZoneId timeZoneId = UTC;

  /**
   * Absolute timestamp representing the beginning of the JVM run.
   */
  private AbsoluteTimestamp absoluteTimestampBase;

  /**
   * The time of first event in the log. It is zero for valid logs.
   */
  private RelativeTimestamp firstEventRelativeTimestamp = RelativeTimestamp.of(0, TimeUnit.SECONDS);

  /**
   * Latest observed relative timestamp
   */
  private RelativeTimestamp lastEventRelativeTimestamp = RelativeTimestamp.of(0, TimeUnit.SECONDS);

  /**
   * Bases are settled before merging. The earliest non-null base among non-empty logs, or the
   * current time if none has one, is assigned to every model lacking a base, so each merged model
   * has a base. The given logs' models are mutated.
   */
  public static LogTimeModel getCompoundLogTimeModelAndFixupLogModels(final Collection<LogFile> logFiles) {
    final LogTimeModel compoundTimeModel = new LogTimeModel();
    // Logs whose record map is empty are left out of both patching and merging.
    final List<LogTimeModel> timeModels = logFiles.stream().filter(logFile -> !logFile.lookup(LogModel.class).getRecordsMap().isEmpty()).map(logFile -> logFile.lookup(LogTimeModel.class)).collect(Collectors.toList());

    AbsoluteTimestamp start = AbsoluteTimestamp.of(System.currentTimeMillis(), LogUnits.MILLISECONDS);
    final List<LogTimeModel> toPatch = new ArrayList<>();
    for (final LogTimeModel model : timeModels) {
      final AbsoluteTimestamp modelStart = model.getAbsoluteTimestampBase();
      if (modelStart == null) {
        toPatch.add(model);
      } else if (start.compareTo(modelStart) > 0) {
        start = modelStart;
      }
    }
    final AbsoluteTimestamp earliest = start;
    toPatch.forEach(m -> m.setAbsoluteTimestampBase(earliest));

    timeModels.forEach(compoundTimeModel::extendTimeModel);
    // Walks every log, including the empty ones skipped above; a log keeps its current adjustment
    // if it has no base or if toRelative returns null.
    for (final LogFile logFile : logFiles) {
      final LogTimeModel logTimeModel = logFile.lookup(LogTimeModel.class);
      final AbsoluteTimestamp startTime = logTimeModel.getAbsoluteTimestampBase();
      if (startTime != null) {
        final RelativeTimestamp relativeTimestamp = compoundTimeModel.toRelative(startTime);
        if (relativeTimestamp != null) {
          final long timeAdjustmentNano = relativeTimestamp.getInUnits(TimeUnit.NANOSECONDS);
          logFile.lookup(LogModel.class).setTimeAdjustmentNano(timeAdjustmentNano);
        }
      }
    }
    return compoundTimeModel;
  }

  public ZoneId getTimeZoneId() {
    return timeZoneId;
  }

  public void setTimeZoneId(ZoneId timeZoneId) {
    this.timeZoneId = timeZoneId;
  }

  public AbsoluteTimestamp getAbsoluteTimestampBase() {
    return absoluteTimestampBase;
  }

  public void setAbsoluteTimestampBase(final AbsoluteTimestamp absoluteTimestampBase) {
    this.absoluteTimestampBase = absoluteTimestampBase;
  }

  public RelativeTimestamp getFirstEventRelativeTimestamp() {
    return firstEventRelativeTimestamp;
  }

  public RelativeTimestamp getLastEventRelativeTimestamp() {
    return lastEventRelativeTimestamp;
  }

  /**
   * Keeps the earliest absolute timestamp seen as the base; a call made while the base is null
   * always takes its argument.
   */
  public void processAbsoluteTimestamp(final AbsoluteTimestamp absoluteTimestamp) {
    if (absoluteTimestampBase == null || absoluteTimestampBase.compareTo(absoluteTimestamp) > 0) {
      absoluteTimestampBase = absoluteTimestamp;
    }
  }

  /**
   * Widens the first/last range to include the timestamp. Both ends start at zero, so first only
   * moves for a negative timestamp and last only for a positive one.
   */
  public void processRelativeTimestamp(final RelativeTimestamp relativeTimestamp) {
    if (firstEventRelativeTimestamp == null || firstEventRelativeTimestamp.compareTo(relativeTimestamp) > 0) {
      firstEventRelativeTimestamp = relativeTimestamp;
    }
    if (lastEventRelativeTimestamp == null || lastEventRelativeTimestamp.compareTo(relativeTimestamp) < 0) {
      lastEventRelativeTimestamp = relativeTimestamp;
    }
  }

  /**
   * Returns null when either the argument or the base is missing; the static merge skips the
   * adjustment on null.
   */
  public RelativeTimestamp toRelative(final AbsoluteTimestamp absoluteTimestamp) {
    if (absoluteTimestamp == null || absoluteTimestampBase == null) {
      return null;
    }

    return RelativeTimestamp.of(AbsoluteTimestamp.delta(absoluteTimestamp, absoluteTimestampBase,
            TimeUnit.NANOSECONDS), TimeUnit.NANOSECONDS);
  }

  /**
   * Merges another model into this one, keeping both range ends on a single base. If delta_ms is
   * negative, this base stays and the other model's first and last are shifted by its magnitude
   * before taking the min and max; e.g. a delta_ms of -500 turns its first of 0 into 500,000,000
   * ns. Otherwise this model's own ends are shifted by delta_ms, and the base is replaced by the
   * other model's.
   */
  public void extendTimeModel(final LogTimeModel model) {
    if (model.timeZoneId != null) {
      timeZoneId = model.timeZoneId;
    }
    // An empty compound model simply adopts the first merged model's base and range.
    if (absoluteTimestampBase == null) {
      absoluteTimestampBase = model.absoluteTimestampBase;
      firstEventRelativeTimestamp = model.firstEventRelativeTimestamp;
      lastEventRelativeTimestamp = model.lastEventRelativeTimestamp;
    } else {
      final double delta_ms = AbsoluteTimestamp.delta(absoluteTimestampBase, model.absoluteTimestampBase, TimeUnit.MILLISECONDS);
      if (delta_ms < 0) {
        RelativeTimestamp first = model.firstEventRelativeTimestamp.shift(-delta_ms, LogUnits.MILLISECONDS);
        if (firstEventRelativeTimestamp.compareTo(first) > 0) {
          firstEventRelativeTimestamp = first;
        }
        RelativeTimestamp last = model.lastEventRelativeTimestamp.shift(-delta_ms, LogUnits.MILLISECONDS);
        if (lastEventRelativeTimestamp.compareTo(last) < 0) {
          lastEventRelativeTimestamp = last;
        }
      } else {
        RelativeTimestamp first = firstEventRelativeTimestamp.shift(delta_ms, LogUnits.MILLISECONDS);
        firstEventRelativeTimestamp = model.firstEventRelativeTimestamp.compareTo(first) < 0 ? model.firstEventRelativeTimestamp : first;
        RelativeTimestamp last = lastEventRelativeTimestamp.shift(delta_ms, LogUnits.MILLISECONDS);
        lastEventRelativeTimestamp = model.lastEventRelativeTimestamp.compareTo(last) > 0 ? model.lastEventRelativeTimestamp : last;
        absoluteTimestampBase = model.getAbsoluteTimestampBase();
      }
    }
  }
}
