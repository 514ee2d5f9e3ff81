/*
 * Finds the tick-profile files in a report directory whose names are
 * TICKS_PROFILE_DEFAULTVIEW.<n>.xml with an integer n. It returns them as TickProfileFile objects
 * sorted by n.
 */
package com.lanmeno.zing.zvrobot;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Putative report directory, e.g. "zvrobot-gen/TICKS/Xalan-10"
 */
@SuppressWarnings({"unused", "WeakerAccess", "javadoc"})
public final class ZVRobotDir {
    private static final String TICK_PROFILE_PREFIX = "TICKS_PROFILE_DEFAULTVIEW.";
    private static final String XML_EXTENSION = ".xml";

    private final File dir;


    public ZVRobotDir(String fileName) {
        this(new File(fileName));
    }

    public ZVRobotDir(File dir) {
        this.dir = dir;
    }


    // The result is read-only and is empty when the directory can't be listed.
    public final List<TickProfileFile> listTickProfiles() {
        // TICKS_PROFILE_DEFAULTVIEW.1.0.xml, TICKS_PROFILE_DEFAULTVIEW.1.1.xml, ...
        File[] overselectFiles = dir.listFiles(
                (dir, name) -> name.startsWith(TICK_PROFILE_PREFIX) && name.endsWith(XML_EXTENSION));
        // File.listFiles returns null when the path isn't a directory or the listing fails.
        if (overselectFiles == null) {
            return Collections.emptyList();
        }

        // The capacity is only a sizing hint; the list grows as needed.
        List<TickProfileFile> filtered = new ArrayList<>(overselectFiles.length / 4);
        for (File file : overselectFiles) {
            // Filename within dir, e.g. "TICKS_PROFILE_DEFAULTVIEW.1.0.xml", NOT "Xalan-10/TICKS_PROFILE_DEFAULTVIEW.1.0.xml"
            String fileName = file.getName();
            // Cuts the prefix and the ".xml" extension, so "TICKS_PROFILE_DEFAULTVIEW.4.xml"
            // leaves "4".
            String middle = fileName.substring(TICK_PROFILE_PREFIX.length(), fileName.length() - XML_EXTENSION.length());
            // seq / variance, e.g: "4" or "5_0"
            if (middle.contains("_")) {
                // Variant files such as "5_0" are skipped entirely.
                continue;
            } else {
                int seqNum;
                try {
                    // A middle like "1.0" fails to parse and that file is skipped.
                    seqNum = Integer.parseInt(middle);
                } catch (NumberFormatException e) {
                    // ignore -- we can only process file names using <seq>
                    continue;
                }

                filtered.add(new TickProfileFile(file, seqNum));
            }
        }
        // Sorts by TickProfileFile.compareTo, which is ascending sequence number.
        Collections.sort(filtered);

        return Collections.unmodifiableList(filtered);
    }
}
