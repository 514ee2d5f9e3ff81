/*
 * Splits a character sequence into tokens separated by runs of any separator character, returning
 * subsequences instead of copies. init resets the position and skips leading separators. Each
 * nextToken returns text up to the next separator, then skips the separators that follow, so
 * hasMoreTokens is false once only separators remain. remainder returns the unread tail.
 */
package com.lanmeno.log.parser.utils;

public final class CharSequenceTokenizer {

    private final byte[] sep_cache = new byte[256];
    private final String separators;
    private CharSequence line;
    private int pos;
    private int length;

    public CharSequenceTokenizer(String separators) {
        this.separators = separators;
        for (int i = 0; i < separators.length(); i++) {
            sep_cache[((int) separators.charAt(i)) % 256] = 1;
        }
    }
    
    public void init(CharSequence line) {
        this.line = line;
        this.pos = 0;
        this.length = line.length();
        skipSeparators();
    }

    private void skipSeparators() {
        while (pos < length) {
            char c = line.charAt(pos);
            if (sep_cache[((int) c) % 256] == 1 && separators.indexOf(c) >= 0) {
                pos++;
            } else {
                break;
            }
        }
    }

    public boolean hasMoreTokens() {
        return pos < length;
    }

    public int getPosition() {
        return pos;
    }
    
    public CharSequence nextToken() {
        // Call only while hasMoreTokens is true: pos then sits on a non-separator, so the token
        // has at least one character. With separators " ," and "a, b", the first call returns "a"
        // and leaves pos on 'b'. At the end of the line, pos + 1 exceeds length and subSequence
        // throws.
        int i = pos + 1;
        while (i < length) {
            char c = line.charAt(i);
            if (sep_cache[((int) c) % 256] == 1 && separators.indexOf(c) >= 0) {
                break;
            }
            i++;
        }
        CharSequence res = line.subSequence(pos, i);
        pos = i;
        skipSeparators();
        return res;
    }
    
    public CharSequence remainder() {
        return line.subSequence(pos, length);
    }

}
