/*
 * Value types for C4 record fields. Each is built from log text by a static fromString(String,
 * LogUnits), the signature LogRecordFieldSetter looks up, and none of the three uses defaultUnits.
 * The no-argument constructors give default values: zero counts, an "Unknown" location, and
 * UNKNOWN for every TSC flag.
 */
package com.lanmeno.log.parser.impl.c4;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class C4_FieldTypes {
    
    private C4_FieldTypes() {
    }
    
    public final static class CPUInfo extends LogFieldTypes.LogFieldType {
        public final int processor_count;
        public final int active_processor_count;
        public final int physical_core_count;
        public final int assigned_logical_core_count;
        public final int assigned_physical_core_count;
        
        public CPUInfo() {
            this(0, 0, 0, 0, 0);
        }

        private CPUInfo(int processor_count) {
            this(processor_count, 0, 0, 0, 0);
        }
        
        private CPUInfo(int processor_count, int active_processor_count, int physical_core_count, int assigned_logical_core_count, int assigned_physical_core_count) {
            this.processor_count = processor_count;
            this.physical_core_count = physical_core_count;
            this.active_processor_count = active_processor_count;
            this.assigned_logical_core_count = assigned_logical_core_count;
            this.assigned_physical_core_count = assigned_physical_core_count;
        }
        
        /**
         * Accepts five space-separated integers, in the constructor's order of processor, active
         * processor, physical core, assigned logical and assigned physical counts, or one
         * processor count with the rest 0. For example, "8" gives processor_count 8. Other word
         * counts throw IllegalArgumentException, and a non-numeric word throws
         * NumberFormatException.
         */
        public static CPUInfo fromString(String info, LogUnits defaultUnits) {
            String[] chunks = info.split(" ");
            if (chunks.length == 5) {
                return new CPUInfo(
                        Integer.parseInt(chunks[0]),
                        Integer.parseInt(chunks[1]),
                        Integer.parseInt(chunks[2]),
                        Integer.parseInt(chunks[3]),
                        Integer.parseInt(chunks[4]));
            } else if (chunks.length == 1) {
                return new CPUInfo(Integer.parseInt(chunks[0]));
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    public final static class CacheLocation extends LogFieldTypes.LogFieldType {
        
        private final String location;
        
        /**
         * For any input it accepts, fromString returns one of these two shared instances.
         */
        public static final CacheLocation JAVA_HEAP = new CacheLocation("Java Heap");
        public static final CacheLocation C_HEAP = new CacheLocation("C Heap");

        public CacheLocation() {
            this("Unknown");
        }
        
        private CacheLocation(String location) {
            this.location = location;
        }
        
        /**
         * Matching is by substring, and the Java-heap keywords are checked first, so text
         * containing keywords of both kinds gives JAVA_HEAP.
         */
        public static CacheLocation fromString(String info, LogUnits defaultUnits) {
            if (info.contains("Zing") || info.contains("Java Heap")) {
                return JAVA_HEAP;
            }
            if (info.contains("Linux") || info.contains("C Heap")) {
                return C_HEAP;
            }
            throw new IllegalArgumentException("Unknown CacheLocation: " + info);
        }
        
        @Override
        public String toString() {
            return location;
        }
    }
    
    
    public final static class TSCInfo extends LogFieldTypes.LogFieldType {
        
        public static enum State {
            ON,
            OFF,
            UNKNOWN;

            /**
             * Case-insensitive: "on" or "true" give ON, "off" or "false" give OFF, and any other
             * text or a missing key gives UNKNOWN.
             */
            private static State parse(String state) {
                if (state == null) {
                    return UNKNOWN;
                }
                state = state.toLowerCase();
                if ("on".equals(state) || "true".equals(state)) {
                    return ON;
                } else if ("off".equals(state) || "false".equals(state)) {
                    return OFF;
                } else {
                    return UNKNOWN;
                }
            }
        }
        
        public final State pstate;
        public final State tsc;
        public final State constant_tsc;
        public final State nonstop_tsc;
        public final State UseRdtsc;
        
        public TSCInfo() {
            this(Collections.emptyMap());
        }
        
        /**
         * Each flag is read by its exact, case-sensitive key, and an absent key becomes UNKNOWN.
         */
        public TSCInfo(Map<String, String> info) {
            this.pstate = State.parse(info.get("pstate"));
            this.tsc = State.parse(info.get("tsc"));
            this.constant_tsc = State.parse(info.get("constant_tsc"));
            this.nonstop_tsc = State.parse(info.get("nonstop_tsc"));
            this.UseRdtsc = State.parse(info.get("UseRdtsc"));
        }
        
        /**
         * Reads space-separated key/value pairs, drops a trailing unpaired word and keeps the last
         * value of a repeated key; for example, "tsc on pstate off x" gives tsc ON, pstate OFF and
         * UNKNOWN for the rest.
         */
        public static TSCInfo fromString(String info, LogUnits defaultUnits) {
            String[] chunks = info.split(" ");
            Map<String, String> map = new HashMap<>();
            for (int i = 0; i < chunks.length - 1; i += 2) {
                map.put(chunks[i], chunks[i + 1]);
            }
            return new TSCInfo(map);
        }
    }
}
