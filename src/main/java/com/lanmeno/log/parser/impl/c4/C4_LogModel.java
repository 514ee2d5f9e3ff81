/*
 * Presents a list of C4 GC log files as one log model named "C4". Name, size and input stream are
 * all worked out by C4_LogFilesSupport over the whole list, so several files are read as a single
 * log. The UID is not computed here: it stays null until setLogUID is called, which C4_LogParser
 * does in its teardown.
 */
package com.lanmeno.log.parser.impl.c4;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.parser.impl.c4.utils.C4_LogFilesSupport;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This class represents a concrete log model.
 */
public final class C4_LogModel extends LogModel {

    private final List<C4_LogFilesSupport.C4_GCLogFile> logFiles;

    private String logUID;

    C4_LogModel(List<C4_LogFilesSupport.C4_GCLogFile> logFiles) {
        super("C4");
        // The stored list is a read-only view of the one passed in, so getGCLogFiles callers
        // cannot change it, but later changes made through the caller's own list still show
        // through.
        this.logFiles = Collections.unmodifiableList(logFiles);
    }

    @Override
    protected String calculateLogName() {
        return C4_LogFilesSupport.getGCLogName(logFiles);
    }

    @Override
    protected long calculateLogSize() throws IOException {
        return C4_LogFilesSupport.getSize(logFiles);
    }

    @Override
    public InputStream newInputStream() throws IOException {
        return C4_LogFilesSupport.newInputStream(logFiles);
    }

    @Override
    public List<Path> getPaths() {
        return logFiles.stream()
                       .map(C4_LogFilesSupport.C4_GCLogFile::getPath)
                       .collect(Collectors.toList());
    }

    public List<C4_LogFilesSupport.C4_GCLogFile> getGCLogFiles() {
        return logFiles;
    }

    @Override
    public String getLogUID(){
        // Null until setLogUID has been called.
        return logUID;
    }

    public void setLogUID(String logUID) {
        this.logUID = logUID;
    }
}
