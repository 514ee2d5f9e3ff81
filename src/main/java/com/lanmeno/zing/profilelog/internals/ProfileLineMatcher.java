/*
 * Turns one text line of a profile log into typed values that a subclass builds a record from. The
 * public process keeps only lines whose first token is this matcher's record id. It wraps such a
 * line in an InputBuffer, consumes that token and passes the buffer with the captured header to
 * the abstract process. InputBuffer is a cursor over the line with one character of pushback. Each
 * read consumes one whitespace-delimited token or one brace-delimited list, so subclasses must
 * read fields in exactly the order they appear on the line.
 */
package com.lanmeno.zing.profilelog.internals;

import com.lanmeno.gulp.Emitter;
import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.Line;
import com.lanmeno.gulp.text.LineMatcher;
import com.lanmeno.jvm.klass.KlassKind;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.klassloader.KlassLoaderType;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.zing.profilelog.ProfileHeader;
import com.lanmeno.zing.profilelog.ProfileRecord;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @param <T> produced data type
 *
 */
public abstract class ProfileLineMatcher<T> implements LineMatcher<T> {
    @Gulp.Capture
    public ProfileHeader version;
    /**
     * Record id a line must start with: id "InterpCounters" matches "InterpCounters 1 2 3 4" and a
     * bare "InterpCounters", but not "InterpCountersX 1".
     */
    private final String prefix;

    ProfileLineMatcher(Class<?> dataClass) {
        this(getRecordId(dataClass));
    }

    ProfileLineMatcher(String recordId) {
        this.prefix = recordId;
    }

    static String getRecordId(final Class<?> dataClass) {
        return dataClass.getAnnotation(ProfileRecord.class).value();
    }

    @Override
    public void process(final Line line,
                        final Emitter<T> emitter) throws Exception {
        // Checking prefix plus a space, not just the prefix, keeps an id from matching a longer id
        // that begins with it; the equals branch accepts a record with no fields.
        if (line.startsWith(prefix + " ") ||
            line.contents.equals(prefix)) {
            // A fresh buffer per line means no read position or pushed-back character carries over
            // between lines.
            final InputBuffer buffer = new InputBuffer(line);
            // Consumes the record id and the single whitespace after it, leaving the buffer at the
            // first field.
            buffer.readIdentifier();
            process(version, buffer, emitter);
        }
    }

    /**
     * Called only for matching lines, with the buffer already past the record id; any exception
     * thrown here propagates out of process(Line, Emitter).
     */
    protected abstract void process(final ProfileHeader version,
                                    final InputBuffer buffer,
                                    final Emitter<T> emitter) throws Exception;

    /**
     * Single-use reader over one line's contents; the pushback of one character is what isEol,
     * peek and chomp rely on to look ahead without consuming.
     */
    public static final class InputBuffer {
        private final Line line;
        private final PushbackReader reader;

        InputBuffer(final Line line) {
            this.line = line;
            this.reader = new PushbackReader(new StringReader(line.contents), 1);
        }

