package com.lanmeno.log.parser.spi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.openide.util.Lookup;

/**
 * Creates the parser for one kind of log. Factories are registered as services and picked by the
 * text patterns they look for in the head of the file.
 */
public abstract class ParserFactory<T extends LogParserImpl<?>> {

    /**
     * The number of leading lines searched for the patterns.
     */
    private static final int LINES_TO_SCAN = 10000;

    public enum Confidence {
        LOW, HIGH
    }

    private final Confidence confidence;
    private final String[][] patterns;

    /**
     * A file matches when every group has at least one of its strings somewhere in the scanned
     * lines: AND over the groups, OR inside a group.
     */
    protected ParserFactory(Confidence confidence, String[]... patterns) {
        this.confidence = confidence;
        this.patterns = patterns;
    }

    public abstract T createParser(Path path, UserInteractionHandler ui);

    public Confidence getConfidence() {
        return confidence;
    }

    protected boolean isApplicable(List<String> head) {
        return Arrays.stream(patterns).allMatch(group -> Arrays.stream(group).anyMatch(p -> head.stream().anyMatch(l -> l.contains(p))));
    }

    /**
     * Every registered factory that matches the file.
     */
    @SuppressWarnings("unchecked")
    public static List<? extends ParserFactory<?>> getParserFactoriesFor(Path path) throws IOException {
        List<String> head = new ArrayList<>();
        // ISO-8859-1 maps every byte, so a file in any encoding can be scanned.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(path), StandardCharsets.ISO_8859_1))) {
            String line;
            while (head.size() < LINES_TO_SCAN && (line = reader.readLine()) != null) {
                head.add(line);
            }
        }
        return Lookup.getDefault().lookupAll(ParserFactory.class).stream()
                .map(f -> (ParserFactory<?>) f)
                .filter(f -> f.isApplicable(head))
                .collect(Collectors.toList());
    }
}
