/*
 * Writes, compiles and loads Java source for a record class matching a metrics CSV header. The
 * class has one annotated public field per data column and a nested Parser class. Column names
 * become field and LogLineField names; the field type is DurationInSec for a "ResponseTime" column
 * and double otherwise, and units come from a parenthesised suffix such as "(%)".
 * generateMetricsRecordClass builds the source and instantiateGeneratedParser loads the result,
 * and null is returned when there is no compiler or loading fails. DurationInSec and its setter
 * read durations as seconds.
 */
package com.lanmeno.log.parser.impl.metrics;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.LogLineParser;
import com.lanmeno.log.parser.impl.spi.annotations.GCLogLineData;
import com.lanmeno.log.parser.impl.support.CustomParsersCompiler;
import com.lanmeno.log.parser.spi.annotations.LogLineField;
import com.lanmeno.log.parser.support.FieldSetterSupport;
import com.lanmeno.log.parser.utils.TextUtils;
import com.lanmeno.log.parser.utils.spi.FieldSetterImplementation;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public final class Metrics_ParserSupport {

    /**
     * Generated classes live in an "impl" sub-package of the metrics package.
     */
    private static final String PACKAGE = Metrics_Parser.class.getPackage().getName() + ".impl";
    /**
     * Shared by every call, and checked for null before each use.
     */
    private static final CustomParsersCompiler compiler = CustomParsersCompiler.create();

    private Metrics_ParserSupport() {
    }


    static <R extends Metrics_Parser.Metrics_Record> LogLineParser<R, Metrics_ParserState> generateMetricsRecordClass(final String[] columns) {
        if (compiler == null) {
            return null;
        }
        // Each header generates a class under the same name, Metrics_RecordImpl, so the compiler
        // is reset first.
        compiler.reset();

        final String recordClassName;

        final StringBuilder sb = new StringBuilder();
        sb.append("package ").append(PACKAGE).append(";");
        // The imports let the generated source use simple names.
        Stream.of(GCLogLineData.class,
                LogLineField.class,
                LogUnits.class,
                Metrics_Parser.Metrics_LogLineParser.class,
                Metrics_Parser.Metrics_Record.class
        ).forEach(c -> sb.append("import ").append(c.getCanonicalName()).append(";"));

        recordClassName = "Metrics_RecordImpl";
        // Links the record class to Metrics_LogLineParser as its parser class.
        sb.append("@").append(GCLogLineData.class.getSimpleName())
                .append("(parserClass = ").append(Metrics_Parser.Metrics_LogLineParser.class.getSimpleName()).append(".class)");
        sb.append("public final class ").append(recordClassName).append(" extends ").append(Metrics_Parser.Metrics_Record.class.getSimpleName()).append(" {");
        // Starts at 1 because column 0 is the timestamp, which Metrics_Parser reads itself.
        for (int i = 1; i < columns.length; i++) {
            // Every character that is not a letter or digit is removed, so "CPU Usage (%)" gives
            // the name "CPUUsage". guessUnits still receives the raw column and sees "(%)".
            final String column = columns[i].replaceAll("[^A-Za-z0-9]", "");
            final Class<?> type = guessType(column);
            sb.append("@").append(LogLineField.class.getSimpleName());
            sb.append("(");
            sb.append   ("name = \"").append(column).append("\"");
            if (DurationInSec.class.equals(type)) {
                sb.append(", defaultUnits = LogUnits.SECONDS");
            } else {
                sb.append(", defaultUnits = ").append("LogUnits.").append(guessUnits(columns[i]).name());
            }
            sb.append(") ");
            sb.append("public ").append(type.getCanonicalName()).append(" ").append(TextUtils.toValidJavaIdentifier("m_", column)).append(";");
        }
        // The nested Parser's no-argument constructor passes the record class to
        // Metrics_LogLineParser, and "}}" closes both classes.
        sb.append("public static final class Parser extends ").append(Metrics_Parser.Metrics_LogLineParser.class.getSimpleName()).append("<").append(recordClassName).append("> { ")
                .append("public Parser() { super(").append(recordClassName).append(".class); }")
                .append("}}");
        final String fullName = PACKAGE + "." + recordClassName;
        compiler.compile(fullName, sb.toString());
        return instantiateGeneratedParser(fullName);
    }

    /**
     * Matched after stripping, so a column named "Response Time" also becomes DurationInSec.
     */
    private static Class<?> guessType(String column) {
        switch (column) {
            case "ResponseTime":
                return DurationInSec.class;
            default:
                return double.class;
        }
    }

    private static LogUnits guessUnits(String column) {
        // Text after the ')', such as trailing spaces, gives UNSPECIFIED.
        if (column.endsWith(")")) {
            final int idx = column.lastIndexOf('(');
            // idx > 0 requires some name before '('; a column that is only "(%)" stays
            // UNSPECIFIED.
            if (idx > 0) {
                // The unit text is upper-cased first, so "count" and "Count" both map to COUNT.
                switch (column.substring(idx + 1, column.length() - 1).toUpperCase()) {
                    case "%":
                        return LogUnits.PERCENT;
                    case "COUNT":
                        return LogUnits.COUNT;
                    case "CORES":
                        return LogUnits.CORES;
                }
            }
        }
        return LogUnits.UNSPECIFIED;
    }

    private static <R extends Metrics_Parser.Metrics_Record> LogLineParser<R, Metrics_ParserState> instantiateGeneratedParser(final String fullName) {
        try {
            compiler.loadClass(fullName);
            // The nested class is loaded by its binary name, using '$'.
            final Class<?> parserClass = compiler.loadClass(fullName + "$Parser");
            final Constructor<?> constructor = parserClass.getDeclaredConstructor();
            return (LogLineParser<R, Metrics_ParserState>) constructor.newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException ex) {
            // Failures are logged, and the method falls through to return null.
            Logger.getLogger(Metrics_ParserSupport.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * getDoubleValue ignores the requested units and always answers in seconds.
     */
    public static final class DurationInSec extends LogFieldTypes.Duration {
        public DurationInSec(long nanoseconds) {
            super(nanoseconds);
        }

        @Override
        public Double getDoubleValue(LogUnits targetUnits) {
            return super.getDoubleValue(LogUnits.SECONDS);
        }
    }

    public static final class DurationInSecSetter implements FieldSetterImplementation {

        /**
         * defaultUnits is ignored, and a bare number is read as seconds.
         */
        public static DurationInSec fromString(String info, LogUnits defaultUnits) throws ParserException {
            return new DurationInSec(TextUtils.parseDuration(info, LogUnits.SECONDS).getNanos());
        }

        @Override
        public Class<?> getType() {
            return DurationInSec.class;
        }

        @Override
        public FieldSetterSupport.FieldSetter getSetter() {
            return (inst, field, value, defaultUnits) -> {
                try {
                    final LogFieldTypes.Duration d = TextUtils.parseDuration(value.toString(), LogUnits.SECONDS);
                    // If no duration is parsed, the field is left unchanged and false is returned;
                    // parse and access errors are logged and also give false.
                    if (d == null) return false;
                    field.set(inst, new DurationInSec(d.getNanos()));
                    return true;
                } catch (ParserException | IllegalAccessException ex) {
                    Logger.getLogger(DurationInSecSetter.class.getName()).log(Level.SEVERE, null, ex);
                }
                return false;
            };
        }
    }
}
