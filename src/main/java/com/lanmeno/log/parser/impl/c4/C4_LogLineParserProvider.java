package com.lanmeno.log.parser.impl.c4;

import com.lanmeno.log.parser.impl.c4.spi.C4_LogLineParser;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * This class provides acces to the loaded implementations of {@link C4_LogLineParser}.<br>
 * It provides a set of parsers for each prefix *found in loaded implementations of C4_LogLineParser*.<br>
 */
public final class C4_LogLineParserProvider {

    /**
     * Keyed by line prefix; static, so every parser instance shares it and init() clears it before
     * each fill. A prefix with no parser has no entry.
     */
    private static final Map<String, Set<C4_LogLineParser>> prefix_to_parser = new HashMap<>();


    static void init(Lookup lookup) {
        prefix_to_parser.clear();
        Collection<? extends C4_LogLineParser> parsers = Lookup.getDefault().lookupAll(C4_LogLineParser.class);
        C4_LogLineParserProvider.registerParsers(parsers, lookup);
    }

    /**
     * A parser that is already present under one of its prefixes counts as registered: its
     * remaining prefixes are skipped and init is not called again. So a parser handling several
     * prefixes is initialized once per fill.
     */
    public static void registerParsers(Collection<? extends C4_LogLineParser> parsers, Lookup lookup) {
        for (C4_LogLineParser parser : parsers) {
            boolean initialize = true;
            Collection<String> prefixes = parser.getPrefixes();
            for (String prefix : prefixes) {
                Set<C4_LogLineParser> set = prefix_to_parser.computeIfAbsent(prefix, p -> new HashSet<>());
                if(set.contains(parser)) {
                    initialize = false;
                    break;
                }
                set.add(parser);
            }
            if(initialize) parser.init(lookup);
        }
    }

    private C4_LogLineParserProvider() {
    }

    /**
     * Returns a set of parsers instances, capable of parsing the given line.<br>
     * The set is initialized by the {@link #init(org.openide.util.Lookup)} method, by iterating over
     * C4_LogLineParsers retrieved from Lookup.getDefault(). For each prefix found in
     * {@link C4_LogLineParser#getPrefixes()}, an entry in the map for given prefix will be created,
     * or the parser will be added as capable to parse this line if an entry for this prefix is already present.<br>
     * @param line The line to parse.
     * @return A set of {@link C4_LogLineParser} instances capable of parsing the given line.
     */
    public static Set<C4_LogLineParser> getParsers(C4_LogParser.DataLine line) {
        return getParsers(line.prefix);
    }

    /**
     * Returns null, not an empty set, for a prefix no parser declared; callers must check.
     */
    public static Set<C4_LogLineParser> getParsers(String prefix) {
        return prefix_to_parser.get(prefix);
    }
}
