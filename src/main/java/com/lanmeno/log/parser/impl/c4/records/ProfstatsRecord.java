/*
 * Declares the PROFSTATS record, a flat set of public long counters, one for each column of a
 * PROFSTATSH header line. Each field is linked to its column by the header string in its
 * C4_GCLogRecordField annotation, not by the Java field name. The shared C4_SingleHeaderDataParser
 * base, given the record class, fills those fields from PROFSTATS data lines. The nested Parser
 * adds only a built-in header string, returned by getFallbackHeader, that lists the same columns
 * as the example header in the class Javadoc.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;

/**
 * Represents PROFSTATS/H record from C4 GC Logs.
 * <p>
 * Example Header: <code>[PROFSTATSH errors classLoaders identifiedClassLoaders autoIdentifiedClassLoaders collidingClassLoaders unresolvedClassLoaders generatedClassLoaders classes matchedClassLoads unmatchedClassLoads fullyDevelopedHierarchies overDevelopedHierarchies collidingClassLoads linkedClasses initializedClasses collidingClasses unresolvedClasses generatedClasses speculativeClassLoads failedSpeculativeClassLoads speculativeClassLinks failedSpeculativeClassLinks speculativeForceInits speculativeClassInitializations failedSpeculativeClassInitializations methods profiledMethods profileAppliedMethods unresolvedMethods collidingMethods nonuniqueHintedMethods uniqueHintedMethods varyingUniquenessMethods codeprofiles unresolvedCodeProfiles collidingCodeProfiles ExactTableMatches InexactTableMatches PartialMatches PackageTableMatches MatchNotFound : genDynamicallyDefined genProxy genAzulProxy genUnsatisfiableReflector genSatisfiableReflector genUnsatisfiableLambda genAzulLambda genLambdaForm genNashorn genJython genCGlibEnhanced genSpark genStreambaseCache genStreambaseRules genStreambaseDefault genSourceless genNonSource]</code> <br>
 * Example Data: <code>[PROFSTATS 0 4 0 0 0 2 199 56848 287 0 47 131 1 0 2 0 0 3 4958 1130 263 31 1 0 0 5 5786 231 25 0 4496 1 4 0 28 0 3 0 0 0 0 0 0 0 0 0 88 1 344 09110b 031b 00f7 0125 28 0 0 43 4 0 0 0 0 0 0]</code> <br>
 * Attributes: <i>See fields section</i> <br>
 */
@C4_LogDataRecord(header_marker = "PROFSTATSH", data_marker = "PROFSTATS")
@C4_FieldsDescription(file = "c4/ProfstatsRecord")
public final class ProfstatsRecord extends C4_LogRecord {

	////////////////////////////////////////////////////
	//parsed values
	@C4_GCLogRecordField(header = "errors", defaultUnits = LogUnits.COUNT)
	public long errors; //Example: "0"

	/**
	 * The Javadoc examples line up by position: the second header column, classLoaders, pairs with
	 * the second data value, 4, which is the example shown here.
	 */
	@C4_GCLogRecordField(header = "classLoaders", defaultUnits = LogUnits.COUNT)
	public long classLoaders; //Example: "4"
	
	@C4_GCLogRecordField(header = "identifiedClassLoaders", defaultUnits = LogUnits.COUNT)
	public long identifiedClassLoaders; //Example: "0"
	
	@C4_GCLogRecordField(header = "autoIdentifiedClassLoaders", defaultUnits = LogUnits.COUNT)
	public long autoIdentifiedClassLoaders; //Example: "0"
	
	@C4_GCLogRecordField(header = "collidingClassLoaders", defaultUnits = LogUnits.COUNT)
	public long collidingClassLoaders; //Example: "0"
	
	/**
	 * Sixth column in the example header; the sixth data value in the Javadoc example is 2,
	 * matching the example given here.
	 */
	@C4_GCLogRecordField(header = "unresolvedClassLoaders", defaultUnits = LogUnits.COUNT)
	public long unresolvedClassLoaders; //Example: "2" 
	
