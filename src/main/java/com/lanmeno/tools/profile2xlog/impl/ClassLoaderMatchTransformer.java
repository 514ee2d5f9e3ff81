/*
 * Writes one CLASSLOADER_MATCH line per loader-match event, joining the event with the loader
 * record and the class record of that loader's own class. A loader missing from the map drops the
 * event with a message on standard error; a missing class record does not.
 */
package com.lanmeno.tools.profile2xlog.impl;

import com.lanmeno.jvm.klass.KlassBuilder;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.klassloader.KlassLoader;
import com.lanmeno.jvm.klassloader.KlassLoaderId;
import com.lanmeno.zing.profilelog.ProfiledClassLoaderMatch;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class ClassLoaderMatchTransformer {
    private static final String TAG = "CLASSLOADER_MATCH";

    private final LogWriter writer;
    private final Map<KlassLoaderId, ? extends KlassLoader> loaderById;
    private final Map<PersistentKlassId, KlassBuilder> klassById;

    public ClassLoaderMatchTransformer(LogWriter writer,
                                       Map<KlassLoaderId, ? extends KlassLoader> loaderById,
                                       Map<PersistentKlassId, KlassBuilder> klassById) {
        this.writer = writer;
        this.loaderById = Objects.requireNonNull(loaderById, "loaderById");
        this.klassById = Objects.requireNonNull(klassById, "klassById");
        // The header is written once here, so these eight names must stay in the same order as the
        // values passed to writeLine in process.
        writer.writeHeader(TAG, "loaderId", "oldLoaderId", "loaderType", "classId", "className", "tags", "matchType", "numMatches");
    }

    public void process(ProfiledClassLoaderMatch match) {
        KlassLoader klassLoader = loaderById.get(match.classLoaderId);
        if (klassLoader == null) {
            System.err.println("NO CLASSLOADER RECORD FOR " + match.classLoaderId + " in " + getClass().getSimpleName());
        } else {
            // If the loader's class has no record, a placeholder builder with id 0 stands in and
            // the line is still written.
            KlassBuilder klass = klassById.getOrDefault(klassLoader.loaderKlassId(), new KlassBuilder(PersistentKlassId.of(0)));
            // Tags are joined with commas inside braces: tags a and b give {a,b}, and no tags give
            // {}.
            String tags = klassLoader.tags().collect(Collectors.joining(",", "{", "}"));
            writer.writeLine(match.epochTime, TAG, klassLoader.id(), match.oldClassLoaderId, klassLoader.type(), klass.id(), klass.getName(), tags, match.matchType, match.numMatches);
        }
    }
}
