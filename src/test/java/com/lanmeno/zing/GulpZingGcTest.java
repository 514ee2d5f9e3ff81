/*
 * Reads the GC log with gulpGc and collects, in order, the EpochTime and VmTime of each line
 * through the @Gulp.Process methods of a GenericProcessor.
 */
package com.lanmeno.zing;

import com.lanmeno.gulp.GenericProcessor;
import com.lanmeno.gulp.Gulp;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.jvm.time.VmTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static com.lanmeno.zing.GulpZingConsoleTest.resource;
import static org.junit.Assert.assertEquals;

public class GulpZingGcTest {
    @Test
    public void gcLogGivesEachLinesVmTimeAndEpochTime() {
        final List<String> times = new ArrayList<>();
        // GenericProcessor sends each item to the @Gulp.Process method whose parameter type
        // matches it, so both time kinds end up in one list in the order they arrive.
        GulpZing.gulpGc(resource("gc.log")).process(new GenericProcessor() {
            @Gulp.Process
            public void process(EpochTime time) {
                times.add(time.toString());
            }

            @Gulp.Process
            public void process(VmTime time) {
                times.add(time.toString());
            }
        });

        // Each line yields its epoch time and then its VM time; both advance by the same 155 ms,
        // from 05.678 to 05.833 and from 12.345 to 12.500.
        assertEquals(Arrays.asList(
                "2016-01-02T03:04:05.678+0000", "12.345",
                "2016-01-02T03:04:05.833+0000", "12.500"), times);
    }
}
