/*
 * Holds a fixed list of log files, sorted by the model ID of each file's LogModel and then by log
 * name. Every file's lookup must therefore hold a LogModel. lookupAll gathers instances of a type
 * from every file into one HashSet, so equal instances appear once and no order is kept.
 */
package com.lanmeno.log.model.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LogFilesModel {

    private final List<LogFile> logFiles = new ArrayList<>();

    public LogFilesModel(List<LogFile> logFiles) {
        this.logFiles.addAll(logFiles);
        // The list is copied first, so sorting it leaves the caller's list unchanged.
        this.logFiles.sort(LogFilesModel::compare);
    }

    public static int compare(LogFile f1, LogFile f2){
        final LogModel m1 = f1.lookup(LogModel.class);
        final LogModel m2 = f2.lookup(LogModel.class);
        return Comparator.comparing(LogModel::getModelID)
                .thenComparing(LogModel::getLogName)
                .compare(m1, m2);
    }
    public List<LogFile> getLogFiles() {
        return Collections.unmodifiableList(logFiles);
    }


    public <T> Collection<T> lookupAll(Class<T> klass){
        final Set<T> result = new HashSet<>();
        for (LogFile openFile : logFiles) {
            result.addAll(openFile.getLookup().lookupAll(klass));
        }
        return result;
    }

}
