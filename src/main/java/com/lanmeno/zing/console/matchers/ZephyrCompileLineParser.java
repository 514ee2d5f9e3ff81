/*
 * Tokenizes one compile log line held as a char array, using a single cursor that the read, expect
 * and match methods advance. Two modes decide where a token ends. Preamble mode makes '.' end a
 * token; matchesEventType turns it on and readMethod turns it off. Meta mode makes ')' and ';' end
 * a token; readMetaInfoStart turns it on, and expectMetaInfoEnd or consumeMetaInfo turn it off.
 * Header reads are rejected by checkMeta inside meta mode, and meta reads are rejected outside it.
 * Lookahead methods save and restore the cursor and both modes in one shared mark slot.
 */
package com.lanmeno.zing.console.matchers;

import com.lanmeno.gulp.text.Line;

public class ZephyrCompileLineParser {
    /**
     * Parses a decimal int with an optional sign; non-digits or values outside the int range throw
     * NumberFormatException.
     */
    static public int parseInt(String str) {
        return Integer.parseInt(str,10);
    }
    /**
     * Strips a required unit suffix before parsing, so "56ms" with suffix "ms" yields 56; an empty
     * suffix strips nothing.
     */
    static public int parseInt(String str, String suffix) {
        if (!str.endsWith(suffix)) {
            throw new IllegalArgumentException("missing or improper unit suffix: "  + str);
        }
        str = str.substring(0,str.length() - suffix.length());
        return parseInt(str);
    }
    /**
     * Only a lowercase "0x" prefix is accepted. "0x1f" yields 31, but the rest is parsed as a
     * signed int, so "0xffffffff" throws NumberFormatException.
     */
    static public int parseHexInt(String str) {
        //0x
        if (!str.startsWith("0x")) {
            throw new IllegalArgumentException("missing hex prefix: '"  + str + "'");
        }
        str = str.substring(2);
        return Integer.parseInt(str,16);
    }
    static public long parseLong(String str) {
        return Long.parseLong(str,10);
    }
    static public long parseLong(String str, String suffix) {
        if (!str.endsWith(suffix)) {
            throw new IllegalArgumentException("missing or improper unit suffix: "  + str);
        }
        str = str.substring(0,str.length() - suffix.length());
        return parseLong(str);
    }
    /**
     * Same prefix rule as parseHexInt, with the signed long range, so values up to
     * 0x7fffffffffffffff parse.
     */
    static public long parseHexLong(String str) {
        //0x
        if (!str.startsWith("0x")) {
            throw new IllegalArgumentException("missing hex prefix: '"  + str + "'");
        }
        str = str.substring(2);
        return Long.parseLong(str,16);
    }


    /**
     * Characters of the line; pos indexes the next unread one and equals chars.length once
     * everything is consumed.
     */
    private final char[] chars;
    private int pos = 0;

    private static final char META_START_CHAR = '(';
    private static final char META_END_CHAR = ')';
    private static final char PREAMBLE_END_CHAR = '.';
    private static final char PAIR_END_CHAR = ';';

    public ZephyrCompileLineParser(Line line) {
        chars = line.toCharArray();
    }

    /**
     * Read by isTokenTerminator to decide which extra characters end a token.
     */
    private boolean inPreamble;
    private boolean inMeta;

    /**
     * Rewinds to the start and turns both modes off; the saved mark is left as it is.
     */
    public void reset() {
        pos = 0;
        inPreamble = false;
        inMeta = false;
    }

    /**
     * Searches the whole line, ignoring the cursor position.
     */
    public boolean contains(String subs) {
        return String.valueOf(chars).contains(subs);
    }

    /**
     * One save slot for the cursor and both modes; -1 means no mark is held. It does not nest, so
     * a lookahead must reset or clear it before calling another method that takes a mark.
     */
    private int internalMark = -1;
    private boolean internalPreamble;
    private boolean internalMeta;

    private void internalMark() {
        internalMark = pos;
        internalPreamble = inPreamble;
        internalMeta = inMeta;
    }

