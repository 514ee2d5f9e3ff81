/*
 * Reads a tick profile folder with gulpTickProfile and sends ProcessInfo and ProfileEntry items to
 * @Gulp.Process methods, which collect them as text in order; a second test takes the first entry
 * through select().
 */
package com.lanmeno.zing;

import com.lanmeno.gulp.GenericProcessor;
import com.lanmeno.gulp.Gulp;
import com.lanmeno.zing.zvrobot.tickprofile.ProcessInfo;
import com.lanmeno.zing.zvrobot.tickprofile.ProfileEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static com.lanmeno.zing.GulpZingConsoleTest.resource;
import static org.junit.Assert.assertEquals;

public class GulpZingTickProfileTest {
    @Test
    public void tickProfileFolderGivesProcessInfoAndEntries() {
        final List<String> items = new ArrayList<>();
        // The resource is a folder, not a single file.
        GulpZing.gulpTickProfile(resource("zvrobot")).process(new GenericProcessor() {
            @Gulp.Process
            public void process(ProcessInfo info) {
                items.add(info.user() + " " + info.host() + " " + info.pid() + " " + info.uptimeSecs());
            }

            @Gulp.Process
            public void process(ProfileEntry entry) {
                items.add(entry.ticks() + " " + entry.percentage() + " " + entry.codeRef().type() + " " + entry.codeRef().name());
            }
        });

        // The process info comes first, and the entries follow in falling tick order; each
        // percentage fits a total of 2000 ticks, for example 250 / 2000 = 12.5% and 60 / 2000 =
        // 3.0%.
        assertEquals(Arrays.asList(
                "alice build-01 4242 3723",
                "250 12.5 C2_NORMAL java.lang.String::hashCode",
                "60 3.0 STUB arraycopy",
                "40 2.0 INTERPRETER return_entry",
                "20 1.0 PC pc_0x7f001234",
                "10 0.5 STALE stale-1"), items);
    }

    @Test
    public void firstStopsAtTheFirstEntry() {
        // The first entry selected is the 250-tick one, the same entry that comes first in the
        // full pass.
        final ProfileEntry first = GulpZing.gulpTickProfile(resource("zvrobot")).select(ProfileEntry.class).first().get();
        assertEquals("250 java.lang.String::hashCode", first.ticks() + " " + first.codeRef().name());
    }
}