	@C4_GCLogRecordField(header = "generatedClassLoaders", defaultUnits = LogUnits.COUNT)
	public long generatedClassLoaders; //Example: "199"
	
	/**
	 * Eighth column; in the Javadoc example it takes 56848, the largest class-loading value on the
	 * line, which is why every counter is a long rather than an int.
	 */
	@C4_GCLogRecordField(header = "classes", defaultUnits = LogUnits.COUNT)
	public long classes; //Example: "56848"
	
	@C4_GCLogRecordField(header = "matchedClassLoads", defaultUnits = LogUnits.COUNT)
	public long matchedClassLoads; //Example: "287"
	
	@C4_GCLogRecordField(header = "unmatchedClassLoads", defaultUnits = LogUnits.COUNT)
	public long unmatchedClassLoads; //Example: "0"
	
	@C4_GCLogRecordField(header = "fullyDevelopedHierarchies", defaultUnits = LogUnits.COUNT)
	public long fullyDevelopedHierarchies; //Example: "47"
	
	@C4_GCLogRecordField(header = "overDevelopedHierarchies", defaultUnits = LogUnits.COUNT)
	public long overDevelopedHierarchies; //Example: "131"
	
	@C4_GCLogRecordField(header = "collidingClassLoads", defaultUnits = LogUnits.COUNT)
	public long collidingClassLoads; //Example: "1"
	
	@C4_GCLogRecordField(header = "linkedClasses", defaultUnits = LogUnits.COUNT)
	public long linkedClasses; //Example: "0"
	
	@C4_GCLogRecordField(header = "initializedClasses", defaultUnits = LogUnits.COUNT)
	public long initializedClasses; //Example: "2"
	
	@C4_GCLogRecordField(header = "collidingClasses", defaultUnits = LogUnits.COUNT)
	public long collidingClasses; //Example: "0"
	
	@C4_GCLogRecordField(header = "unresolvedClasses", defaultUnits = LogUnits.COUNT)
	public long unresolvedClasses; //Example: "0"
	
	@C4_GCLogRecordField(header = "generatedClasses", defaultUnits = LogUnits.COUNT)
	public long generatedClasses; //Example: "3"
	
	/**
	 * Fields from here to failedSpeculativeClassInitializations keep the order of the header
	 * columns, so each example value can be checked against the data line by counting positions.
	 */
	@C4_GCLogRecordField(header = "speculativeClassLoads", defaultUnits = LogUnits.COUNT)
	public long speculativeClassLoads; //Example: "4958"
	
	@C4_GCLogRecordField(header = "failedSpeculativeClassLoads", defaultUnits = LogUnits.COUNT)
	public long failedSpeculativeClassLoads; //Example: "1130"
	
	@C4_GCLogRecordField(header = "speculativeClassLinks", defaultUnits = LogUnits.COUNT)
	public long speculativeClassLinks; //Example: "263"
	
	@C4_GCLogRecordField(header = "failedSpeculativeClassLinks", defaultUnits = LogUnits.COUNT)
	public long failedSpeculativeClassLinks; //Example: "31"
	
	@C4_GCLogRecordField(header = "speculativeForceInits", defaultUnits = LogUnits.COUNT)
	public long speculativeForceInits; //Example: "1"
	
	@C4_GCLogRecordField(header = "speculativeClassInitializations", defaultUnits = LogUnits.COUNT)
	public long speculativeClassInitializations; //Example: "0"
	
	@C4_GCLogRecordField(header = "failedSpeculativeClassInitializations", defaultUnits = LogUnits.COUNT)
	public long failedSpeculativeClassInitializations; //Example: "0"
	
	/**
	 * From here through varyingUniquenessMethods the units switch from LogUnits.COUNT to
	 * LogUnits.METHODS; a new method-related column added to this group should use METHODS as well
	 * to stay consistent.
	 */
	@C4_GCLogRecordField(header = "methods", defaultUnits = LogUnits.METHODS)
	public long methods; //Example: "5"
	
	@C4_GCLogRecordField(header = "profiledMethods", defaultUnits = LogUnits.METHODS)
	public long profiledMethods; //Example: "5786"
	
