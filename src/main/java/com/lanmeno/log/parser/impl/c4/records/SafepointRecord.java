/*
 * Turns each safepoint data line into a record whose annotated public fields hold the duration of
 * each stage. From those it derives the time to safepoint, the rest of the safepoint time, an end
 * timestamp and a readable operation label. The nested Parser fills the derived fields in
 * computeCalculatedFields, which must run before getEventPhasesImpl or
 * getEventRelativeTimestampEx, since both read endTime. Labels come from a per-parser map that
 * starts with fixed names and caches every generated label, so each distinct operation name is
 * built only once per Parser.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;
import com.lanmeno.log.parser.spi.annotations.LogRecordCalculatedField;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Safepoint record, read from SPS data lines described by the SPSH header.
 */
@C4_LogDataRecord(header_marker = "SPSH", data_marker = "SPS")
@C4_FieldsDescription(file = "c4/SafepointRecord")
public final class SafepointRecord extends C4_LogRecord {


  //<editor-fold defaultstate="collapsed" desc="parser">
  public final static class Parser extends C4_SingleHeaderDataParser<SafepointRecord> {

    /**
     * Seeds typeMap with fixed labels. getOpNameLabel returns one when the name equals a key, or
     * when the part before the first '-' does, e.g. "NewGC_pause1-7" gives "New GC Pause 1
     * Duration".
     */
    public Parser() {
      super(SafepointRecord.class);
      typeMap.put("NewGC_pause1", "New GC Pause 1 Duration");
      typeMap.put("NewGC_pause2", "New GC Pause 2 Duration");
      typeMap.put("NewGC_pause3", "New GC Pause 3 Duration");
      typeMap.put("NewGC_pause4", "New GC Pause 4 Duration");
      typeMap.put("OldGC_pause2", "Old GC Pause 2 Duration");
      typeMap.put("OldGC_pause3", "Old GC Pause 3 Duration");
      typeMap.put("OldGC_pause4", "Old GC Pause 4 Duration");
      typeMap.put("PrintJNI", "Print JNI Pause");
      typeMap.put("ParallelGCSystemGC", "ParallelGC System GC Pause");
      typeMap.put("ReportJavaOutOfMemory", "Report JavaOutOfMemory Pause");
    }

    /**
     * Maps an operation name to its label. It holds the seeded entries plus every label that
     * getOpNameLabel generates, keyed by the full name as given, so it grows by one entry per
     * distinct name that matched nothing.
     */
    final private Map<String, String> typeMap = new HashMap<>();
    
    @Override
    protected void computeCalculatedFields(SafepointRecord rec) {
      // Time to safepoint is notify plus wait, and the rest of the total is everything else; e.g.
      // total 12 ms, notify 0.5 ms and wait 3.5 ms give ttsp 4 ms and 8 ms without it.
      rec.ttsp_ms = rec.wait_ms + rec.notify_ms;
      rec.total_no_ttsp_time_ms = rec.total_time_ms - rec.ttsp_ms;
      // The end(s) column, in elapsed seconds, becomes both the event timestamp and the anchor
      // from which getEventPhasesImpl places every phase.
      rec.endTime = RelativeTimestamp.of(rec.safepoint_end_time_elapsed_secs, LogUnits.SECONDS);
      rec.op_name_label = getOpNameLabel(rec.vm_op_name);
    }

    /**
     * Scratch space for generated labels, cleared at the start of each build and reused across
     * calls on this Parser.
     */
    final private StringBuilder buffer = new StringBuilder();

    /**
     * Name prefixes that are copied into the label unchanged, so the case changes inside them do
     * not split them into words.
     */
    private static final String[] prefixes = {"VMThread", "GetOrSet"};

