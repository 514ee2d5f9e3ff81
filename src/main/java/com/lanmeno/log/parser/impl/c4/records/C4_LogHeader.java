/*
 * Fills one shared C4_LogHeader instance from log lines with the GCHH and GCHS prefixes. A static
 * block scans the public fields marked with @GCHH once by reflection. It records each field's id
 * together with a value setter chosen by the field's type. Parser.parseDataLine splits each line
 * into a lowercased key and a trimmed value and rewrites alternate key spellings. It qualifies
 * indented keys with a prefix taken from the preceding heading and stores the value in the
 * matching field. The "start time" and "start time ms" keys instead set jvm_start_time and
 * timeZoneId and update the parser state's time model. init must run before parsing, because it
 * fetches the header instance from the lookup registry.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.AbsoluteTimestamp;
import com.lanmeno.log.model.api.LogTimeModel;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.C4_FieldTypes;
import com.lanmeno.log.parser.impl.c4.C4_LogParser;
import com.lanmeno.log.parser.impl.c4.C4_ParserState;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogLineParser;
import com.lanmeno.log.parser.support.FieldSetterSupport;
import com.lanmeno.log.parser.utils.TextUtils;
import com.lanmeno.log.utils.CommonUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.openide.util.Lookup;

/**
 * Represents various information from C4 header
 * ("GCHH" and "GCHS" lines).
 *
 */
public final class C4_LogHeader {
  /**
   * Retained at runtime so the static block can read it by reflection; the Parser reads only id,
   * which must equal the key as normalized by parseDataLine.
   */
  @Target(ElementType.FIELD)
  @Retention(RetentionPolicy.RUNTIME)
  public @interface GCHH {
    String id();
    LogUnits units() default LogUnits.UNSPECIFIED;
  }
  public static final class Parser implements C4_LogLineParser {
    /**
     * Maps each annotation id to an index shared by the parallel fieldSetters and fields arrays;
     * if two fields declared the same id, the later index would replace the earlier one.
     */
    private static final Map<String, Integer> keyToIdx = new HashMap<>();
    private static final FieldSetterSupport.FieldSetter[] fieldSetters;
    private static final Field fields[];
    /**
     * Applied after lowercasing so that an alternate spelling reaches an existing field, for
     * example "use zmm" is stored as "use zst" in use_zmm.
     */
    private static final Map<String, String> idAltMap = new HashMap<>();
    /**
     * Maps a heading key to the prefix for its indented lines: after the heading "genpauseless gc
     * virtual use limits (mb)", the indented key "new generation" becomes "gen_vlim:new
     * generation".
     */
    private static final Map<String, String> sectionKeyMap = new HashMap<>();
    
    static {
      idAltMap.put("use zmm", "use zst");
      idAltMap.put("zing system max", "java system max");

      sectionKeyMap.put("genpauseless gc physical use soft limits (mb)", "gen_plim");
      sectionKeyMap.put("genpauseless gc virtual use limits (mb)", "gen_vlim");

      final List<FieldSetterSupport.FieldSetter> setters = new ArrayList<>();
      final List<Field> flds = new ArrayList<>();
      int idx = 0;
      for (final Field f : C4_LogHeader.class.getDeclaredFields()) {
        final GCHH annotation = f.getAnnotation(GCHH.class);
        if (annotation != null) {
          final Class<?> type = f.getType();
          final FieldSetterSupport.FieldSetter setter = FieldSetterSupport.getSetterFor(type);
          // Any annotated field whose type has no setter fails class initialization, so a field of
          // a new type needs matching FieldSetterSupport support.
          if (setter == null) {
            throw new InternalError("Unhandled type " + type + " of a field " + f.getName());
          }
          keyToIdx.put(annotation.id(), idx);
          setters.add(setter);
          flds.add(f);
          idx++;
        }
      }
      fieldSetters = setters.toArray(new FieldSetterSupport.FieldSetter[0]);
      fields = flds.toArray(new Field[0]);
    }

    @Override
    public Collection<String> getPrefixes() {
      return Arrays.asList("GCHH", "GCHS");
    }

    /**
     * Parse state kept across lines: vmStartTime keeps the raw "start time" text for the later
     * time-zone guess, and previousSectionKey and sectionPrefix track the current heading.
     */
    private C4_LogHeader header;
    private String vmStartTime;
    private String previousSectionKey;
    private String sectionPrefix;