    private void internalClearMark() {
        internalMark = -1;
    }

    /**
     * Restores the cursor and both modes from the mark, then drops the mark.
     */
    private void internalReset() {
        pos = internalMark;
        inPreamble = internalPreamble;
        inMeta = internalMeta;
        internalMark = -1;
    }

    /***************************************************************
     ************ tokenizing / consuming support
     **************************************************************/
    private boolean isWhitespace(char ch) {
        if (Character.isWhitespace(ch)) {
            return true;
        }
        return false;
    }

    /**
     * Whitespace always ends a token; ')' and ';' end one only in meta mode, and '.' only in
     * preamble mode. In meta mode "56)" reads as "56", while outside it the same text reads as
     * "56)".
     */
    private boolean isTokenTerminator(char ch) {
        if (Character.isWhitespace(ch)) {
            return true;
        }
        if (ch == META_END_CHAR && inMeta) {
            return true;
        }
        if (ch == PREAMBLE_END_CHAR && inPreamble) {
            return true;
        }
        if (ch == PAIR_END_CHAR && inMeta) {
            return true;
        }
        return false;
    }
    /**
     * Skips whitespace and stops quietly at the end of the array.
     */
    private void chomp() {
        while (pos < chars.length) {
            if (!isWhitespace(chars[pos])) {
                return;
            }
            pos++;
        }
    }

    /**
     * Does not skip whitespace, so the expected char must sit exactly at the cursor; at end of
     * line the array access throws ArrayIndexOutOfBoundsException.
     */
    private void consume(char expectedCh) {
        char actualCh = chars[pos];
        if (actualCh != expectedCh) {
            throw new IllegalArgumentException("unexpected char: '" + actualCh + "' @ pos: " + pos + " expected: '" + expectedCh + "'");
        }
        pos++;
    }

    /**
     * Returns 0 when only whitespace remains. Whitespace is skipped just for the look; the
     * cursor and modes are restored.
     */
    public char peekChar() {
        // Checked before marking, so an exhausted cursor returns 0 without touching the mark slot.
        if (pos >= chars.length) {
            return 0;
        }
        // The mark is taken before chomping so the whitespace skip is undone afterwards.
        internalMark();
        chomp();
        char ch = pos < chars.length ? chars[pos] : 0;
        internalReset();
        return ch;
    }

    public char readChar() {
        // Unlike peekChar, there is no end check, so reading past the end throws
        // ArrayIndexOutOfBoundsException.
        chomp();
        return chars[pos++];
    }

    private void checkMeta(boolean expectedMeta) {
        if (inMeta != expectedMeta) {
            throw new IllegalStateException("Misuse of parsing API!");
        }
    }

    /**
     * Skips leading whitespace, then takes characters up to the first terminator for the current
     * modes, or up to the end of line. The terminator itself is left unconsumed. If the cursor
     * already sits on a terminator, the result is an empty string.
     */
    public final String readStringToken() {
        chomp();
        int startPos = pos;
        while (pos < chars.length) {
            if (!isTokenTerminator(chars[pos])) {
                pos++;
                if (pos == chars.length) {
                    break;
                }
                continue;
            }
            break;
        }
        return new String(chars, startPos, pos - startPos);
    }

    private String[] readTokenPair() {
        String pair = readStringToken();
        // Splits at the first '/' only, so "12/34" yields {"12","34"} and "a/b/c" yields
        // {"a","b/c"}; in meta mode the token has already stopped at ';'.
        int slashPos = pair.indexOf('/');
        if (slashPos == -1) {
            throw new IllegalStateException("expected pair: " + pair);
        }
        return new String[] { pair.substring(0, slashPos) , pair.substring(slashPos + 1) };
    }

    private int readIntToken() {
        String str = readStringToken();
        return parseInt(str);
    }

    private int readHexIntToken() {
        String str = readStringToken();
        return parseHexInt(str);
    }

