/*
 * Shared base for class-event transformers: the constructor writes one header under the given tag,
 * and emitValues turns a class id into one line under that tag, resolving the class and its
 * defining loader from the two maps. Subclasses pass their extra column names to the constructor
 * and the matching extra values, in the same order, to emitValues.
 */
package com.lanmeno.tools.profile2xlog.impl;

import com.lanmeno.jvm.klass.KlassBuilder;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.klassloader.KlassLoader;
import com.lanmeno.jvm.klassloader.KlassLoaderId;
import com.lanmeno.jvm.time.EpochTime;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class ClassTransformer {
    private final String tag;
    private final LogWriter writer;
    private final Map<PersistentKlassId, KlassBuilder> klassById;
    private final Map<KlassLoaderId, ? extends KlassLoader> loaderById;

    /**
     * Leading columns common to every line; their order matches the first four values built in
     * emitValues.
     */
    private static final String[] fields = new String[] { "loaderId", "loaderType", "classId", "className"};

    public ClassTransformer(LogWriter writer,
                            String tag,
                            Map<PersistentKlassId, KlassBuilder> klassById,
                            Map<KlassLoaderId, ? extends KlassLoader> loaderById,
                            String... extraFields) {
        this.tag = Objects.requireNonNull(tag, "tag");
        this.writer = Objects.requireNonNull(writer, "writer");
        this.klassById = Objects.requireNonNull(klassById, "klassById");
        this.loaderById = Objects.requireNonNull(loaderById, "loaderById");

        // Extra names are appended after the common four, so extraFields {"size"} gives loaderId,
        // loaderType, classId, className, size.
        String[] allFields = Stream.of(fields, extraFields).flatMap(Stream::of).toArray(String[]::new);

        writer.writeHeader(tag, allFields);
    }

    protected final void emitValues(EpochTime time, PersistentKlassId klassId, Object... extraValues) {
        KlassBuilder klass = klassById.get(klassId);

        // A missing class means no line at all, only a message on standard error.
        if (klass == null) {
            System.err.println("NO CLASS RECORD FOR " + klassId + " in " + getClass().getSimpleName());
            return;
        }

        KlassLoaderId definingLoaderId = klass.getDefiningLoaderId();
        // A missing loader record still lets the line out, with N/A as the loader type.
        String loaderType = "N/A";
        KlassLoader loader = loaderById.get(definingLoaderId);
        if (loader == null) {
            System.err.println("NO CLASSLOADER RECORD FOR " + definingLoaderId + " in " + getClass().getSimpleName());
        } else {
            loaderType = loader.type().toString();
        }

        Object[] values = new Object[] { definingLoaderId, loaderType, klass.id(), klass.getName() };
        Object[] allValues = Stream.of(values, extraValues).flatMap(Stream::of).toArray(Object[]::new);
        writer.writeLine(time, tag, allValues);
    }
}