    @Override
    public DataLineParseResult parseDataLine(final C4_ParserState state, final C4_LogParser.DataLine line) throws ParserException {
      // The text after the first ": " must itself hold "key: value", as in "cpu shares: 1024";
      // lines lacking either separator are skipped.
      int idx = line.data.indexOf(": ");
      if (idx < 0) {
        return DataLineParseResult.DUMMY_RESULT;
      }

      final String key_value = line.data.substring(idx+2);
      // The key ends at the first colon, so keys cannot contain ':' while values can.
      idx = key_value.indexOf(':');
      if (idx < 0) {
        return DataLineParseResult.DUMMY_RESULT;
      }
      String key = key_value.substring(0, idx).trim().toLowerCase();
      if (idAltMap.containsKey(key)) {
        key = idAltMap.get(key);
      }
      // A leading space marks an indented line under the last heading; the prefix is looked up
      // once per section and stays null for headings absent from sectionKeyMap, leaving those keys
      // unqualified.
      final boolean hasOffset = key_value.charAt(0) == ' ';
      if (hasOffset) {
        if (sectionPrefix == null) {
          sectionPrefix = sectionKeyMap.get(previousSectionKey);
        }
      } else {
        // Each unindented line starts a new section and clears the prefix.
        previousSectionKey = key;
        sectionPrefix = null;
      }
      // idx still points at the key's colon inside key_value, so the value is the trimmed
      // remainder after it.
      CharSequence value = TextUtils.trim(key_value.subSequence(idx+1, key_value.length()));

      if (sectionPrefix != null) {
        key = sectionPrefix + ":" + key;
      }
      // Start-time keys are treated specially only until a time zone is known; afterwards they
      // fall through to the field lookup, where no field has those ids, so they are ignored.
      if (header.timeZoneId == null) {
        if ("start time".equals(key)) {
          final LogTimeModel logTimeModel = state.getLogTimeModel();
          vmStartTime = value.toString();
          // On a parse failure the exception is swallowed and timeZoneId stays null, so a later
          // "start time ms" line can still set the start time and zone.
          try {
            header.jvm_start_time = AbsoluteTimestamp.parse(vmStartTime);
            header.timeZoneId = CommonUtils.guessTimeZone(header.jvm_start_time.toEpochTime(), vmStartTime);
            logTimeModel.processAbsoluteTimestamp(header.jvm_start_time);
            logTimeModel.setTimeZoneId(header.timeZoneId);
          } catch (ParseException ignored) {/*ignored*/
          }
          return DataLineParseResult.DUMMY_RESULT;
        } else
        if ("start time ms".equals(key)) {
          final LogTimeModel logTimeModel = state.getLogTimeModel();
          // This call is outside the try below, so a non-numeric value throws
          // NumberFormatException directly.
          final long ms = Long.parseLong(value.toString());
          // A start time already parsed from the text line is kept; the millisecond form is only
          // printed next to it for comparison.
          if (header.jvm_start_time == null) {
            header.jvm_start_time = AbsoluteTimestamp.of(ms, TimeUnit.MILLISECONDS);
          } else {
            // consistency check
            System.out.println("TS1: " + header.jvm_start_time);
            System.out.println("TS2: " + AbsoluteTimestamp.of(ms, TimeUnit.MILLISECONDS));
          }
          // vmStartTime is null here if no "start time" line came first.
          header.timeZoneId = CommonUtils.guessTimeZone(ms, vmStartTime);
          logTimeModel.processAbsoluteTimestamp(header.jvm_start_time);
          logTimeModel.setTimeZoneId(header.timeZoneId);
          return DataLineParseResult.DUMMY_RESULT;
        }
      }
      // Keys with no annotated field are ignored.
      final Integer fldIdx = keyToIdx.get(key);
      if (fldIdx != null) {
        // drop the trailing unit from the value
        if ("hugepagesize".equals(key)) {
          final String v = value.toString();
          value = v.substring(0, v.lastIndexOf(' ')).trim();
        }
        try {
          // The setter converts the text to the field's type; conversion errors surface as
          // IllegalArgumentException and are rethrown with the current line number and text.
          fieldSetters[fldIdx].setField(header, fields[fldIdx], value, null);
        } catch (IllegalArgumentException ex) {
          throw new ParserException(state.getCurrentLineNumber(), state.getCurrentLine(), ex);
        }
      }
      return DataLineParseResult.DUMMY_RESULT;
    }

    @Override
    public void init(final Lookup registry) {
      // Must run before parseDataLine, which dereferences header.
      header = registry.lookup(C4_LogHeader.class);
    }
  }

