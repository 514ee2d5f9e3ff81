/*
 * Presents one file on disk as a log model. Size, name, stream and path list all come from that
 * single path and are queried from the file system on each call.
 */
package com.lanmeno.log.parser.support;

import com.lanmeno.log.model.api.LogModel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

public class SingleFileLogModel extends LogModel {
    
    private final Path file;
    
    public SingleFileLogModel(String id, Path file) {
        super(id);
        this.file = file;
    }

    @Override
    protected long calculateLogSize() throws IOException {
        // Size in bytes from the file system; throws IOException if the file cannot be read.
        return Files.size(file);
    }

    @Override
    protected String calculateLogName() {
        return file.getFileName().toString();
    }

    @Override
    public InputStream newInputStream() throws IOException {
        // Opens a new stream on every call, and the caller must close it.
        return Files.newInputStream(file);
    }

    @Override
    public List<Path> getPaths() {
        return Collections.singletonList(file);
    }
}
