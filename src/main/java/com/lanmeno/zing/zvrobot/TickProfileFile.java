/*
 * Pairs one tick-profile XML file with its sequence number so a set of files can be ordered and
 * streamed. process opens the file and runs it through a fresh SAX parser, whose handler reports
 * to the given processor. Each call re-reads the file.
 */
package com.lanmeno.zing.zvrobot;

import com.lanmeno.xml.sax.Sax;
import com.lanmeno.zing.zvrobot.tickprofile.TickProfileProcessor;
import com.lanmeno.zing.zvrobot.tickprofile.internals.TickProfileSaxHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@SuppressWarnings({"javadoc", "WeakerAccess"})
public class TickProfileFile implements Comparable<TickProfileFile> {
    private final File file;
    private final int seqNum;

    // Package-private; instances come from ZVRobotDir.listTickProfiles.
    TickProfileFile(File file, int seqNum) {
        this.file = file;
        this.seqNum = seqNum;
    }

    public final String name() {
        return file.getName(); // short name
    }

    public final int sequenceNumber() {
        return seqNum;
    }

    public void process(TickProfileProcessor processor) {
        SAXParser parser = Sax.createDefaultParser();
        try (FileInputStream in = new FileInputStream(file)) {
            parser.parse(
                    new InputSource(in),
                    new TickProfileSaxHandler(processor)
            );
        } catch (IOException | SAXException e) {
            // Read and XML errors both surface unchecked, naming the file and keeping the cause.
            throw new IllegalStateException("Problem parsing " + file, e);
        }
    }

    @Override
    public final int compareTo(TickProfileFile that) {
        // Orders solely by sequence number, so the directory listing sorts into ascending sequence
        // order.
        return Integer.compare(this.seqNum, that.seqNum);
    }
}