        /**
         * Consumes any run of whitespace, then returns true at end of line; otherwise it pushes
         * the first non-whitespace character back and returns false, so a following readIdentifier
         * starts exactly at a token.
         */
        public final boolean isEol() {
            int ch = 0;
            for (ch = read(); ch != -1 && Character.isWhitespace(ch); ch = read());
            if (ch == -1) {
                return true;
            }

            try {
                reader.unread(ch);
                return false;
            } catch (final IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Reads up to the next whitespace or end of line and also consumes that one whitespace
         * character. Leading whitespace is not skipped, so two spaces in a row yield an empty
         * token, and reading past the end yields "". For "12 34" it returns "12", then "34", then
         * "".
         */
        public final String readIdentifier() {
            int ch;
            final StringBuilder builder = new StringBuilder(80);
            while ((ch = read()) != -1) {
                if (Character.isWhitespace(ch)) {
                    break;
                }
                builder.append((char) ch);
            }
            return builder.toString();
        }

        public final KlassLoaderType readClassLoaderType() {
            return KlassLoaderType.fromProfileLog(readIdentifier());
        }
        
        public final KlassKind readClassKind() {
            return KlassKind.fromProfileLog(readIdentifier());
        }

        public final int readCount() {
            return readInt();
        }

        /**
         * Base-10 parse of the next token; an empty token, a non-digit or a value outside int
         * range throws NumberFormatException.
         */
        public final int readInt() {
            return Integer.parseInt(readIdentifier(), 10);
        }

        /**
         * Too large for an int, the exact text "4294967294" makes parseInt fail and is mapped to
         * -1; any other unparsable token rethrows the original exception.
         */
        public final int readBci() {
            final String str = readIdentifier();
            try {
                return Integer.parseInt(str, 10);
            } catch(NumberFormatException e) {
                switch(str) {
                    case "4294967294":
                        return -1;
                    default:
                        throw e;
                }
            }
        }

        /**
         * Returns null once only whitespace remains, so an optional value can only be the last
         * field on the line.
         */
        public final Integer readOptionalInteger() {
            if (isEol()) {
                return null;
            } else {
                return readInt();
            }
        }

        public final boolean readBoolean() {
            // Only the token "1" is true; "0", "true" and an empty token all give false.
            return readIdentifier().equals("1");
        }

        public final long readLong() {
            return Long.parseLong(readIdentifier(), 10);
        }

        public final Long readOptionalLong() {
            if (isEol()) {
                return null;
            } else {
                return readLong();
            }
        }

        /**
         * Expects "{ 1 2 3 }"; because readInt stops only at whitespace, the last element needs
         * whitespace before the closing brace, or "3}" fails to parse. An empty "{}" works, since
         * isListEnd sees '}' at once.
         */
        public final List<Integer> readIntList() {
            final List<Integer> ints = new ArrayList<Integer>();
            readListStart();
            while (! isListEnd()) {
                ints.add(readInt());
            }
            readListEnd();
            return Collections.unmodifiableList(ints);
        }

        public final List<Long> readLongList() {
            final List<Long> longs = new ArrayList<Long>();
            readListStart();
            while (! isListEnd()) {
                longs.add(readLong());
            }
            readListEnd();
            return Collections.unmodifiableList(longs);
        }

        /**
         * Returns the ArrayList itself rather than an unmodifiable view as the int and long list
         * readers do.
         */
        public List<PersistentKlassId> readPersistentKlassIdList() {
            final List<PersistentKlassId> ids = new ArrayList<PersistentKlassId>();
            readListStart();
            while (! isListEnd()) {
                ids.add(PersistentKlassId.of(readInt()));
            }
            readListEnd();
            return ids;
        }

        public List<PersistentMethodId> readPersistentMethodIdList() {
            final List<PersistentMethodId> ids = new ArrayList<PersistentMethodId>();
            readListStart();
            while (! isListEnd()) {
                ids.add(PersistentMethodId.of(readLong()));
            }
            readListEnd();
            return ids;
        }

        /**
         * The chomps on both sides let braces sit amid any amount of whitespace; a character other
         * than '{' throws IllegalStateException wrapping an IOException that names the line
         * number.
         */
        public void readListStart() {
            chomp();
            assertChar('{');
            chomp();
        }

        /**
         * Only looks at the next non-whitespace character; the '}' stays for readListEnd to
         * consume.
         */
        public boolean isListEnd() {
            chomp();
            return peek() == '}';
        }

        public void readListEnd() {
            chomp();
            assertChar('}');
            chomp();
        }

        private int read() {
            try {
                return reader.read();
            } catch (final IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Reads one character and pushes it straight back, using the buffer's single pushback
         * slot.
         */
        private int peek() {
            try {
                final int ch = reader.read();
                reader.unread(ch);
                return ch;
            } catch (final IOException e) {
                throw new IllegalStateException();
            }
        }

        /**
         * End of input becomes '\0' so assertChar reports a mismatch instead of casting -1 to a
         * char.
         */
        private char readChar() {
            final int ch = read();
            return ch == -1 ? '\0' : (char) ch;
        }

        private char peekChar() {
            final int ch = peek();
            return ch == -1 ? '\0' : (char) ch;
        }

        private void assertChar(final char ch) {
            try {
                assertCharImpl(ch);
            } catch (final IOException exc) {
                throw new IllegalStateException(exc);
            }
        }

        private void assertCharImpl(final char ch) throws IOException {
            if (readChar() != ch) {
                throw new IOException("Unhandled line " + line.num + ": Expected char: " + ch);

            }
        }

        /**
         * Skips whitespace and pushes back the first other character; at end of line nothing is
         * pushed back, so later reads return -1.
         */
        private void chomp() {
            try {
                for (int cur = reader.read(); cur != -1; cur = reader.read()) {
                    final char curCh = (char) cur;
                    if (!Character.isWhitespace(curCh)) {
                        reader.unread(curCh);
                        return;
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public final String toString() {
            return line.toString();
        }
    }
}