    /**
     * Resolves a label in three steps: the full name in typeMap, then the part before the first
     * '-' (only when '-' is not the first character), then a generated label that is cached under
     * the full name.
     */
    String getOpNameLabel(String op_name) {
      String result = typeMap.get(op_name);
      if (result != null) {
        return result;
      }
      String key = op_name;
      int pos = key.indexOf('-');
      if (pos > 0) {
        key = op_name.substring(0, pos);
        result = typeMap.get(key);
      }
      if (result != null) {
        return result;
      }
      // build a label from the name: words split on '_' and case changes
      buffer.setLength(0);
      boolean up = true;
      // up tracks whether the previous letter was upper case, and forceUp whether the next letter
      // follows '_' and must be capitalized. Both start true so that a leading capital does not
      // start a new word.
      boolean forceUp = up;
      int startPos = 0;
      // At most one prefix applies: the first match is copied and scanning resumes just after it,
      // e.g. "GetOrSetLocal" becomes "GetOrSet Local".
      for (String pref : prefixes) {
        if (key.startsWith(pref)) {
          buffer.append(pref);
          startPos = buffer.length();
          break;
        }
      }
      for (int i = startPos; i < key.length(); i++) {
        char ch = key.charAt(i);
        // Underscores are dropped; they only mark the next letter as the start of a word.
        if (ch == '_') {
          forceUp = true;
        } else {
          if( forceUp) {
            ch = Character.toUpperCase(ch);
            up = true;
            forceUp = false;
          }
          boolean up1 = Character.isUpperCase(ch);
          // A lower-case letter after an upper-case one means that upper-case letter began a word,
          // so a space goes in before it; i > 1 stops the first word from being split. For
          // "find_deadlocks", 'f' becomes 'F', '_' is dropped, 'd' becomes 'D', and at 'e' a space
          // goes in before 'D', giving "Find Deadlocks".
          if (!up1 && up && i > 1) {
            buffer.insert(buffer.length() - 1, ' ');
          }
          up = up1;
          buffer.append(ch);
        }
      }
      // trim drops a leading space, which the insert can produce when the name starts with
      // underscores. The label is cached under the unsplit name, so the next call for that name
      // returns at the first lookup.
      result = buffer.append(" Pause").toString().trim();
      typeMap.put(op_name, result);
      return result;
    }
    
  }
  //</editor-fold>

  @C4_GCLogRecordField(header = "lock", defaultUnits = LogUnits.MILLISECONDS)
  public double threads_lock_ms;
  @C4_GCLogRecordField(header = "suspend", defaultUnits = LogUnits.MILLISECONDS)
  public double suspend_ms;
  @C4_GCLogRecordField(header = "gclocker", defaultUnits = LogUnits.MILLISECONDS)
  public double gclocker_engaged_ms;
  @C4_GCLogRecordField(header = "notify", defaultUnits = LogUnits.MILLISECONDS)
  public double notify_ms;
  @C4_GCLogRecordField(header = "wait", defaultUnits = LogUnits.MILLISECONDS)
  public double wait_ms;
  @C4_GCLogRecordField(header = "wext_counts", defaultUnits = LogUnits.COUNT)
  public int ttsp_extended_times;
  @C4_GCLogRecordField(header = "wext_reasons")
  public String reasons;
  @C4_GCLogRecordField(header = "resuspend", defaultUnits = LogUnits.MILLISECONDS)
  public double resuspend_ms;
  @C4_GCLogRecordField(header = "cleanup", defaultUnits = LogUnits.MILLISECONDS)
  public double cleanup_ms;
  @C4_GCLogRecordField(header = "op_time", defaultUnits = LogUnits.MILLISECONDS)
  public double op_ms;
  @C4_GCLogRecordField(header = "wakeup", defaultUnits = LogUnits.MILLISECONDS)
  public double wakeup_ms;
  @C4_GCLogRecordField(header = "total(ms)", defaultUnits = LogUnits.MILLISECONDS)
  public double total_time_ms;
  @C4_GCLogRecordField(header = "op_name")
  public String vm_op_name;
  @C4_GCLogRecordField(header = "end(s)", defaultUnits = LogUnits.SECONDS)
  public double safepoint_end_time_elapsed_secs;

  @LogRecordCalculatedField(defaultUnits = LogUnits.MILLISECONDS, deps = {"wait_ms", "notify_ms"})
  public double ttsp_ms;
  @LogRecordCalculatedField(defaultUnits = LogUnits.MILLISECONDS, deps = "total_time_ms")
  public double total_no_ttsp_time_ms;
  @LogRecordCalculatedField
  public String op_name_label;
  
