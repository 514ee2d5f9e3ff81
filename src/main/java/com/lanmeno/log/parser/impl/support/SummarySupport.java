/*
 * Feeds lines to a set of one-shot extractors until each has fired once or a stop condition holds;
 * after that, further lines are ignored.
 */
package com.lanmeno.log.parser.impl.support;

import com.lanmeno.log.parser.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public final class SummarySupport {
    private final List<Function<CharSequence, Boolean>> extractors = new ArrayList<>();
    private Consumer<CharSequence> factsExtractor;
    private int current = 0;
 
    public SummarySupport(Predicate<CharSequence> stopCondition) {
        // Replaces itself with a no-op once all extractors have fired or the stop condition
        // matches. The matching line is still offered to the extractors first. If no extractors
        // were added, the first line disables it.
        factsExtractor = l -> {
            if (!apply(l) || stopCondition.test(l)) {
                factsExtractor = line -> {};
            }
        };
    }

    /**
     * Searches case-insensitively anywhere in the line and passes the trimmed text after the
     * prefix to the consumer; the extractor always counts as fired. E.g. prefix "heap:" on "
     * Heap: 512M" passes "512M".
     */
    public SummarySupport addPrefixedExtractorC(CharSequence prefix, Consumer<String> consumer) {
        final String str = prefix.toString();
        final int len = str.length();
        addExtractor(l-> {
            int idx = TextUtils.indexOfIgnoreCase(l, str, 0);
            if (idx>=0) {
                consumer.accept(l.toString().substring(idx+len).trim());
                return true;
            } else return false;
        });
        return this;
    }
    /**
     * Case-sensitive variant in which the function's result decides whether the extractor counts
     * as fired.
     */
    public SummarySupport addPrefixedExtractorF(CharSequence prefix, Function<String, Boolean> consumer) {
        final String str = prefix.toString();
        final int len = str.length();
        addExtractor(l-> {
            int idx = TextUtils.indexOf(l, str, 0);
            if (idx>=0) {
                return consumer.apply(l.toString().substring(idx+len).trim());
            } else return false;
        });
        return this;
    }
    public SummarySupport addExtractor(Function<CharSequence, Boolean> extractor) {
        extractors.add(extractor);
        return this;
    }
    public void process(CharSequence line) {
        factsExtractor.accept(line);
    }
    
    /**
     * At most one extractor fires per line. The search starts at current and wraps around; after
     * the fired one is removed, current points at its successor. E.g. with [A,B,C], if B fires,
     * [A,C] remains and the next line tries C first.
     */
    private boolean apply(CharSequence line) {
        final int size = extractors.size();
        for (int i = 0; i<size;i++) {
            int idx = (current + i) % size;
            if(extractors.get(idx).apply(line)) {
                extractors.remove(idx);
                current = idx;
                break;
            }
        }
        return !extractors.isEmpty();
    }
}
