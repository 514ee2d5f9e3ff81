/*
 * A single-file log model that reads from a transformed copy of the given file. The constructor
 * calls the subclass's modifyFile unless the path already ends in ".xlog". Size, name, stream and
 * path queries then all use that result instead of the original file.
 */
package com.lanmeno.log.parser.support;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

public abstract class SingleModifiableFileLogModel extends SingleFileLogModel {

    private final Path modifiedFile;
    /**
     * Instance initializers run right after the super constructor returns, so this is set before
     * the constructor calls modifyFileIfNeeded.
     */
    protected final String MODIFIED_FILE_SUFFIX = ".xlog";

    public SingleModifiableFileLogModel(String id, Path unmodifiedFile) {
        super(id, unmodifiedFile);

        // This calls modifyFile before the subclass's own constructor body runs, so any subclass
        // fields it reads still hold their default values.
        modifiedFile = modifyFileIfNeeded(unmodifiedFile);
    }

    /**
     * Returns the path to read from; the result is stored once and used by every override below.
     */
    protected abstract Path modifyFile(Path unmodifiedFile);

    private Path modifyFileIfNeeded(Path unmodifiedFile) {
        // Compares against the whole path string, so "app.xlog" is used as is while "app.log" is
        // modified.
        if (unmodifiedFile.toString().endsWith(MODIFIED_FILE_SUFFIX)) {
            return unmodifiedFile;
        } else { // Do the mod
            return modifyFile(unmodifiedFile);
        }
    }

    @Override
    protected long calculateLogSize() throws IOException {
        return Files.size(modifiedFile);
    }

    @Override
    protected String calculateLogName() {
        return modifiedFile.getFileName().toString();
    }

    @Override
    public InputStream newInputStream() throws IOException {
        return Files.newInputStream(modifiedFile);
    }

    @Override
    public List<Path> getPaths() {
        return Collections.singletonList(modifiedFile);
    }
}
