package com.lanmeno.log.gui.support;

import com.lanmeno.log.gui.model.api.LogLocation;
import com.lanmeno.log.gui.model.spi.LogContentProvider;
import com.lanmeno.log.model.api.LogFile;
import com.lanmeno.log.parser.spi.Destroyable;
import com.lanmeno.log.parser.spi.UserInteractionHandler;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The raw lines of an opened log, as the log view reads them.
 */
public class LogFilesSupportTest {

    /**
     * A C4 log rotated into two files is read as one: its line numbers run on over the second
     * file, and each maps back to its own file and line there.
     */
    @Test
    public void linesOfRotatedLogMapToTheirFiles() throws Exception {
        List<LogFile> logFiles = LogFilesSupport.open(
                Collections.singletonList(Paths.get("src/test/resources/gui/rotated/gc.log.1")),
                (title, message) -> UserInteractionHandler.Response.YES, null);
        try {
            LogContentProvider content = logFiles.get(0).lookup(LogContentProvider.class);
            assertEquals(12, content.getLinesCount());
            assertEquals("2.000: [VMAC 65530 10 20 30 60 2.000]", content.getLine(6).toString());
            assertEquals("3.000: [VMAC 65530 11 21 31 63 3.000]", content.getLine(11).toString());
            LogLocation location = content.getLogLocation(11);
            assertEquals("gc.log.2.current", location.getFilePath().getFileName().toString());
            assertEquals(5, location.getLineInFile());
        } finally {
            logFiles.get(0).getLookup().lookupAll(Destroyable.class).forEach(Destroyable::destroy);
        }
    }
}
