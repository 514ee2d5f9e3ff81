/*
 * Log view that feeds ProcessInfo and ProfileEntry events from tick profile files into the gulp
 * nexus, instead of parsing text lines. A files provider supplies the files, and run walks them in
 * the order the provider returns. Each file pushes its parsed records through a
 * TickProfileProcessor callback, which forwards them to the matching nexus emitter. Offspring
 * share the parent's provider, so every derived log reads the same files.
 */
package com.lanmeno.zing;

import com.lanmeno.gulp.foundations.GulpLogBase;
import com.lanmeno.gulp.nexus.Nexus;
import com.lanmeno.gulp.nexus.NexusEmitter;
import com.lanmeno.gulp.sources.PipelineConfiguration;
import com.lanmeno.zing.zvrobot.TickProfileFile;
import com.lanmeno.zing.zvrobot.ZVRobotDir;
import com.lanmeno.zing.zvrobot.tickprofile.ProcessInfo;
import com.lanmeno.zing.zvrobot.tickprofile.ProfileEntry;
import com.lanmeno.zing.zvrobot.tickprofile.TickProfileProcessor;

import java.util.Arrays;
import java.util.List;

public final class ZingTickLog extends GulpLogBase<ZingTickLog> {
    /**
     * Shared by reference with every offspring, so all of them list their files through the same
     * provider.
     */
    private final TickProfileFilesProvider filesProvider;

    public ZingTickLog(ZVRobotDir zvRobotDir) {
        // The directory is listed only when files() is called from run, not when the log is built.
        this(() -> zvRobotDir.listTickProfiles());
    }

    private ZingTickLog(TickProfileFilesProvider filesProvider) {
        this.filesProvider = filesProvider;
    }

    /**
     * Pipeline changes go through this constructor: the config is new, but the file source is the
     * parent's.
     */
    private ZingTickLog(ZingTickLog parent, PipelineConfiguration pipelineConfig) {
        super(pipelineConfig);
        this.filesProvider = parent.filesProvider;
    }

    /**
     * The two event types this log emits natively; these are the ones run fires.
     */
    @Override
    protected final List<Class<?>> coreTypes() {
        return Arrays.asList(
                ProcessInfo.class,
                ProfileEntry.class
        );
    }

    /**
     * Both emitters are fetched once before the loop and reused by every file's callback, so
     * records from all files arrive on the same two emitters.
     */
    @Override
    protected final void run(Nexus nexus) throws Exception {
        final NexusEmitter<ProcessInfo> processEmitter = nexus.getEmitter(ProcessInfo.class);
        final NexusEmitter<ProfileEntry> entryEmitter = nexus.getEmitter(ProfileEntry.class);

        for (TickProfileFile tickFile : filesProvider.files()) {
            // The anonymous processor closes over the final emitters; it emits each record as it
            // is parsed and holds no state between calls.
            tickFile.process(new TickProfileProcessor() {
                @Override public void onProcessInfo(ProcessInfo processInfo) {
                    processEmitter.fire(processInfo);
                }
                @Override public void onEntry(ProfileEntry entry) {
                    entryEmitter.fire(entry);
                }
            });
        }
    }

    @Override
    protected ZingTickLog createOffspring(PipelineConfiguration pipelineConfig) {
        return new ZingTickLog(this, pipelineConfig);
    }

    /**
     * Indirection that lets the public constructor plug in a directory listing, while the
     * offspring constructor just reuses the parent's provider.
     */
    public interface TickProfileFilesProvider {
        Iterable<TickProfileFile> files();
    }
}
