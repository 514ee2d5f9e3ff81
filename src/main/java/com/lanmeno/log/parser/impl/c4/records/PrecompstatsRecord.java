/*
 * Parses PRECOMPSTATS rows into a record per row, keyed by the Tier column, with counts of methods
 * and compile events. The Parser adds no calculated fields; its only addition is a fallback header
 * the base parser can use when the log provides no PRECOMPSTATSH line.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;

/** A Precompilation Statistics Record
  */
@C4_LogDataRecord(header_marker="PRECOMPSTATSH",data_marker="PRECOMPSTATS")
@C4_FieldsDescription(file="c4/PrecompstatsRecord")
public final class PrecompstatsRecord extends C4_LogRecord {
    /**
     * Plain integer with no default unit, unlike the counters below.
     */
    @C4_GCLogRecordField(header="Tier")
    public int    tier;

    /**
     * Method totals use the METHODS unit, while event counts such as TriggeredCompiles use COUNT.
     */
    @C4_GCLogRecordField(header="EligibleMethods",  defaultUnits=LogUnits.METHODS)
    public long eligibleMethods;

    @C4_GCLogRecordField(header="TriggeredCompiles",  defaultUnits=LogUnits.COUNT)
    public long triggeredCompiles;

    @C4_GCLogRecordField(header="PremainTriggered", defaultUnits=LogUnits.COUNT)
    public long premainTriggered;

    @C4_GCLogRecordField(header="CompiledMethods",  defaultUnits=LogUnits.METHODS)
    public long compiledMethods;

    @C4_GCLogRecordField(header="PrecompiledMethods",  defaultUnits=LogUnits.METHODS)
    public long precompiledMethods;

    @C4_GCLogRecordField(header="PrecompileTarget",  defaultUnits=LogUnits.METHODS)
    public long precompileTarget;

    @C4_GCLogRecordField(header="LateTriggered",  defaultUnits=LogUnits.COUNT)
    public long lateTriggered;

    @C4_GCLogRecordField(header="BufferedCompiles", defaultUnits=LogUnits.COUNT)
    public long bufferedCompiles;

    @C4_GCLogRecordField(header="FailedInstalls", defaultUnits=LogUnits.COUNT)
    public long failedInstalls;

    @C4_GCLogRecordField(header="InvalidDependencyMethods",  defaultUnits=LogUnits.METHODS)
    public long invalidDependencyMethods;

    @C4_GCLogRecordField(header="UnsatisfiableDependencyMethods",  defaultUnits=LogUnits.METHODS)
    public long unsatisfiableDependencyMethods;

    @C4_GCLogRecordField(header="CollidingDependencyMethods",  defaultUnits=LogUnits.METHODS)
    public long collidingDependencyMethods;

    @C4_GCLogRecordField(header="GeneratedDependencyMethods",  defaultUnits=LogUnits.METHODS)
    public long generatedDependencyMethods;

    @C4_GCLogRecordField(header="NoPrecompiledDependencyMethods",  defaultUnits=LogUnits.METHODS)
    public long noPrecompiledDependencyMethods;

    @C4_GCLogRecordField(header="NoPreloadDependencyMethods",  defaultUnits=LogUnits.METHODS)
    public long noPreloadDependencyMethods;

    @C4_GCLogRecordField(header="NoPreinitializationDependencyMethods",  defaultUnits=LogUnits.METHODS)
    public long noPreinitializationDependencyMethods;

    /**
     * Uses the shared single-header parsing as is, adding only the fallback header.
     */
    static public final class Parser extends C4_SingleHeaderDataParser<PrecompstatsRecord> {
        public Parser() {
            super(PrecompstatsRecord.class);
        }

        /**
         * The fallback names more columns than this class declares; FailedTriggers and the Load,
         * Link and Init dependency columns have no field here. The ":" after Tier is part of the
         * header text.
         */
        @Override
        protected String getFallbackHeader() {
            // Known full header, used when the log provides none
            return "[PRECOMPSTATSH Tier : EligibleMethods TriggeredCompiles PremainTriggered CompiledMethods PrecompiledMethods PrecompileTarget LateTriggered BufferedCompiles FailedInstalls FailedTriggers InvalidDependencyMethods UnsatisfiableDependencyMethods UnsatisfiableLoadDependencyMethods FixedUnsatisfiableLoadDependencyMethods UnsatisfiableLinkDependencyMethods FixedUnsatisfiableLinkDependencyMethods UnsatisfiableInitDependencyMethods FixedUnsatisfiableInitDependencyMethods CollidingDependencyMethods GeneratedDependencyMethods NoPrecompiledDependencyMethods NoPreloadDependencyMethods NoPreinitializationDependencyMethods]";
        }
    }
}
