package com.lanmeno.log.gui.model;

import com.lanmeno.log.gui.model.support.AbstractModel;
import com.lanmeno.log.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This static model object holds most recent opened files.
 * <p>
 * It is persisted through the {@linkplain PersistentModel} interface.
 */
public final class RecentOpenFilesModel extends AbstractModel implements PersistentModel {

    private static final RecentOpenFilesModel model = new RecentOpenFilesModel();

    private final List<String> files = new ArrayList<>();

    private RecentOpenFilesModel() {
    }

    public static RecentOpenFilesModel getModel() {
        return model;
    }

    public synchronized List<String> getFiles() {
        return Collections.unmodifiableList(files);
    }

    /**
     * Adds file absolute path to list of most recent opened files.
     *
     * @param path absolute path of file opened
     */
    public synchronized void addFile(String path) {
        // Removing first keeps each path once and moves a reopened file to the front. With 15
        // entries, adding a new one makes 16, and index 15, the oldest, is dropped.
        files.remove(path);
        files.add(0, path);
        if (files.size() > 15) {
            files.remove(15);
        }
        fireChange();
    }

    /**
     * Removes file path from list of most recent open files.
     *
     * @param path file path
     */
    public synchronized void removeFile(String path) {
        files.remove(path);
        fireChange();
    }

    public void setFiles(List<String> list) {
        files.clear();
        // Empty strings are skipped and the given order is kept.
        list.stream().filter(CommonUtils.not(String::isEmpty)).forEachOrdered(files::add);
        fireChange();
    }

    @Override
    public String getPersistentID() {
        return "RecentFiles";
    }

    @Override
    public String toExternalString() {
        // This must use the same separator that initFromExternalString splits on. Empty pieces
        // between adjacent separators are dropped on reload.
        return String.join(File.pathSeparator, getFiles());
    }

    @Override
    public void initFromExternalString(String str) {
        files.clear();
        // Null means nothing was stored. The list is left empty, but listeners are still notified.
        if (str != null) {
            Arrays.stream(str.split(File.pathSeparator))
                    .filter(CommonUtils.not(String::isEmpty))
                    .forEach(files::add);
        }
        fireChange();
    }
}
