/*
 * Turns a parsed log's header record and summary, both taken from the shared Context, into the
 * labelled rows of a UI summary view. The provider offers a converter only when both objects are
 * registered. The converter captures them at construction and then, in convertImpl, sends sections
 * and values through a Callback in a fixed order: system info, execution environment, VM process
 * info, performance summary, and an optional profile section. convertLogFilesInfo lists the
 * model's GC log files. Static helpers turn nullable values, CPU counts, cgroup limits and table
 * rows into display strings, with "n/a" standing in for missing data.
 */
package com.lanmeno.log.ui.impl.c4;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DisplayTimeModel;
import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverter;
import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverterProvider;
import com.lanmeno.log.model.api.AbsoluteTimestamp;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.C4_FieldTypes;
import com.lanmeno.log.parser.impl.c4.C4_LogModel;
import com.lanmeno.log.parser.impl.c4.C4_Summary;
import com.lanmeno.log.parser.impl.c4.records.C4_LogHeader;
import com.lanmeno.log.parser.impl.c4.utils.C4_LogFilesSupport;
import com.lanmeno.log.parser.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class C4_SummaryConverterProvider implements LogSummaryToUIModelConverterProvider {
    /**
     * Placeholder written wherever a header or summary value is absent.
     */
    private static final String NA = "n/a";

    @Override
    public boolean canCreateConverter() {
        // Converter dereferences both objects without null checks, so createConverter depends on
        // this check having returned true.
        return (null != Context.lookup(C4_Summary.class)) && (null != Context.lookup(C4_LogHeader.class));
    }

    @Override
    public LogSummaryToUIModelConverter createConverter() {
        return new Converter();
    }

    /**
     * The header and summary are looked up once here, so Context changes after construction are
     * not reflected in a conversion.
     */
    private static class Converter extends LogSummaryToUIModelConverter {
        private final C4_Summary s;
        private final C4_LogHeader h;

        public Converter() {
            s = Context.lookup(C4_Summary.class);
            h = Context.lookup(C4_LogHeader.class);
        }

        @Override
        public void convertImpl(Callback cb) {
            cb.addSection("System Info");
            cb.addValue("Host Name", h.machine_name);
            cb.addValueIfPresent("Architecture", h.hardware_type);
            // The count shown is the highest CPU id plus one, and runs of spaces in the model
            // collapse to one. For example, max_cpu_id 7 and "Model  X" give "8 x Model X".
            cb.addValueIfPresent("CPUs", h.cpu_model, model -> (h.max_cpu_id + 1) + " x " + model.replaceAll(" +", " "));

            // A null OS name becomes "n/a", and the release is appended in parentheses only when
            // present, e.g. "Linux (5.4)".
            String os = value(h.os_name);
            if (h.os_release != null) {
                os += " (" + h.os_release + ")";
            }
            cb.addValue("OS", os);

            cb.addValueIfPresent("ZST Version", h.zst_version);
            cb.addValue("ZVM Version", h.vm_release);

            cb.addValue("Total RAM", value(h.system_ram_total, "MB"));

            cb.addIndent();
            // When the memory flag was not logged but a positive javaSystemMax_mb was, the flag is
            // treated as on. The value is written back into the shared header object, so later
            // readers of h see true too.
            if (h.use_zmm == null && h.javaSystemMax_mb > 0) {
                h.use_zmm = true;
            }
            final String zmmUsed = "Use ZST Memory";
            if (h.use_zmm == null) {
                cb.addValue(zmmUsed, NA);
            } else if (h.use_zmm) {
                cb.addValue(zmmUsed, "On");
                cb.addValue("Configuration Policy", h.zmm_configuration_policy);
                if (h.zmm_configuration_policy != null) {
                    // The four right-aligned columns of widths 10, 16, 16 and 18 keep the label
                    // row and the numeric rows lined up under each other.
                    final String fmt = "%10s %16s %16s %18s";
                    // The "reserve-at-config" policy shows configured maxima in a single row. Any
                    // other non-null policy shows three launch-time rows: initial, reserved and
                    // upper limit.
                    if ("reserve-at-config".equals(h.zmm_configuration_policy)) {
                        cb.addValue("Linux Memory, MB", "" + h.reserve_at_config_linux_memory_max_mb);
                        cb.addValue("Zing Memory,  MB", String.format(fmt, "Total", "Reservable", "Contingency", "Pause Prevention"));
                        cb.addValue("", String.format(
                                fmt,
                                h.system_zing_memory_config_system_zing_memory_total_mb,
                                h.system_zing_memory_config_max_reservable_mb,
                                h.system_zing_memory_config_max_contingency_mb,
                                h.system_zing_memory_config_max_pause_mb
                        ));
                    } else {
                        cb.addValue("Linux Memory, MB", "" + h.reserve_at_launch_linux_memory_available_mb);
                        cb.addValue("Zing Memory,  MB", String.format(fmt, "Total", "Reservable", "Contingency", "Pause Prevention"));
                        cb.addValue("   Initial Size", String.format(
                                fmt,
                                h.system_zing_memory_launch_initial_reserved_mb,
                                h.system_zing_memory_launch_initial_reserved_reservable_mb,
                                h.system_zing_memory_launch_initial_reserved_contingency_mb,
                                h.system_zing_memory_launch_initial_reserved_pause_mb
                        ));
                        cb.addValue("   Reserved Size", String.format(
                                fmt,
                                h.system_zing_memory_launch_total_reserved_mb,
                                h.system_zing_memory_launch_reserved_reservable_mb,
                                h.system_zing_memory_launch_reserved_contingency_mb,
                                h.system_zing_memory_launch_reserved_pause_mb
                        ));
                        cb.addValue("   Upper Limit", String.format(
                                fmt,
                                h.system_zing_memory_launch_overall_upper_limit_mb,
                                h.system_zing_memory_launch_upper_limit_reservable_mb,
                                h.system_zing_memory_launch_upper_limit_contingency_mb,
                                h.system_zing_memory_launch_upper_limit_pause_mb
                        ));
                    }
                }
            } else {
                cb.addValue(zmmUsed, "Off");
            }
            cb.addIndent();
            final C4_FieldTypes.CPUInfo cpu_info = h.cpu_info;
            // formatCPUInfo joins the counts with '/' and prints '?' for non-positive ones. For
            // example, 16 threads and 0 physical cores give "16/?".
            cb.addValue("Hardware Threads / CPU cores installed ", cpu_info == null ? NA : formatCPUInfo(cpu_info.processor_count, cpu_info.physical_core_count));
            cb.addValue("Hardware Threads available for this process ", cpu_info == null ? NA : formatCPUInfo(cpu_info.active_processor_count));
            cb.addValue("Hardware Threads / CPU cores assigned to this process ", cpu_info == null ? NA : formatCPUInfo(cpu_info.assigned_logical_core_count, cpu_info.assigned_physical_core_count));

            cb.addSection("Execution Environment Info");
            // The logged engine name wins. Otherwise "other" is shown when the VM reported running
            // in a container, and "n/a" when it did not say.
            final String containerEngine = h.container_engine != null ? h.container_engine :
                    (h.zing_vm_is_running_in_container != null && h.zing_vm_is_running_in_container) ? "other" : NA;
            cb.addValue("Container Engine", containerEngine);
            // The resource-management block is written only when a control group type was
            // recorded.
            if (h.cg_type != null) {
                cb.addIndent();
                addCGroupsInfo(cb, h);
            }

            cb.addSection("VM Process Info");
            // A missing, zero or negative process id is shown as "n/a".
            cb.addValue("Process ID", (h.current_process_id != null && h.current_process_id > 0) ? "" + h.current_process_id : NA);
            cb.addValue("Process Number of CPU Threads/Cores ", cpu_info == null ? NA : formatCPUInfo(cpu_info.assigned_logical_core_count, cpu_info.assigned_physical_core_count));
            if (h.jvm_start_time != null) {
                DisplayTimeModel dtm = Context.lookup(DisplayTimeModel.class);
                // The start time appears twice: once in the user's chosen display format and once
                // in the timestamp's own toString form.
                cb.addValue("Start Time", dtm.toString(h.jvm_start_time) + " / " + h.jvm_start_time.toString());
            } else {
                cb.addValue("Start Time", NA);
            }
            cb.addValue("JVM Command", value(h.jvm_command));
            String jvm_arguments = h.jvm_arguments;
            String header = "JVM Arguments";
            if (jvm_arguments != null) {
                final String vmVersion = h.vm_release;
                // The flags table is keyed by the VM release. The lambda passed here calls
                // fireChange(null), so the flags object has a way to ask this converter to notify
                // listeners.
                final C4_VMFlags vmFlags = C4_VMFlags.init(vmVersion, () -> fireChange(null));
                // A space is prepended so that each option, including the first, is preceded by
                // spaces and a dash. Splitting then yields options without their leading dash. For
                // example, "-Xmx1g  -XX:+UseFoo" becomes ["", "Xmx1g", "XX:+UseFoo"]. Element 0
                // holds whatever precedes the first option, which is empty when the arguments
                // start with '-', and is skipped.
                final String[] split = (" " + jvm_arguments.trim()).split(" +-");
                for (int i = 1; i < split.length; i++) {
                    final String arg = split[i].trim();
                    if (arg.startsWith("XX:")) {
                        final String flag_name;
                        // The flag name is extracted in three forms: "XX:+Name" or "XX:-Name"
                        // keeps the text after the sign, "XX:Name=v" keeps the text between "XX:"
                        // and '=', and a bare "XX:Name" keeps everything after "XX:".
                        if (arg.charAt(3) == '+' || arg.charAt(3) == '-') {
                            flag_name = arg.substring(4);
                        } else {
                            int eq = arg.indexOf('=');
                            if (eq < 0) {
                                flag_name = arg.substring(3);
                            } else {
                                flag_name = arg.substring(3, eq);
                            }
                        }
                        // getEntry receives the bare flag name together with the full option text,
                        // its dash restored.
                        cb.addValue(header, vmFlags.getEntry(flag_name, "-" + arg));
                    } else {
                        cb.addValue(header, "-" + arg);
                    }
                    // Only the first argument row carries the "JVM Arguments" label; later rows
                    // get an empty label so they read as a continuation.
                    header = "";
                }
            } else {
                cb.addValue(header, NA);
            }
            cb.addSection("VM Process Performance Summary");
            cb.addValue("Garbage Collector Information:", "");
            cb.addValue("  Dynamic GC Thread Count Scheme", (h.gc_thread_count_scheme == null) ? "Disabled" : h.gc_thread_count_scheme);
            // Sources are tried in order: the header's max counts, then its plain counts, then the
            // summary's counts when both are positive. If none applies, no thread row is written.
            if ((h.maxOldGCThreads != null) && (h.maxNewGCThreads != null)) {
                cb.addValue("  Max Number of GC Threads", h.maxOldGCThreads + " Old, " + h.maxNewGCThreads + " New");
            } else if ((h.oldGCThreads != null) && (h.newGCThreads != null)) {
                cb.addValue("  Number of GC Threads", h.oldGCThreads + " Old, " + h.newGCThreads + " New");
            } else if (s.oldGCThreads > 0 && s.newGCThreads > 0) {
                cb.addValue("  Max Number of GC Threads", s.oldGCThreads + " Old, " + s.newGCThreads + " New");
            }
            cb.addValue("  Page Zeroing Threads", h.pageZeroingThreads);
            cb.addValue("  Heap Commit Threads", h.heapCommitThreads);
            cb.addValue("  GC Phase Encoding", value(h.phase_bits_encoding));
            final Integer xmx = h.java_heap_Xmx_mb;
            // The initial heap falls back to Xmx when Xms was not logged.
            final Integer xms = h.java_heap_Xms_mb == null ? h.java_heap_Xmx_mb : h.java_heap_Xms_mb;
            cb.addValue("  Initial Heap Size", value(xms, "MB"));
            cb.addValue("  Max Heap Size", value(xmx, "MB"));
            // A negative maximum means no data and the row is omitted. Zero is written already
            // escaped as "&lt; 1", because this value does not pass through formatTableRow.
            if (s.javaHeapUseMax >= 0) {
                cb.addValue("  Heap Max Use", (s.javaHeapUseMax == 0 ? "&lt; 1" : s.javaHeapUseMax) + " MB");
            }
            cb.addIndent();
            cb.addValue("JIT Compiler Information:", "");
            // When a thread count is known, the compiler name plus comma is left-padded to 10
            // characters. For example, "X" with 4 threads gives "X,        4 threads".
            cb.addValue("  Tier 1", (s.compTier1Threads > 0) ? String.format("%-10s%s", value(h.tier1_compiler) + ",", s.compTier1Threads + " threads") : value(h.tier1_compiler));
            cb.addValue("  Tier 2", (s.compTier2Threads > 0) ? String.format("%-10s%s", value(h.tier2_compiler) + ",", s.compTier2Threads + " threads") : value(h.tier2_compiler));
            // The table is built only if at least one cache limit is known. Its first row holds
            // column titles and also counts toward the column widths.
            if (h.code_cache_size_limit_mb != null || h.monitor_cache_size_limit_mb != null) {
                cb.addIndent();
                List<String[]> tbl = new ArrayList<>();
                // data cells containing '<' are escaped to "&lt;" when the rows are formatted
                tbl.add(new String[]{"Internal Structures Information:", "Location", "MLocked", "Initial Size", "Peak Use", "Peak Alloc", "Size Limit"});

                if (h.code_cache_size_limit_mb != null) {
                    tbl.add(new String[]{
                            "  Code Cache",
                            (h.code_cache_location == null) ? NA : TextUtils.toCamelCase(h.code_cache_location.toString()),
                            value(h.code_cache_is_mlocked),
                            value(h.code_cache_initial_size_mb, "-", "MB"),
                            (s.codeCacheUseMax < 0) ? NA : ((s.codeCacheUseMax == 0 ? "< 1" : s.codeCacheUseMax) + " MB"),
                            (s.codeCacheAllocatedMax < 0) ? NA : ((s.codeCacheAllocatedMax == 0 ? "< 1" : s.codeCacheAllocatedMax) + " MB"),
                            value(h.code_cache_size_limit_mb, "MB"),
                    });
                }
                if (h.monitor_cache_size_limit_mb != null) {
                    tbl.add(new String[]{
                            "  Monitor Cache",
                            (h.monitor_cache_location == null) ? NA : TextUtils.toCamelCase(h.monitor_cache_location.toString()),
                            value(h.monitor_cache_is_mlocked),
                            value(h.monitor_cache_initial_size_mb, "-", "MB"),
                            (s.monitorCacheUseMax < 0) ? NA : ((s.monitorCacheUseMax == 0 ? "< 1" : s.monitorCacheUseMax) + " MB"),
                            (s.monitorCacheAllocatedMax < 0) ? NA : ((s.monitorCacheAllocatedMax == 0 ? "< 1" : s.monitorCacheAllocatedMax) + " MB"),
                            value(h.monitor_cache_size_limit_mb, "MB"),
                    });
                }
                // Every row, the title row included, is formatted against the whole table so its
                // columns line up. Column 0 becomes the label.
                tbl.forEach(d ->
                        cb.addValue(d[0], formatTableRow(tbl, d)));
            }
            // The profile section appears only when the summary holds profile information.
            if (s.profInfo != null) {
                String outputProfileLogName = NA;
                String inputProfileLogName = NA;
                String cncHost = NA;

                if (jvm_arguments != null) {
                    // The arguments are split the same way as above. ProfileLogName sets both the
                    // input and output names, ProfileLogIn and ProfileLogOut set one each, and for
                    // each name the last matching option wins.
                    final String[] args = (" " + jvm_arguments.trim()).split(" +-");
                    for (final String arg : args) {
                        if (arg.startsWith("XX:ProfileLogName=")) {
                            inputProfileLogName = outputProfileLogName = arg.substring(arg.indexOf('=') + 1);
                        } else if (arg.startsWith("XX:ProfileLogIn=")) {
                            inputProfileLogName = arg.substring(arg.indexOf('=') + 1);
                        } else if (arg.startsWith("XX:ProfileLogOut=")) {
                            outputProfileLogName = arg.substring(arg.indexOf('=') + 1);
                        } else if (arg.startsWith("XX:CNCHost=")) {
                            cncHost = arg.substring(arg.indexOf('=') + 1);
                        }
                    }
                }

                DisplayTimeModel dtm = Context.lookup(DisplayTimeModel.class);

                cb.addIndent();
                cb.addSection("ReadyNow/PLS information");
                cb.addValue("Hostname", cncHost);
                cb.addValue("Output Profile Log", outputProfileLogName);
                cb.addValue("Input Profile Log", inputProfileLogName);
                cb.addValue("Generation", s.profInfo.generation);
                cb.addValue("ID", value(s.profInfo.id));
                // lastUpdated is read as an absolute time in milliseconds.
                cb.addValue("LastUpdate", dtm.toString(AbsoluteTimestamp.of(s.profInfo.lastUpdated, LogUnits.MILLISECONDS)));
                // The load duration is the last chunk's relative time minus the first chunk's. For
                // example, chunks at 2.500 s and 3.750 s give "Successfully loaded in 1.250
                // seconds, starting at 2.500 seconds".
                if (s.firstProfChunkInfoINRecord != null) {
                    cb.addValue("Time", String.format("Successfully loaded in %.3f seconds, starting at %.3f seconds",
                            s.lastProfChunkInfoINRecord.getEventRelativeTimestamp().getInUnits(LogUnits.SECONDS) - s.firstProfChunkInfoINRecord.getEventRelativeTimestamp().getInUnits(LogUnits.SECONDS),
                            s.firstProfChunkInfoINRecord.getEventRelativeTimestamp().getInUnits(LogUnits.SECONDS)));
                }
                // %,d inserts grouping separators, so 1234567 bytes appears as "1,234,567 bytes".
                cb.addValue("Size", String.format("%,d bytes in %,d chunk(s)", s.profInfo.byteSize, s.profInfo.chunkCount));
            }

        }

        @Override
        protected void convertLogFilesInfo(Callback cb) {
            cb.addSection("Log Info");

            // The inherited logModel is cast to the C4 model to reach its GC log file list.
            List<C4_LogFilesSupport.C4_GCLogFile> gcLogFiles = ((C4_LogModel) logModel).getGCLogFiles();
            // The longest path sets the pad width so the sequence numbers form one column. With no
            // files the width is 0, but then no rows are emitted.
            int maxFileNameLength = gcLogFiles.stream().mapToInt(f -> f.getPath().toString().length()).max().orElse(0);
            // The builder acts as a mutable label the lambda can clear: the first file row gets
            // "Log File", and every later row gets an empty label.
            StringBuilder n = new StringBuilder("Log File");
            gcLogFiles.stream().map(f -> String.format("%-" + maxFileNameLength + "s   [Sequence no: %d]",
                    f.getPath().toString(), f.getSequenceNumber())).forEach(v -> {
                cb.addValue(n.toString(), v);
                n.setLength(0);
            });
        }

    }

    /**
     * Null gives the default. Otherwise the suffix, if any, is appended after a space.
     */
    private static String value(String value, String defaultValue, String suffix) {
        return (value == null ? defaultValue : value + (suffix == null ? "" : " " + suffix));
    }

    private static String value(String value) {
        return value(value, NA, null);
    }

    /**
     * Null gives the default. Otherwise the number and suffix are joined by a space, e.g. 2048
     * with "MB" gives "2048 MB".
     */
    private static String value(Number value, String defaultValue, String suffix) {
        return (value == null ? defaultValue : value + " " + suffix);
    }

    private static String value(Number value, String suffix) {
        return value(value, NA, suffix);
    }

    /**
     * Null maps to "n/a", true to "Yes" and false to "No".
     */
    private static String value(Boolean value) {
        return (value == null ? NA : (value ? "Yes" : "No"));
    }


    /**
     * Each value is printed, or '?' when not positive, and followed by '/'. The final slash is
     * trimmed, so calling this with no values returns "".
     */
    private static String formatCPUInfo(int... values) {
        StringBuilder sb = new StringBuilder();
        for (int v : values) {
            sb.append(v > 0 ? v : "?").append('/');
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Slots 0 to 2 hold the CPU quota, period and shares, and slots 3 to 5 hold the
     * memory-and-swap, memory and soft limits. The CPU line and the memory line are printed one
     * above the other.
     */
    private static void addCGroupsInfo(LogSummaryToUIModelConverter.Callback c, C4_LogHeader h) {
        String[] data = new String[]{
                // legend:                        0                       1          2
                cgLimits(h.cg_cpu_quota_us, "us"), cgLimits(h.cg_cpu_period_us, "us"), cgLimits(h.cg_cpu_shares, null),
                //                                      3                                       4                                          5
                cgLimitsInGB(h.cg_memory_and_swap_limit_bytes), cgLimitsInGB(h.cg_memory_limit_bytes), cgLimitsInGB(h.cg_memory_soft_limit_bytes)
        };
        // Each CPU cell and the memory cell below it are left-padded to the wider of the two so
        // the slashes align. For example, "-" and "unlimited" are both padded to 9 characters.
        for (int i = 0; i < 3; i++) {
            String s1 = data[i];
            String s2 = data[i + 3];
            int len = Math.max(s1.length(), s2.length());
            data[i] = String.format("%-" + len + "s", s1);
            data[i + 3] = String.format("%-" + len + "s", s2);
        }

        c.addValue("Resource Management Information:", "");
        c.addValue("  Control Group System", h.cg_type);
        // String concatenation prints the count as-is, whatever its value.
        c.addValue("  Active Processors Count", "" + h.cg_active_processor_count);
        c.addValue("  Available Memory Nodes", h.cg_available_memory_nodes);
        c.addValue("  Available CPUs", h.cg_available_cpus);
        c.addValue("  CPU Limits    (Quota  / Period  / Shares)", data[0] + " / " + data[1] + " / " + data[2]);
        c.addValue("  Memory Limits (Mem and Swap / Mem / Soft)", data[3] + " / " + data[4] + " / " + data[5]);
        c.addIndent();
    }

    /**
     * -1 means unlimited, and -2 or any lower value shows "-". Anything else is converted to GiB
     * with two decimals, e.g. 2147483648 gives "2.00 GB".
     */
    private static String cgLimitsInGB(long bytes) {
        String result;
        if (bytes == -1) result = "unlimited";
        else if (bytes == -2) result = "-";
        else if (bytes < -2) result = "-";
        else result = String.format("%.2f", bytes / (1024d * 1024d * 1024d)) + " GB";
        return result;
    }

    /**
     * The sentinel mapping is the same as in cgLimitsInGB. A null suffix leaves the bare number,
     * which is how the shares value is printed.
     */
    private static String cgLimits(int value, String suffix) {
        String result;
        if (value == -1) result = "unlimited";
        else if (value == -2) result = "-";
        else if (value < -2) result = "-";
        else result = suffix == null ? value + "" : value + " " + suffix;
        return result;
    }

    /**
     * For each column after the label, the width is the longest cell in that column across all
     * rows, and the cell is right-aligned to it. Every column after the first gets 3 extra leading
     * spaces as a separator. For example, widths 8 and 6 with cells "Heap" and "1 MB" give "
     * Heap" followed by 5 spaces and "1 MB".
     */
    private static String formatTableRow(List<String[]> table, String[] data) {
        StringBuilder sb = new StringBuilder();
        int space = 0;
        for (int col = 1; col < data.length; col++) {
            int max_len = 0;
            for (final String[] row : table) {
                max_len = Math.max(max_len, row[col].length());
            }
            if (data[col].contains("<")) {
                // "<" becomes the four characters "&lt;", three more than it replaces, so the
                // width grows by 3 to keep the rendered column aligned. For example, "< 1 MB" is 6
                // wide but "&lt; 1 MB" is 9.
                sb.append(String.format("%" + (max_len + space + 3) + "s", data[col].replace("<", "&lt;")));
            } else {
                sb.append(String.format("%" + (max_len + space) + "s", data[col]));
            }
            // The separator is set only after the first data column, so that column gets no extra
            // leading spaces.
            space = 3;
        }
        return sb.toString();
    }

}
