/*
 * Pairs class ids with counts, built from two parallel lists that are zipped by index into
 * entries. Entries keep the input order and any duplicates, and are read back as a stream or
 * printed as a brace-delimited map.
 */
package com.lanmeno.jvm.codeprofile;

import com.lanmeno.jvm.klass.PersistentKlassId;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public final class KlassHistogram {

    private final List<Entry> entries;

    public KlassHistogram(final List<PersistentKlassId> klasses, final List<Integer> counts) {
        // Mismatched lengths are rejected before any entry is built; a null class id or null count
        // then fails with NullPointerException as its entry is made.
        if (klasses.size() != counts.size()) {
            throw new IllegalArgumentException("classes and counts lists must have equal length");
        }
        this.entries = new ArrayList<>(klasses.size());
        for (int i = 0; i < klasses.size(); i++) {
            entries.add(new Entry(klasses.get(i), counts.get(i)));
        }
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public Stream<Entry> entries() {
        return entries.stream();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder().append('{');

        boolean first = true;
        for (final Entry entry : entries) {
            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }
            sb
                .append(entry.klassId().toString())
                    .append('=')
                .append(entry.count())
            ;
        }

        return sb
                .append('}')
                .toString();
    }

    public static final class Entry {
        private final PersistentKlassId klassId;
        private final int count;

        private Entry(final PersistentKlassId klassId, final int count) {
            this.klassId = Objects.requireNonNull(klassId, "klassId");
            this.count = count;
        }

        public PersistentKlassId klassId() {
            return klassId;
        }

        public int count() {
            return count;
        }
    } // class Entry
}