    private long readHexLongToken() {
        String str = readStringToken();
        return parseHexLong(str);
    }

    private int readIntToken(String suffix) {
        String str = readStringToken();
        return parseInt(str,suffix);
    }

    private long readLongToken() {
        String str = readStringToken();
        return parseLong(str);
    }

    public boolean isEol() {
        internalMark();
        chomp();
        boolean isEol = pos >= chars.length;
        internalReset();
        return isEol;
    }

    /***************************************************************
     ************ 1st level header support
     **************************************************************/
    public int readCompileId() {
        checkMeta(false);
        String str = readStringToken();
        int compileId = parseInt(str);
        // The id token stops at whitespace, and exactly one space must follow it. The cursor then
        // rests on the fixed-width flag column, which readFlag reads without skipping whitespace.
        consume(' ');
        return compileId;
    }

    public char readFlag() {
        checkMeta(false);
        // Takes the raw char at the cursor, space included, because a blank column is meaningful.
        char flagCh = chars[pos];
        pos++;
        return flagCh;
    }

    public boolean readFlag(char flagChar) {
        checkMeta(false);
        char readFlag = readFlag();
        // A space means the flag is not set; any char other than a space or flagChar is rejected.
        if (readFlag == ' ') {
            return false;
        }
        if (readFlag == flagChar) {
            return true;
        }
        throw new IllegalArgumentException("unexpected flag char: " + readFlag + " - expected: " + flagChar);
    }

    public int readZingCompilerId() {
        checkMeta(false);
        return readIntToken();
    }

    public boolean matchesEventType(String eventType) {
        checkMeta(false);
        internalMark();
        // Preamble mode goes on before matching and stays on after a match until readMethod turns
        // it off, so tokens read in between stop at '.'. matchesImpl is called instead of matches,
        // because matches would overwrite the mark taken just above.
        inPreamble = true;
        boolean matches = matchesImpl(eventType);

        if (matches) {
            internalClearMark();
        } else {
            internalReset();
        }
        return matches;
    }

    public String readMethod() {
        checkMeta(false);
        chomp();
        // Preamble mode ends here so that a name such as java/util/Scanner$3.<clinit> reads as one
        // token.
        inPreamble = false;
        return readStringToken();
    }

    public String readSignature() {
        checkMeta(false);
        return readStringToken();
    }
    public Long readAddress() {
        checkMeta(false);
        String tokenStr = readStringToken();
        // The literal token "(nil)" means no address and yields null; any other token must be
        // 0x-prefixed hex.
        if (tokenStr.equals("(nil)")) {
            return null;
        } else {
            return ZephyrCompileLineParser.parseHexLong(tokenStr);
        }
    }

    public int readCodeSize() {
        checkMeta(false);
        // Code size is written in hex with a 0x prefix.
        return readHexIntToken();
    }

    /***************************************************************
     ************ 1st level body support
     **************************************************************/

    public int readBci() {
        checkMeta(false);
        return readIntToken();
    }

    public ZephyrCompileLineParser expect(char expectedCh) {
        // Unlike consume, skips whitespace first.
        chomp();
        consume(expectedCh);
        return this;
    }

    public ZephyrCompileLineParser expect(String expectedStr) {
        if (!matches(expectedStr)) {
            // After a failed match the cursor is back where it started. Up to expectedStr.length()
            // chars are then read from there, clamped to what remains, only to show them in the
            // message. Leading whitespace is not skipped for this.
            throw new IllegalArgumentException(String.format("unexpected content: '%s' - expected: '%s'", readString(Math.min(expectedStr.length(), chars.length - pos)), expectedStr));
        }
        return this;
    }

    private String readString(int length) {
        String result = new String(chars, pos, length);
        pos += length;
        return result;
    }

    public boolean matches(String desiredStr) {
        internalMark();
        boolean matches = matchesImpl(desiredStr);

        if (matches) {
            internalClearMark();
        } else {
            internalReset();
        }
        return matches;
    }

