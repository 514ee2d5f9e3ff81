/*
 * Maps 1-based line numbers to positions in one of several files. Each position is packed into a
 * long and stored in arrays of 4096 entries, which are added as lines are pushed, so the map grows
 * without copying. The low 8 bits hold the file index and the higher bits the offset, and
 * FileOffset unpacks them. unmodifiable returns a view that delegates reads and throws on push.
 */
package com.lanmeno.log.gui.model;

import java.util.ArrayList;
import java.util.List;

public class LogLineOffsetMap {

    private static final int LOG = 12;
    private static final int BUCKET_SIZE = 1 << LOG;
    private static final int IDX_MASK  = BUCKET_SIZE - 1;

    private final List<long[]> list = new ArrayList<>();
    private long[] bucket = null;
    /**
     * Starting at BUCKET_SIZE makes the first push allocate a bucket.
     */
    private int bucket_idx = BUCKET_SIZE;
    private int total_size = 0;

    public static LogLineOffsetMap unmodifiable(LogLineOffsetMap fromMap) {
        return new LogLineOffsetMap() {
            @Override
            public void push(int fileIndex, long offsetInFile) {
                throw new IllegalAccessError();
            }

            @Override
            public FileOffset getFileOffset(int lineNumber) {
                return fromMap.getFileOffset(lineNumber);
            }

            @Override
            public boolean isEmpty() {
                return fromMap.isEmpty();
            }

            @Override
            public int size() {
                return fromMap.size();
            }
        };
    }

    public static final class FileOffset {
        public final long encodedOffset;

        public FileOffset(long encodedOffset) {
            this.encodedOffset = encodedOffset;
        }

        public int getFileIndex() {
            return (int) (encodedOffset & 0xFF);
        }

        public long getOffsetInFile() {
            // The arithmetic shift restores offsets below 2^55.
            return encodedOffset >> 8;
        }
    }

    public void push(int fileIndex, long offsetInFile) {
        if (bucket_idx == BUCKET_SIZE) {
            bucket = new long[BUCKET_SIZE];
            list.add(bucket);
            bucket_idx = 0;
        }
        // fileIndex must lie in 0..255 since it is ORed into the low byte. File 3 at offset 1000
        // encodes as 1000 * 256 + 3 = 256003.
        bucket[bucket_idx++] = (offsetInFile << 8) | fileIndex;
        ++total_size;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public FileOffset getFileOffset(int lineNumber) {
        final int lineIndex = lineNumber - 1;
        long[] b = list.get(lineIndex >> LOG);
        return new FileOffset(b[lineIndex & IDX_MASK]);
    }

    public int size() {
        return total_size;
    }
}
