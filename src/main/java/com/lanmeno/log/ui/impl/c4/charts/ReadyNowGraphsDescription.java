/*
 * Declares seven graphs through one class-level annotation. The class body is empty, so everything
 * specific to these graphs lives in the annotation values. The first five graphs plot
 * ProfstatsRecord fields. The last two plot PrecompstatsRecord fields and add a filter on the tier
 * field. Each series pairs a source record class, a field name written as a string, a hex color
 * and a display label. The field names are plain string literals, so the compiler does not check
 * them against the record classes, and renaming a record field means editing the matching strings
 * here by hand.
 */
package com.lanmeno.log.ui.impl.c4.charts;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.records.PrecompstatsRecord;
import com.lanmeno.log.parser.impl.c4.records.ProfstatsRecord;

/**
 * Within each graph every series has a distinct color, and the graphs reuse one color order
 * starting at #826B9A, so a new series should take a color not already used in its graph. Several
 * labels do not repeat their field names, for example the nonuniqueHintedMethods series is
 * labelled "Non-unique Methods", so trace a label back to its record by the field value. The two
 * precompilation graphs have the same fields, colors and labels. They differ only in title and in
 * the filter_value string ("1" or "2") for filter_field "tier", so adding another tier means
 * copying one block with a new value.
 */