  /**
   * Set only by computeCalculatedFields and null until then.
   */
  private RelativeTimestamp endTime = null;

  @Override
  public LogRecord.PhaseInfoList getEventPhasesImpl() {
    // Phases are rebuilt backwards from endTime, so computeCalculatedFields must have run first.
    // total_no_ttsp_time_ms spans from reaching the safepoint to the work being done. Resuspend and
    // cleanup run forward from that point, so the operation phase gets the rest of that time.
    // Example: end 100 s, wakeup 1 ms, total 10 ms and notify plus wait 2 ms put work done at
    // 99.999 s and the safepoint reached at 99.991 s.
    final LogRecord.PhaseInfoList result = new LogRecord.PhaseInfoList(vm_op_name + " Safepoint", TimeUnit.MILLISECONDS);
    final RelativeTimestamp safepoint_work_done = endTime.shift(-wakeup_ms, LogUnits.MILLISECONDS);
    final RelativeTimestamp safepoint_reached = safepoint_work_done.shift(-total_no_ttsp_time_ms, LogUnits.MILLISECONDS);
    final RelativeTimestamp all_threads_notified = safepoint_reached.shift(-wait_ms, LogUnits.MILLISECONDS);
    final RelativeTimestamp gpgc_gclocker_engaged = all_threads_notified.shift(-notify_ms, LogUnits.MILLISECONDS);
    final RelativeTimestamp gpgc_suspend_done = gpgc_gclocker_engaged.shift(-gclocker_engaged_ms, LogUnits.MILLISECONDS);
    final RelativeTimestamp safepoint_start = gpgc_suspend_done.shift(-suspend_ms, LogUnits.MILLISECONDS);
    final RelativeTimestamp acquire_threads_lock = safepoint_start.shift(-threads_lock_ms, LogUnits.MILLISECONDS);
    final RelativeTimestamp gpgc_resuspend_done = safepoint_reached.shift(resuspend_ms, LogUnits.MILLISECONDS);
    final RelativeTimestamp cleanup_tasks_complete = gpgc_resuspend_done.shift(cleanup_ms, LogUnits.MILLISECONDS);
    // Phases are added in time order, from taking the threads lock to waking threads. Each phase
    // starts where the previous one ends, so the list runs from acquire_threads_lock to endTime
    // with no gaps.
    result.add(new LogRecord.PhaseInfo(acquire_threads_lock, safepoint_start, "Threads Lock Acquisition"));
    result.add(new LogRecord.PhaseInfo(safepoint_start, gpgc_suspend_done, "GPGC Suspend"));
    result.add(new LogRecord.PhaseInfo(gpgc_suspend_done, gpgc_gclocker_engaged, "GPGC Locker Engaging"));
    result.add(new LogRecord.PhaseInfo(gpgc_gclocker_engaged, all_threads_notified, "Threads Notification"));
    result.add(new LogRecord.PhaseInfo(all_threads_notified, safepoint_reached, "Waiting for Threads to Suspend"));
    result.add(new LogRecord.PhaseInfo(safepoint_reached, gpgc_resuspend_done, "Resuspending Threads"));
    result.add(new LogRecord.PhaseInfo(gpgc_resuspend_done, cleanup_tasks_complete, "Cleanup Task"));
    result.add(new LogRecord.PhaseInfo(cleanup_tasks_complete, safepoint_work_done, vm_op_name + " Operation Time"));
    result.add(new LogRecord.PhaseInfo(safepoint_work_done, endTime, "Waking Up Threads"));
    return result;
  }

  @Override
  public RelativeTimestamp getEventRelativeTimestampEx() {
    // Null if computeCalculatedFields has not yet run for this record.
    return endTime;
  }

  @Override
  public String toString() {
    // Shows the event time in minutes to three decimals, then the operation name and the total in
    // milliseconds.
    return "SafepointInfo: @"+
            String.format("%3.3f", getEventRelativeTimestamp().getInUnits(LogUnits.MINUTES)) +
            " -- "+vm_op_name +" "+total_time_ms;
  }
}
