/*
 * Turns each system-info data line into a record of memory, load, paging, process and
 * control-group counters, then derives totals, deltas from the first record and control-group CPU
 * percentages. The Parser's computeCalculatedFields runs once per record in log order. It keeps
 * state across records in static fields: the first record's counters, the processor count from the
 * log header, and three CPU-usage averagers. init_impl resets that state and fetches the header,
 * so it must run before any record of a log is computed; because the state is static, all Parsers
 * share it. The averagers also write percentages back into earlier records once their window
 * closes.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;
import com.lanmeno.log.parser.spi.annotations.LogRecordCalculatedField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.openide.util.Lookup;

@C4_LogDataRecord(header_marker = "SYSINFOH", data_marker = "SYSINFO")
@C4_FieldsDescription(file = "c4/SysinfoRecord")
public final class SysinfoRecord extends C4_LogRecord {

  @Override
  public RelativeTimestamp getEventRelativeTimestampEx() {
    // Null until computeCalculatedFields sets it from end(s).
    return eventTimestamp;
  }

  //<editor-fold defaultstate="collapsed" desc="field descriptions">
  //@formatter:off
  @C4_GCLogRecordField(header = "sysMemUsed", defaultUnits = LogUnits.MEGABYTES)
  public int sysMemUsed;
  @C4_GCLogRecordField(header = "cacheActiveFile", defaultUnits = LogUnits.MEGABYTES)
  public int cacheActiveFile;
  @C4_GCLogRecordField(header = "cacheInactiveFile", defaultUnits = LogUnits.MEGABYTES)
  public int cacheInactiveFile;
  @C4_GCLogRecordField(header = "cacheActiveAnon", defaultUnits = LogUnits.MEGABYTES)
  public int cacheActiveAnon;
  @C4_GCLogRecordField(header = "cacheInactiveAnon", defaultUnits = LogUnits.MEGABYTES)
  public int cacheInactiveAnon;
  @C4_GCLogRecordField(header = "swapCached", defaultUnits = LogUnits.MEGABYTES)
  public int swapCached;
  @C4_GCLogRecordField(header = "buffers", defaultUnits = LogUnits.MEGABYTES)
  public int buffers;
  @C4_GCLogRecordField(header = "unevictable", defaultUnits = LogUnits.MEGABYTES)
  public int unevictable;
  @C4_GCLogRecordField(header = "mlocked", defaultUnits = LogUnits.MEGABYTES)
  public int mlocked;
  @C4_GCLogRecordField(header = "mapped", defaultUnits = LogUnits.MEGABYTES)
  public int mapped;
  @C4_GCLogRecordField(header = "memAvailable", defaultUnits = LogUnits.MEGABYTES)
  public int memAvailable;
  @C4_GCLogRecordField(header = "dirty", defaultUnits = LogUnits.MEGABYTES)
  public int dirty;
  @C4_GCLogRecordField(header = "totalSysZingMemAcrossPartitions", defaultUnits = LogUnits.MEGABYTES)
  public int totalSysZingMemAcrossPartitions;
  @C4_GCLogRecordField(header = "sysZingMemTot", defaultUnits = LogUnits.MEGABYTES)
  public int sysZingMemTot;
  @C4_GCLogRecordField(header = "sysZingReservableUsed", defaultUnits = LogUnits.MEGABYTES)
  public int sysZingReservableUsed;
  @C4_GCLogRecordField(header = "sysZingReservableTot", defaultUnits = LogUnits.MEGABYTES)
  public int sysZingReservableTot;
  @C4_GCLogRecordField(header = "sysZingContMemUsed", defaultUnits = LogUnits.MEGABYTES)
  public int sysZingContMemUsed;
  @C4_GCLogRecordField(header = "sysZingContMemTot", defaultUnits = LogUnits.MEGABYTES)
  public int sysZingContMemTot;
  @C4_GCLogRecordField(header = "sysZingPPMemUsed", defaultUnits = LogUnits.MEGABYTES)
  public int sysZingPPMemUsed;
  @C4_GCLogRecordField(header = "sysZingPPMemTot", defaultUnits = LogUnits.MEGABYTES)
  public int sysZingPPMemTot;
  @C4_GCLogRecordField(header = "swapUsed", defaultUnits = LogUnits.MEGABYTES)
  public int swapUsed;
  @C4_GCLogRecordField(header = "swapMax", defaultUnits = LogUnits.MEGABYTES)
  public int swapMax;
  @C4_GCLogRecordField(header = "load1", defaultUnits = LogUnits.THREADS)
  public double load1;
  @C4_GCLogRecordField(header = "load5", defaultUnits = LogUnits.THREADS)
  public double load5;
  @C4_GCLogRecordField(header = "load15", defaultUnits = LogUnits.THREADS)
  public double load15;
  @C4_GCLogRecordField(header = "pageIn", defaultUnits = LogUnits.PAGES)
  public long pageIn;
  @C4_GCLogRecordField(header = "pageOut", defaultUnits = LogUnits.PAGES)
  public long pageOut;
  @C4_GCLogRecordField(header = "swapPageIn", defaultUnits = LogUnits.PAGES)
  public int swapPageIn;
  @C4_GCLogRecordField(header = "swapPageOut", defaultUnits = LogUnits.PAGES)
  public int swapPageOut;
  @C4_GCLogRecordField(header = "majorFaults", defaultUnits = LogUnits.PAGES)
  public int majorFaults;
  @C4_GCLogRecordField(header = "cMajorFaults", defaultUnits = LogUnits.PAGES)
  public int cMajorFaults;
  @C4_GCLogRecordField(header = "processes", defaultUnits = LogUnits.PROCESSES)
  public long processes;
  @C4_GCLogRecordField(header = "procsRunning", defaultUnits = LogUnits.PROCESSES)
  public int procsRunning;
  @C4_GCLogRecordField(header = "procsBlocked", defaultUnits = LogUnits.PROCESSES)
  public int procsBlocked;
  @C4_GCLogRecordField(header = "procsTotal", defaultUnits = LogUnits.PROCESSES)
  public int procsTotal;
  @C4_GCLogRecordField(header = "cgMem_limit_bytes", defaultUnits = LogUnits.BYTES)
  public double cg_mem_limit_bytes;
  @C4_GCLogRecordField(header = "cgMem_usage_bytes", defaultUnits = LogUnits.BYTES)
  public double cg_mem_usage_bytes;
  @C4_GCLogRecordField(header = "cgMem_max_usage_bytes", defaultUnits = LogUnits.BYTES)
  public double cg_mem_max_usage_bytes;
  @C4_GCLogRecordField(header = "cgMem_total_rss_bytes", defaultUnits = LogUnits.BYTES)
  public long cg_mem_total_rss_bytes;
  @C4_GCLogRecordField(header = "cgMem_total_shmem_bytes", defaultUnits = LogUnits.BYTES)
  public long cg_mem_total_shmem_bytes;
  @C4_GCLogRecordField(header = "cgMem_total_active_file_bytes", defaultUnits = LogUnits.BYTES)
  public long cg_mem_total_active_file_bytes;
  @C4_GCLogRecordField(header = "cgMem_total_inactive_file_bytes", defaultUnits = LogUnits.BYTES)
  public long cg_mem_total_inactive_file_bytes;
  @C4_GCLogRecordField(header = "cgCPU_usage_ms", defaultUnits = LogUnits.MILLISECONDS)
  public long cg_cpu_usage_ms;
  @C4_GCLogRecordField(header = "cgCPU_user_usage_ms", defaultUnits = LogUnits.MILLISECONDS)
  public long cg_cpu_user_usage_ms;
  @C4_GCLogRecordField(header = "cgCPU_system_usage_ms", defaultUnits = LogUnits.MILLISECONDS)
  public long cg_cpu_system_usage_ms;
  @C4_GCLogRecordField(header = "cgCPU_throttle_nof_periods", defaultUnits = LogUnits.COUNT)
  public long cg_cpu_throttle_nof_periods;
  @C4_GCLogRecordField(header = "cgCPU_throttle_nof_throttle", defaultUnits = LogUnits.COUNT)
  public long cg_cpu_throttle_nof_throttle;
  @C4_GCLogRecordField(header = "cgCPU_throttle_throttled_ms", defaultUnits = LogUnits.MILLISECONDS)
  public long cg_cpu_throttle_throttled_ms;
  @C4_GCLogRecordField(header = "end(s)", defaultUnits = LogUnits.SECONDS)
  public double end_s;
  //@formatter:on
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="calculated fields">
  //@formatter:off
  @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES)
  public static int sysMemMax;

  /**
   * The header's RAM total minus the larger of the two memory totals it depends on; it stays 0
   * when the header has no RAM total.
   */
  @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES, deps = {"totalSysZingMemAcrossPartitions", "sysZingMemTot"})
  public int sysLinuxMemTotal;
  
  /**
   * Sum of the four anon and file cache counters, held as a long.
   */
  @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES, deps = {"cacheActiveAnon", "cacheInactiveAnon", "cacheActiveFile", "cacheInactiveFile"})
  public long cacheUseTotal;
    
  /**
   * Each delta_ field is the counter's change since the first record after init_impl; e.g. pageIn
   * 1500 against a first reading of 1200 gives 300.
   */
  @LogRecordCalculatedField(defaultUnits = LogUnits.PROCESSES, deps = "processes")
  public long delta_processes;
  @LogRecordCalculatedField(defaultUnits = LogUnits.PAGES, deps = "pageIn")
  public long delta_pageIn; 
  @LogRecordCalculatedField(defaultUnits = LogUnits.PAGES, deps = "pageOut")
  public long delta_pageOut; 
  @LogRecordCalculatedField(defaultUnits = LogUnits.PAGES, deps = "swapPageIn")
  public long delta_swapPageIn;
  @LogRecordCalculatedField(defaultUnits = LogUnits.PAGES, deps = "swapPageOut")
  public long delta_swapPageOut; 

  /**
   * Control-group CPU use as a percent capped at 100: between consecutive records here, and over
   * 30 s and 60 s windows below. The averagers in cgCpuUsageStats fill these fields.
   */
  @LogRecordCalculatedField(defaultUnits = LogUnits.PERCENT, deps = "cg_cpu_usage_ms")
  public double cg_cpu_usage_percent;
  @LogRecordCalculatedField(defaultUnits = LogUnits.PERCENT, deps = "cg_cpu_usage_ms")
  public double cg_cpu_usage_percent_30;
  @LogRecordCalculatedField(defaultUnits = LogUnits.PERCENT, deps = "cg_cpu_usage_ms")
  public double cg_cpu_usage_percent_60;

  //@formatter:on
  //</editor-fold>

  private RelativeTimestamp eventTimestamp = null;

  /**
   * Records computed since init_impl; 0 marks the first record, which fixes the baselines.
   */
  private static int eventCounter = 0;

  /**
   * Counters from the first record, subtracted to give the delta_ fields.
   */
  private static long initialPageIn, initialPageOut, initialSwapPageIn, initialSwapPageOut, initialProcesses;

  /**
   * Taken from the log header at the first record; the CPU percentages divide by it to spread
   * usage over processors.
   */
  private static int cgActiveProcessorCount;

  //<editor-fold defaultstate="collapsed" desc="CGCpuUsage">
  @FunctionalInterface
  private interface Updater {
    /**
     * Writes a percentage into the one field that an averager owns.
     */
    public void set(SysinfoRecord r, double val);
  }

  /**
   * Buffers records until they span at least bucketDuration, then computes one percentage over
   * that span and writes it into every buffered record. The record that closes a window becomes
   * the start of the next one, so its value is replaced when that window closes.
   */
  private static final class CGCpuUsage {

    /**
     * @param averageTimeMs length of the averaging window, in {@code units}. Zero means raw readings.
     */
    public CGCpuUsage(long averageTimeMs, TimeUnit units, Updater updater) {
      // The window length is kept in microseconds to match the timestamps compared in process.
      this.bucketDuration = units.toMicros(averageTimeMs);
      this.updater = updater;
    }

    private final Updater updater;

    /**
     * Latest computed percentage. Records in an open window carry it until the window closes, and
     * it is 0 before the first window closes.
     */
    private double lastPercent;

    public void process(SysinfoRecord r) {
      if (!records.isEmpty()) {
        SysinfoRecord first = records.get(0);
        double first_ts = first.getEventRelativeTimestamp(TimeUnit.MICROSECONDS);
        double cur_ts = r.getEventRelativeTimestamp(TimeUnit.MICROSECONDS);
        double deltaTime = cur_ts - first_ts;
        // With bucketDuration 0, any step forward closes the window, so the percentage covers just
        // the previous and the current record. deltaTime > 0 skips records whose timestamp is
        // equal to or earlier than the window start.
        if (deltaTime > 0 && deltaTime >= bucketDuration) {
          // CPU milliseconds are scaled by 1000 to microseconds and by 100 to a percent, then
          // divided by elapsed microseconds and by processors; e.g. 60,000 ms of CPU over a 30 s
          // window on 4 processors gives 6e9 / 3e7 / 4 = 50.
          lastPercent = Math.min(100,
                  (100 * 1000 * (r.cg_cpu_usage_ms - first.cg_cpu_usage_ms)) / deltaTime / cgActiveProcessorCount
          );
          records.forEach(pending -> updater.set(pending, lastPercent));
          records.clear();
        }
      }
      // The current record gets the latest percentage now and joins the buffer, where a later
      // flush may overwrite it.
      updater.set(r, lastPercent);
      records.add(r);
    }

    /**
     * Records of the open window, oldest first; the first one marks the window's start.
     */
    private final List<SysinfoRecord> records = new ArrayList<>();

    private final long bucketDuration;

    /**
     * Called from init_impl so that a new log starts with an empty window and a percentage of 0.
     */
    private void reset() {
      records.clear();
      lastPercent = 0;
    }

  }
  //</editor-fold>

  private static final List<CGCpuUsage> cgCpuUsageStats
          = Arrays.asList(
                  new CGCpuUsage(0, TimeUnit.SECONDS, (r, u) -> {
                    r.cg_cpu_usage_percent = u;
                  }),
                  new CGCpuUsage(30, TimeUnit.SECONDS, (r, u) -> {
                    r.cg_cpu_usage_percent_30 = u;
                  }),
                  new CGCpuUsage(60, TimeUnit.SECONDS, (r, u) -> {
                    r.cg_cpu_usage_percent_60 = u;
                  })
          );

  public final static class Parser extends C4_SingleHeaderDataParser<SysinfoRecord> {

    public Parser() {
      super(SysinfoRecord.class);
    }

    /**
     * Decided from the first record after init_impl. When set, each record's cg_cpu_usage_ms is
     * replaced by system plus user time before the averagers see it.
     */
    boolean useCgCPUStatOnly;

    @Override
    protected boolean parseHeaderImpl(String line) throws ParserException {
      // Rewrites header spellings to match the annotated names: "throtttle" becomes "throttle" and
      // "swapMax(MB)" becomes "swapMax".
      line = line.replaceAll("throtttle", "throttle");
      line = line.replace("swapMax(MB)", "swapMax");
      return super.parseHeaderImpl(line);
    }

    @Override
    protected void computeCalculatedFields(SysinfoRecord rec) {
      // Set first, because the CPU averagers below read each record's timestamp.
      rec.eventTimestamp = RelativeTimestamp.of(rec.end_s, TimeUnit.SECONDS);
      rec.cacheUseTotal = rec.cacheActiveAnon + rec.cacheInactiveAnon + rec.cacheActiveFile + rec.cacheInactiveFile;
      // Runs only when the header carries a RAM total; sysMemMax is static and takes the latest
      // value.
      final Integer ramMax = header.system_ram_total;
      if (ramMax != null) {
        sysMemMax = ramMax;
        rec.sysLinuxMemTotal = sysMemMax - Math.max(rec.totalSysZingMemAcrossPartitions, rec.sysZingMemTot);
      }
      // The first record fixes the baselines, the processor count and the CPU source.
      if (eventCounter == 0) {
        initialPageIn = rec.pageIn;
        initialPageOut = rec.pageOut;
        initialSwapPageIn = rec.swapPageIn;
        initialSwapPageOut = rec.swapPageOut;
        initialProcesses = rec.processes;
        // detection of a robust way to use cpu stats
        cgActiveProcessorCount = header.cg_active_processor_count;
        // Long division: the flag is set when usage divided by (system + user + 1) exceeds 2; e.g.
        // 7000 / 2001 = 3 sets it, while 5000 / 2001 = 2 leaves it clear. The +1 keeps the divisor
        // above zero.
        useCgCPUStatOnly = (rec.cg_cpu_usage_ms/ (rec.cg_cpu_system_usage_ms + rec.cg_cpu_user_usage_ms + 1)) > 2;
      }
      if (useCgCPUStatOnly) {
        rec.cg_cpu_usage_ms = rec.cg_cpu_system_usage_ms + rec.cg_cpu_user_usage_ms;
      }
      // Must follow the replacement above so that all three averagers use the same CPU figure;
      // each of them may also rewrite earlier records.
      cgCpuUsageStats.forEach(u -> u.process(rec));
      // Incremented after the first-record check, so only the first record sets the baselines, and
      // that record's deltas are 0.
      eventCounter++;
      rec.delta_pageIn = rec.pageIn - initialPageIn;
      rec.delta_pageOut = rec.pageOut - initialPageOut;
      rec.delta_swapPageIn = rec.swapPageIn - initialSwapPageIn;
      rec.delta_swapPageOut = rec.swapPageOut - initialSwapPageOut;
      rec.delta_processes = rec.processes - initialProcesses;
    }

    /**
     * Fetched in init_impl and read by computeCalculatedFields, so init_impl must run first.
     */
    private C4_LogHeader header;

    @Override
    public void init_impl(Lookup lkp) {
      // Clearing the counter makes the next record set new baselines and re-detect the CPU source;
      // resetting the averagers drops any windows left from an earlier log.
      eventCounter = 0;
      header = lkp.lookup(C4_LogHeader.class);
      cgCpuUsageStats.forEach(CGCpuUsage::reset);
    }

  }

}