@GraphsDescription(
    model = "C4",
    category = "ReadyNow Statistics",
    position = 110,
    graphs = {

        // ReadyNow !
        @GraphDescription(
            title = "ClassLoaders",
            units = LogUnits.COUNT,
            series = {
                @GraphSeries(
                    color = "#826B9A",
                    source = ProfstatsRecord.class,
                    field = "classLoaders",
                    label = "ClassLoaders"),
                @GraphSeries(
                    color = "#FF7F00",
                    source = ProfstatsRecord.class,
                    field = "identifiedClassLoaders",
                    label = "Identified ClassLoaders"),
                @GraphSeries(
                    color = "#D9A09F",
                    source = ProfstatsRecord.class,
                    field = "autoIdentifiedClassLoaders",
                    label = "Auto-Identified ClassLoaders"),
                @GraphSeries(
                    color = "#00A000",
                    source = ProfstatsRecord.class,
                    field = "collidingClassLoaders",
                    label = "Colliding ClassLoaders"),
                @GraphSeries(
                    color = "#46A4B5",
                    source = ProfstatsRecord.class,
                    field = "unresolvedClassLoaders",
                    label = "Unresolved ClassLoaders"),
                @GraphSeries(
                    color = "#0ABCC8",
                    source = ProfstatsRecord.class,
                    field = "generatedClassLoaders",
                    label = "Generated ClassLoaders")
            }
        ),
        @GraphDescription(
            title = "Classes",
            units = LogUnits.COUNT,
            series = {
                @GraphSeries(
                    color = "#826B9A",
                    source = ProfstatsRecord.class,
                    field = "classes",
                    label = "Classes"),
                @GraphSeries(
                    color = "#FF7F00",
                    source = ProfstatsRecord.class,
                    field = "linkedClasses",
                    label = "Linked Classes"),
                @GraphSeries(
                    color = "#D9A09F",
                    source = ProfstatsRecord.class,
                    field = "initializedClasses",
                    label = "Initialized Classes"),
                @GraphSeries(
                    color = "#00A000",
                    source = ProfstatsRecord.class,
                    field = "collidingClasses",
                    label = "Colliding Classes"),
                @GraphSeries(
                    color = "#46A4B5",
                    source = ProfstatsRecord.class,
                    field = "unresolvedClasses",
                    label = "Unresolved Classes"),
                @GraphSeries(
                    color = "#0ABCC8",
                    source = ProfstatsRecord.class,
                    field = "generatedClasses",
                    label = "Generated Classes"),
                @GraphSeries(
                    color = "#28DC8E",
                    source = ProfstatsRecord.class,
                    field = "matchedClassLoads",
                    label = "Matched Class Loads"),
                @GraphSeries(
                    color = "#AC4B5C",
                    source = ProfstatsRecord.class,
                    field = "unmatchedClassLoads",
                    label = "Unmatched Class Loads"),
                @GraphSeries(
                    color = "#DF833E",
                    source = ProfstatsRecord.class,
                    field = "collidingClassLoads",
                    label = "Colliding Class Loads"),
                @GraphSeries(
                    color = "#808080",
                    source = ProfstatsRecord.class,
                    field = "fullyDevelopedHierarchies",
                    label = "Fully Developed Hierarchies"),
                @GraphSeries(
                    color = "#3774A6",
                    source = ProfstatsRecord.class,
                    field = "overDevelopedHierarchies",
                    label = "Over-Developed Hierarchies")
            }
        ),
        @GraphDescription(
            title = "Speculative Class Loads",
            units = LogUnits.COUNT,
            series = {
                @GraphSeries(
                    color = "#826B9A",
                    source = ProfstatsRecord.class,
                    field = "speculativeClassLoads",
                    label = "Speculative Class Loads"),
                @GraphSeries(
                    color = "#FF7F00",
                    source = ProfstatsRecord.class,
                    field = "failedSpeculativeClassLoads",
                    label = "Failed Speculative Class Loads"),
                @GraphSeries(
                    color = "#D9A09F",
                    source = ProfstatsRecord.class,
                    field = "speculativeClassLinks",
                    label = "Speculative Class Links"),
                @GraphSeries(
                    color = "#00A000",
                    source = ProfstatsRecord.class,
                    field = "failedSpeculativeClassLinks",
                    label = "Failed Speculative Class Links"),
                @GraphSeries(
                    color = "#46A4B5",
                    source = ProfstatsRecord.class,
                    field = "speculativeForceInits",
                    label = "Speculative Force Inits"),
                @GraphSeries(
                    color = "#0ABCC8",
                    source = ProfstatsRecord.class,
                    field = "speculativeClassInitializations",
                    label = "Speculative Class Inits"),
                @GraphSeries(
                    color = "#28DC8E",
                    source = ProfstatsRecord.class,
                    field = "failedSpeculativeClassInitializations",
                    label = "Failed Speculative Class Inits")
            }
        ),
        @GraphDescription(
            title = "Methods",
            units = LogUnits.METHODS,
            series = {
                @GraphSeries(
                    color = "#AC4B5C",
                    source = ProfstatsRecord.class,
                    field = "methods",
                    label = "Methods"),
                @GraphSeries(
                    color = "#DF833E",
                    source = ProfstatsRecord.class,
                    field = "profiledMethods",
                    label = "Profiled Methods"),
                @GraphSeries(
                    color = "#808080",
                    source = ProfstatsRecord.class,
                    field = "profileAppliedMethods",
                    label = "Profile Applied Methods"),
                @GraphSeries(
                    color = "#3774A6",
                    source = ProfstatsRecord.class,
                    field = "collidingMethods",
                    label = "Colliding Methods"),
                @GraphSeries(
                    color = "#9EB6D2",
                    source = ProfstatsRecord.class,
                    field = "nonuniqueHintedMethods",
                    label = "Non-unique Methods"),
                @GraphSeries(
                    color = "#48A7B9",
                    source = ProfstatsRecord.class,
                    field = "uniqueHintedMethods",
                    label = "Unique Methods"),
                @GraphSeries(
                    color = "#DCA7A6",
                    source = ProfstatsRecord.class,
                    field = "varyingUniquenessMethods",
                    label = "Varied Uniqueness Methods")
            }
        ),
        @GraphDescription(
            title = "Generated Classes",
            units = LogUnits.COUNT,
            series = {
                @GraphSeries(
                    color = "#826B9A",
                    source = ProfstatsRecord.class,
                    field = "genDynamicallyDefined",
                    label = "ClassLoader.defineClass"),
                @GraphSeries(
                    color = "#FF7F00",
                    source = ProfstatsRecord.class,
                    field = "genProxy",
                    label = "Proxy"),
                @GraphSeries(
                    color = "#D9A09F",
                    source = ProfstatsRecord.class,
                    field = "genUnsatisfiableReflector",
                    label = "Unsatisfiable Reflection"),
                @GraphSeries(
                    color = "#00A000",
                    source = ProfstatsRecord.class,
                    field = "genSatisfiableReflector",
                    label = "Satisfiable Reflection"),
                @GraphSeries(
                    color = "#46A4B5",
                    source = ProfstatsRecord.class,
                    field = "genUnsatisfiableLambda",
                    label = "Unsatisfiable Lambda"),
                @GraphSeries(
                    color = "#0ABCC8",
                    source = ProfstatsRecord.class,
                    field = "genAzulLambda",
                    label = "Satisfiable Lambda"),
                @GraphSeries(
                    color = "#28DC8E",
                    source = ProfstatsRecord.class,
                    field = "genLambdaForm",
                    label = "Lambda Form"),
                @GraphSeries(
                    color = "#AC4B5C",
                    source = ProfstatsRecord.class,
                    field = "genNashorn",
                    label = "Nashorn"),
                @GraphSeries(
                    color = "#808080",
                    source = ProfstatsRecord.class,
                    field = "genJython",
                    label = "Jython"),
                @GraphSeries(
                    color = "#3774A6",
                    source = ProfstatsRecord.class,
                    field = "genCGlibEnhanced",
                    label = "CGLib Enhanced"),
                @GraphSeries(
                    color = "#9EB6D2",
                    source = ProfstatsRecord.class,
                    field = "genSpark",
                    label = "Spark"),
                @GraphSeries(
                    color = "#48A7B9",
                    source = ProfstatsRecord.class,
                    field = "genStreambaseCache",
                    label = "StreamBase Cache"),
                @GraphSeries(
                    color = "#DCA7A6",
                    source = ProfstatsRecord.class,
                    field = "genStreambaseRules",
                    label = "StreamBase Rules"),
                @GraphSeries(
                    color = "#FF00FF",
                    source = ProfstatsRecord.class,
                    field = "genStreambaseDefault",
                    label = "StreamBase Default"),
                @GraphSeries(
                    color = "#6B9A82",
                    source = ProfstatsRecord.class,
                    field = "genSourceless",
                    label = "No Source Provided"),
                @GraphSeries(
                    color = "#7FFF00",
                    source = ProfstatsRecord.class,
                    field = "genNonSource",
                    label = "Un-parsable source")
            }
        ),

        @GraphDescription(
            title = "Tier 1 Precompilations",
            units = LogUnits.METHODS,
            series = {
                @GraphSeries(
                    color = "#D20A3E",
                    source = PrecompstatsRecord.class,
                    field = "compiledMethods",
                    filter_field = "tier",
                    filter_value = "1",
                    label = "Compiled Methods"),
                @GraphSeries(
                    color = "#FF00FF",
                    source = PrecompstatsRecord.class,
                    field = "eligibleMethods",
                    filter_field = "tier",
                    filter_value = "1",
                    label = "Eligible Methods"),
                @GraphSeries(
                    color = "#6B9A82",
                    source = PrecompstatsRecord.class,
                    field = "precompileTarget",
                    filter_field = "tier",
                    filter_value = "1",
                    label = "Precompile Target")
            }
        ),
        @GraphDescription(
            title = "Tier 2 Precompilations",
            units = LogUnits.METHODS,
            series = {
                @GraphSeries(
                    color = "#D20A3E",
                    source = PrecompstatsRecord.class,
                    field = "compiledMethods",
                    filter_field = "tier",
                    filter_value = "2",
                    label = "Compiled Methods"),
                @GraphSeries(
                    color = "#FF00FF",
                    source = PrecompstatsRecord.class,
                    field = "eligibleMethods",
                    filter_field = "tier",
                    filter_value = "2",
                    label = "Eligible Methods"),
                @GraphSeries(
                    color = "#6B9A82",
                    source = PrecompstatsRecord.class,
                    field = "precompileTarget",
                    filter_field = "tier",
                    filter_value = "2",
                    label = "Precompile Target")
            }
        )

    }
)
public class ReadyNowGraphsDescription extends GraphsDefinitionProvider {

}