  /**
   * Each id below is matched against the normalized key; see the rewriting and prefixing in
   * parseDataLine.
   */
  @GCHH(id = "zing name")      public String                vm_name;
  @GCHH(id = "zing release")   public String                vm_release;
  @GCHH(id = "zst version")    public String                zst_version;
  @GCHH(id = "zst api")        public String                get_azmem_api_version;
  @GCHH(id = "os name")        public String                os_name;
  @GCHH(id = "os release")     public String                os_release;
  @GCHH(id = "hardware")       public String                hardware_type;
  @GCHH(id = "ncpus")          public C4_FieldTypes.CPUInfo cpu_info;
  @GCHH(id = "tsc")            public C4_FieldTypes.TSCInfo tsc_info;
  
  @GCHH(id = "machine name")   public String machine_name;
  @GCHH(id = "model name")     public String cpu_model;
  @GCHH(id = "physical id")    public int max_cpu_id;
  @GCHH(id = "zing vm running in container") public Boolean zing_vm_is_running_in_container;
  @GCHH(id = "container engine")            public String container_engine;
  
  
  @GCHH(id = "container type")                public String cg_type;
  @GCHH(id = "active processor count")        public int cg_active_processor_count;
  @GCHH(id = "available memory nodes")        public String cg_available_memory_nodes;
  @GCHH(id = "available cpus")                public String cg_available_cpus;
  @GCHH(id = "cpu quota, us", units = LogUnits.MICROSECONDS) public int    cg_cpu_quota_us; // CG CPU quota in microseconds
  @GCHH(id = "cpu period, us", units = LogUnits.MICROSECONDS)  public int    cg_cpu_period_us; // CG CPU period in microseconds
  @GCHH(id = "cpu shares")                    public int    cg_cpu_shares; // CG CPU shares
  @GCHH(id = "memory and swap limit, bytes", units = LogUnits.BYTES)   public long   cg_memory_and_swap_limit_bytes; // CG memory and swap limit
  @GCHH(id = "memory limit, bytes", units = LogUnits.BYTES)            public long   cg_memory_limit_bytes; // CG memory limit
  @GCHH(id = "memory soft limit, bytes", units = LogUnits.BYTES)       public long   cg_memory_soft_limit_bytes; // CG memory soft limit
  @GCHH(id = "process id")                    public Integer current_process_id;
  @GCHH(id = "sequence no.")                  public int    sequence_number;
  @GCHH(id = "system ram max", units = LogUnits.MEGABYTES)           public Integer system_ram_total;
  @GCHH(id = "system ram free", units = LogUnits.MEGABYTES)          public int    system_ram_free;
  @GCHH(id = "linux memory max", units = LogUnits.MEGABYTES)         public int    reserve_at_config_linux_memory_max_mb;
  @GCHH(id = "zing memory configuration policy")              public String zmm_configuration_policy;
  @GCHH(id = "zing memory partition size", units = LogUnits.MEGABYTES) public int system_zing_memory_config_system_zing_memory_total_mb;
  @GCHH(id = "zing reservable max", units = LogUnits.MEGABYTES)        public int system_zing_memory_config_max_reservable_mb;
  @GCHH(id = "zing contingency max", units = LogUnits.MEGABYTES)       public int system_zing_memory_config_max_contingency_mb;
  @GCHH(id = "zing pause max", units = LogUnits.MEGABYTES)             public int system_zing_memory_config_max_pause_mb;
  @GCHH(id = "linux memory available", units = LogUnits.MEGABYTES)     public int reserve_at_launch_linux_memory_available_mb;
  @GCHH(id = "zing overall upper limit", units = LogUnits.MEGABYTES)   public int system_zing_memory_launch_overall_upper_limit_mb;
  @GCHH(id = "zing total reserved", units = LogUnits.MEGABYTES)        public int system_zing_memory_launch_total_reserved_mb;
  @GCHH(id = "zing initial reserved", units = LogUnits.MEGABYTES)      public int system_zing_memory_launch_initial_reserved_mb; 
  @GCHH(id = "zing reservable upper limit", units = LogUnits.MEGABYTES)         public int system_zing_memory_launch_upper_limit_reservable_mb;
  @GCHH(id = "zing reservable reserved", units = LogUnits.MEGABYTES)            public int system_zing_memory_launch_reserved_reservable_mb;
  @GCHH(id = "zing reservable initial reserved", units = LogUnits.MEGABYTES)    public int system_zing_memory_launch_initial_reserved_reservable_mb;
  @GCHH(id = "zing contingency upper limit", units = LogUnits.MEGABYTES)        public int system_zing_memory_launch_upper_limit_contingency_mb;
  @GCHH(id = "zing contingency reserved", units = LogUnits.MEGABYTES)           public int system_zing_memory_launch_reserved_contingency_mb;
  @GCHH(id = "zing contingency initial reserved", units = LogUnits.MEGABYTES)   public int system_zing_memory_launch_initial_reserved_contingency_mb;
  @GCHH(id = "zing pause upper limit", units = LogUnits.MEGABYTES)              public int system_zing_memory_launch_upper_limit_pause_mb;
  @GCHH(id = "zing pause reserved", units = LogUnits.MEGABYTES)                 public int system_zing_memory_launch_reserved_pause_mb;
  @GCHH(id = "zing pause initial reserved", units = LogUnits.MEGABYTES)         public int system_zing_memory_launch_initial_reserved_pause_mb;
  @GCHH(id = "process zing maximum", units = LogUnits.MEGABYTES)            public int process_zing_memory_max_mb;
  @GCHH(id = "process zing reserved (-xmx)", units = LogUnits.MEGABYTES)     public Integer java_heap_Xmx_mb;
  @GCHH(id = "process zing initial (-xms)", units = LogUnits.MEGABYTES)       public Integer java_heap_Xms_mb;
  /**
   * Also filled from the key "zing system max" via idAltMap.
   */
  @GCHH(id = "java system max", units = LogUnits.MEGABYTES)           public int    javaSystemMax_mb;
  @GCHH(id = "code cache location")           public C4_FieldTypes.CacheLocation code_cache_location;
  @GCHH(id = "code cache min", units = LogUnits.MEGABYTES)            public Integer code_cache_initial_size_mb;
  @GCHH(id = "code cache max", units = LogUnits.MEGABYTES)            public Integer    code_cache_size_limit_mb;
  @GCHH(id = "code cache mlocked")            public Boolean    code_cache_is_mlocked;
  @GCHH(id = "monitor cache location")        public C4_FieldTypes.CacheLocation monitor_cache_location;
  @GCHH(id = "monitor cache min", units = LogUnits.MEGABYTES)         public Integer monitor_cache_initial_size_mb;
  @GCHH(id = "monitor cache max", units = LogUnits.MEGABYTES)         public Integer    monitor_cache_size_limit_mb;
  @GCHH(id = "monitor cache mlocked")         public Boolean    monitor_cache_is_mlocked;
  @GCHH(id = "compiler tier 1")               public String tier1_compiler;
  @GCHH(id = "compiler tier 2")               public String tier2_compiler;
  @GCHH(id = "garbage collection type")       public String garbage_collection_type;
  @GCHH(id = "genpauseless phase encoding")   public String phase_bits_encoding;
  /**
   * These four ids are reachable only when sectionPrefix applies, since a raw key never contains
   * the prefix and colon.
   */
  @GCHH(id = "gen_vlim:new generation", units = LogUnits.MEGABYTES)     public int new_gen_virtual_use_limit;
  @GCHH(id = "gen_vlim:old/perm generations", units = LogUnits.MEGABYTES)          public int old_and_perm_gen_virtual_use_limit;
  @GCHH(id = "gen_plim:new generation", units = LogUnits.MEGABYTES)     public int new_gen_physical_use_soft_limit;
  @GCHH(id = "gen_plim:old/perm generations", units = LogUnits.MEGABYTES)          public int old_and_perm_gen_physical_use_soft_limit;
  @GCHH(id = "allow best effort elasticity")  public boolean allow_best_effort_elasticity;
  @GCHH(id = "process zing best effort maximum", units = LogUnits.MEGABYTES) public int process_zing_memory_max_best_effort_mb;
  @GCHH(id = "jvm arguments")                 public String jvm_arguments;
  @GCHH(id = "jvm flags")                     public String jvm_flags;
  @GCHH(id = "java command")                  public String jvm_command;
  /**
   * Also filled from the key "use zmm" via idAltMap.
   */
  @GCHH(id = "use zst")                       public Boolean use_zmm;
  @GCHH(id = "dynamic gc thread count scheme") public String gc_thread_count_scheme;
  @GCHH(id = "new gc threads")                public Integer newGCThreads;
  @GCHH(id = "old gc threads")                public Integer oldGCThreads;
  @GCHH(id = "max new gc threads")            public Integer maxNewGCThreads;
  @GCHH(id = "max old gc threads")            public Integer maxOldGCThreads;
  @GCHH(id = "page zeroing threads")          public Integer pageZeroingThreads;
  @GCHH(id = "heap commit threads")           public Integer heapCommitThreads;
  /**
   * The value's unit suffix is stripped before conversion.
   */
  @GCHH(id = "hugepagesize", units = LogUnits.KILOBYTES)               public Integer hugepagesize_kb;

  /**
   * Not annotated; set only by the start-time handling in Parser.parseDataLine.
   */
  public AbsoluteTimestamp jvm_start_time;
  public ZoneId timeZoneId;
}
