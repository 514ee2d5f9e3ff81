/*
 * Holds the factory that recognises metrics CSV files and creates their parser; the private
 * constructor keeps the outer class from being instantiated.
 */
package com.lanmeno.log.parser.impl.metrics;

import com.lanmeno.log.parser.spi.ParserFactory;
import com.lanmeno.log.parser.spi.UserInteractionHandler;
import com.lanmeno.log.parser.support.SingleFileLogModel;

import java.nio.file.Path;
import java.util.List;

public final class Metrics_ParserFactories {

    private Metrics_ParserFactories() {
    }

    public static final class Metrics_ParserFactory extends ParserFactory<Metrics_Parser> {

        public Metrics_ParserFactory() {
            // Given no patterns, because isApplicable is overridden below.
            super(Confidence.HIGH);
        }

        /**
         * A CSV file whose first line that is not a comment is a header with a timestamp column
         * first, e.g. "timestamp,CPU Usage (%)".
         */
        @Override
        protected boolean isApplicable(List<String> head) {
            // Trims lines, skips blank and '#' lines, lower-cases the first column and drops all
            // but letters, digits, '_' and parentheses. So "Time (Date)" becomes "time(date)" and
            // matches. With no such line, the result is false.
            return head.stream().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).findFirst()
                    .map(l -> l.contains(",") && l.split(",")[0].toLowerCase().replaceAll("[^(A-Za-z0-9_)]", "").matches("timestamp.*|time\\(date\\)|time"))
                    .orElse(false);
        }

        @Override
        public Metrics_Parser createParser(Path path, UserInteractionHandler ui) {
            // The model is named "Metrics" and covers this one file.
            return new Metrics_Parser(new SingleFileLogModel("Metrics", path));
        }
    }
}