	@C4_GCLogRecordField(header = "profileAppliedMethods", defaultUnits = LogUnits.METHODS)
	public long profileAppliedMethods; //Example: "231"

	/**
	 * The annotation header string must match the header token exactly, including case; changing
	 * it without the header line would leave this column unmatched.
	 */
	@C4_GCLogRecordField(header = "unresolvedMethods", defaultUnits = LogUnits.METHODS)
	public long unresolvedMethods; //Example: "25"
	
	@C4_GCLogRecordField(header = "collidingMethods", defaultUnits = LogUnits.METHODS)
	public long collidingMethods; //Example: "0"
	
	@C4_GCLogRecordField(header = "nonuniqueHintedMethods", defaultUnits = LogUnits.METHODS)
	public long nonuniqueHintedMethods; //Example: "4496"
	
	@C4_GCLogRecordField(header = "uniqueHintedMethods", defaultUnits = LogUnits.METHODS)
	public long uniqueHintedMethods; //Example: "1"
	
	@C4_GCLogRecordField(header = "varyingUniquenessMethods", defaultUnits = LogUnits.METHODS)
	public long varyingUniquenessMethods; //Example: "4"

	/**
	 * This header token is all lower case, unlike the camel-case names around it, and the
	 * annotation keeps that exact spelling.
	 */
	@C4_GCLogRecordField(header = "codeprofiles", defaultUnits = LogUnits.COUNT)
	public long codeprofiles; //Example: "0"

	@C4_GCLogRecordField(header = "unresolvedCodeProfiles", defaultUnits = LogUnits.COUNT)
	public long unresolvedCodeProfiles; //Example: "28"

	@C4_GCLogRecordField(header = "collidingCodeProfiles", defaultUnits = LogUnits.COUNT)
	public long collidingCodeProfiles; //Example: "0"
	
	/**
	 * The header tokens in this group start with a capital letter, so each annotation carries the
	 * capitalized column name while the Java field name starts in lower case.
	 */
	@C4_GCLogRecordField(header = "ExactTableMatches", defaultUnits = LogUnits.COUNT)
	public long exactTableMatches; //Example: "3"

	@C4_GCLogRecordField(header = "InexactTableMatches", defaultUnits = LogUnits.COUNT)
	public long inexactTableMatches; //Example: "0"

	@C4_GCLogRecordField(header = "PartialMatches", defaultUnits = LogUnits.COUNT)
	public long partialMatches; //Example: "0"

	@C4_GCLogRecordField(header = "PackageTableMatches", defaultUnits = LogUnits.COUNT)
	public long packageTableMatches; //Example: "0"

	@C4_GCLogRecordField(header = "MatchNotFound", defaultUnits = LogUnits.COUNT)
	public long matchNotFound; //Example: "0"