    private boolean matchesImpl(String desiredStr) {
        chomp();
        int desiredLength = desiredStr.length();
        // The length check keeps the String constructor inside the array. On a match the cursor
        // moves past the text; otherwise it stays after the skipped whitespace and the callers
        // restore it.
        boolean matches = desiredLength <= chars.length - pos &&
                        new String(chars, pos, desiredLength).equals(desiredStr);

        if (matches) {
            pos += desiredLength;
        }
        return matches;
    }

    /***************************************************************
     ************ meta info support
     **************************************************************/
    public boolean isMetaInfoStart() {
        // This whitespace skip is kept, unlike the one inside peekChar, so the cursor ends on the
        // next non-blank char.
        chomp();
        return peekChar() == META_START_CHAR;
    }

    public String readMetaInfoStart() {
        expect(META_START_CHAR);
        // Meta mode begins once '(' is consumed, so the first token stops at ')' or ';'. For "(56
        // bytes)" this returns "56"; a following readMetaStringValue returns "bytes", and
        // expectMetaInfoEnd consumes the ')'.
        inMeta = true;
        return readStringToken();
    }

    public int readMetaIntValue() {
        checkMeta(true);
        return readIntToken();
    }

    public int readMetaIntValue(String suffix) {
        checkMeta(true);
        return readIntToken(suffix);
    }

    public long readMetaLongValue() {
        checkMeta(true);
        return readLongToken();
    }

    public String readMetaStringValue() {
        checkMeta(true);
        return readStringToken();
    }

    public String readMetaField() {
        checkMeta(true);
        return readStringToken();
    }

    public void expectMetaField(String field) {
        checkMeta(true);
        String metaField = readMetaField();
        if (!(metaField.equals(field))) {
            throw new IllegalArgumentException("unexpected 1st field: " + metaField);
        }
    }

    public void consumeMetaInfo() {
        checkMeta(true);
        // Skips to the first ')' and leaves the cursor on it without consuming it, then leaves
        // meta mode; if no ')' remains on the line, it throws.
        while (pos < chars.length && chars[pos] != META_END_CHAR) {
            pos++;
        }
        if (pos >= chars.length) {
            throw new IllegalArgumentException("missing meta end char: '" + META_END_CHAR + "'");
        }
        inMeta = false;
    }
    public String[] readMetaFieldPair() {
        checkMeta(true);
        return readTokenPair();
    }
    public void expectMetaFieldPair(String firstKey, String secondKey) {
        checkMeta(true);
        String[] metaFields = readMetaFieldPair();

        if (!metaFields[0].equals(firstKey)) {
            throw new IllegalArgumentException("unexpected 1st field: " + metaFields[0]);
        }
        if (!metaFields[1].equals(secondKey)) {
            throw new IllegalArgumentException("unexpected 2nd field" + metaFields[1]);
        }
    }

    public String[] readMetaValuePair() {
        checkMeta(true);
        return readTokenPair();
    }

    public boolean isMetaInfoEnd() {
        return peekChar() == META_END_CHAR;
    }

    public void expectMetaInfoEnd() {
        expect(META_END_CHAR);
        // Meta mode ends only after ')' is consumed, so a mismatch leaves the mode on.
        inMeta = false;
    }

    /***************************************************************
     ************ preamble support
     **************************************************************/
    public String readStringPhrase() {// phrase ends at the first '.'
        chomp();
        StringBuilder sb = new StringBuilder();

        // Collects every char, spaces included, up to the first '.', which is consumed but not
        // returned. With no '.' ahead, the indexing runs past the end and throws
        // ArrayIndexOutOfBoundsException.
        while (chars[pos] != PREAMBLE_END_CHAR) {
            sb.append(chars[pos]);
            pos++;
        }
        pos++; //consume '.'
        return sb.toString();
    }

    public void consumePreamble() {
        // Same scan as readStringPhrase, but with no whitespace skip and nothing kept.
        while (chars[pos] != PREAMBLE_END_CHAR) {
            pos++;
        }
        pos++;
    }
}
