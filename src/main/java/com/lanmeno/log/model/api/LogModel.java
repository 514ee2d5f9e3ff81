/*
 * Base class for a log source: subclasses supply the input stream, paths, name and size, and this
 * class caches the name and size. It also holds the records map, the time adjustment and a link
 * back to the LogFile, which that file's constructor sets. lookup delegates to the linked file and
 * returns null until the link exists.
 */
package com.lanmeno.log.model.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;

public abstract class LogModel {



    private final LogRecordsMap recordsMap = new LogRecordsMap();
    private final String modelId;

    private String name;

    private long size;

    private long timeAdjustmentNano;

    private LogFile logFile;
    private long logFileDigest;

    protected LogModel(String modelId) {
        this.modelId = modelId;
    }

    public String getModelID() {
        return modelId;
    }


    public long getTimeAdjustmentNano() {
        return timeAdjustmentNano;
    }
    public void setTimeAdjustmentNano(long timeAdjustmentNano) {
        this.timeAdjustmentNano = timeAdjustmentNano;
    }
    public LogRecordsMap getRecordsMap() {
        return recordsMap;
    }

    public abstract InputStream newInputStream() throws IOException;

    public abstract List<Path> getPaths();

    public final String getLogName() {
        // The name is computed on first call; a null result from calculateLogName is recomputed on
        // every call.
        if (name == null) {
            name = calculateLogName();
        }
        return name;
    }

    public final long getLogSize() throws IOException {
        // Zero marks the size as not yet computed, so an empty log is measured again on each call.
        if (size == 0) {
            size = calculateLogSize();
        }
        return size;
    }

    public String getLogUID() {
        // Before setLogFile runs, the digest is 0 and this returns "0".
        return Long.toHexString(logFileDigest);
    }

    protected abstract String calculateLogName();

    protected abstract long calculateLogSize() throws IOException;

    void setLogFile(LogFile logFile, long logFileDigest) {
        this.logFile = logFile;
        this.logFileDigest = logFileDigest;
    }

    public <T> T lookup(Class<T> klass) {
        return logFile == null ? null : logFile.lookup(klass);
    }

}