	//fields after the ':' separator in the header
	@C4_GCLogRecordField(header = "genDynamicallyDefined", defaultUnits = LogUnits.COUNT)
	public long genDynamicallyDefined; //Example: "0"
	/**
	 * Example values in this section come from the data line after the point where the header has
	 * its ':' token.
	 */
	@C4_GCLogRecordField(header = "genProxy", defaultUnits = LogUnits.COUNT)
	public long genProxy; //Example: "0"
	@C4_GCLogRecordField(header = "genUnsatisfiableReflector", defaultUnits = LogUnits.COUNT)
	public long genUnsatisfiableReflector; //Example: "88"
	@C4_GCLogRecordField(header = "genSatisfiableReflector", defaultUnits = LogUnits.COUNT)
	public long genSatisfiableReflector; //Example: "1"
	@C4_GCLogRecordField(header = "genUnsatisfiableLambda", defaultUnits = LogUnits.COUNT)
	public long genUnsatisfiableLambda; //Example: "344"
	/**
	 * This example and the next few are written as they appear in the data line, not as decimal
	 * numbers, so they cannot be checked against the field type by reading alone.
	 */
	@C4_GCLogRecordField(header = "genAzulLambda", defaultUnits = LogUnits.COUNT)
	public long genAzulLambda; //Example: "9110b"
	@C4_GCLogRecordField(header = "genLambdaForm", defaultUnits = LogUnits.COUNT)
	public long genLambdaForm; //Example: "31b"
	@C4_GCLogRecordField(header = "genNashorn", defaultUnits = LogUnits.COUNT)
	public long genNashorn; //Example: "f7"
	@C4_GCLogRecordField(header = "genJython", defaultUnits = LogUnits.COUNT)
	public long genJython; //Example: "125"
	@C4_GCLogRecordField(header = "genCGlibEnhanced", defaultUnits = LogUnits.COUNT)
	public long genCGlibEnhanced; //Example: "28"
	@C4_GCLogRecordField(header = "genSpark", defaultUnits = LogUnits.COUNT)
	public long genSpark; //Example: "0"
	@C4_GCLogRecordField(header = "genStreambaseCache", defaultUnits = LogUnits.COUNT)
	public long genStreambaseCache; //Example: "0"
	/**
	 * Like every field after the ':' separator, this one is tagged with LogUnits.COUNT.
	 */
	@C4_GCLogRecordField(header = "genStreambaseRules", defaultUnits = LogUnits.COUNT)
	public long genStreambaseRules; //Example: "43"
	@C4_GCLogRecordField(header = "genStreambaseDefault", defaultUnits = LogUnits.COUNT)
	public long genStreambaseDefault; //Example: "0"
	@C4_GCLogRecordField(header = "genSourceless", defaultUnits = LogUnits.COUNT)
	public long genSourceless; //Example: "0"
	/**
	 * Last column in both the example header and the fallback header, so it is also the last value
	 * read from the data line.
	 */
	@C4_GCLogRecordField(header = "genNonSource", defaultUnits = LogUnits.COUNT)
	public long genNonSource; //Example: "0"
	
	/**
	 * Unlike the PROFINFO and PROFCHUNKINFO parsers, this one leaves data lines as they arrive and
	 * computes no extra fields; it only adds a fallback header to the shared base parser.
	 */
	public static final class Parser extends C4_SingleHeaderDataParser<ProfstatsRecord> {
		
		public Parser() {
			// Passing the record class lets the base parser find the annotations on this class:
			// the markers on the class and the header names on its fields.
			super(ProfstatsRecord.class);
		}
		
		/**
		 * Returns a fixed header string that belongs to this parser rather than one read from the
		 * log; its column order must match the order of values in PROFSTATS data lines.
		 */
		@Override
		protected String getFallbackHeader() {
			// Same text as the example header in the class Javadoc, brackets, the PROFSTATSH
			// marker and the ':' token included; a column added to or removed from the record must
			// be edited both here and on the matching annotated field.
			return "[PROFSTATSH errors classLoaders identifiedClassLoaders autoIdentifiedClassLoaders collidingClassLoaders unresolvedClassLoaders generatedClassLoaders classes matchedClassLoads unmatchedClassLoads fullyDevelopedHierarchies overDevelopedHierarchies collidingClassLoads linkedClasses initializedClasses collidingClasses unresolvedClasses generatedClasses speculativeClassLoads failedSpeculativeClassLoads speculativeClassLinks failedSpeculativeClassLinks speculativeForceInits speculativeClassInitializations failedSpeculativeClassInitializations methods profiledMethods profileAppliedMethods unresolvedMethods collidingMethods nonuniqueHintedMethods uniqueHintedMethods varyingUniquenessMethods codeprofiles unresolvedCodeProfiles collidingCodeProfiles ExactTableMatches InexactTableMatches PartialMatches PackageTableMatches MatchNotFound : genDynamicallyDefined genProxy genAzulProxy genUnsatisfiableReflector genSatisfiableReflector genUnsatisfiableLambda genAzulLambda genLambdaForm genNashorn genJython genCGlibEnhanced genSpark genStreambaseCache genStreambaseRules genStreambaseDefault genSourceless genNonSource]";
		}
		
	}
	
}
