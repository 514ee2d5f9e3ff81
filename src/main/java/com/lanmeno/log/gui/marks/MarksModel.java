/*
 * Keeps all marks of the open logs in several indexes that must stay in step: a newest-first set
 * of all marks, per-category sets ordered by line, a line-to-mark map and the category visibility
 * model. create fills them from the logs' mark records and from saved files. addMark and
 * removeMark change the indexes, fire a change and post an undoable edit whose undo and redo reuse
 * the silent helpers. Each change schedules a save one second later on one shared thread, and a
 * newer change cancels a save still waiting, so edits less than a second apart are written once.
 * The save rewrites one file per log that has user marks and deletes the files of the other known
 * logs.
 */
package com.lanmeno.log.gui.marks;

import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.UIElement;
import com.lanmeno.log.gui.model.support.AbstractModel;
import com.lanmeno.log.gui.ui.Markline;
import com.lanmeno.log.model.api.LogFile;
import com.lanmeno.log.model.api.LogMarkRecord;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEditSupport;

/**
 * Model of all log marks.
 * <p>
 * User-created marks are saved into a per-log file shortly after every change.
 */
public final class MarksModel extends AbstractModel {

    /**
     * Returned for a category that has no marks, and by MarksSelectionController when no model is
     * in Context; it is unmodifiable, so sharing one instance is harmless.
     */
    static final SortedSet<Mark> EMPTY = Collections.unmodifiableSortedSet(new TreeSet<>());
    /**
     * Static, so every model's save tasks run one after another on the same single thread.
     */
    private final static ScheduledExecutorService exec = Executors.newScheduledThreadPool(1);
    private final MarksCategoryModel categoriesModel = new MarksCategoryModel();
    /**
     * Category to marks ordered by line number. Because these sets compare by line only, a
     * category keeps one mark per line, and adding a second mark at that line leaves the set
     * unchanged. An entry exists only while its set is non-empty.
     */
    private final Map<String, SortedSet<Mark>> marks = new HashMap<>();
    /**
     * All marks are ordered by timestamp, newest first, then by line; saved files list marks in
     * this order.
     */
    private final SortedSet<Mark> allMarks = new TreeSet<>(((Comparator<Mark>) (m1, m2) -> m2.getTimestamp().compareTo(m1.getTimestamp())).thenComparing(Comparator.naturalOrder()));
    /**
     * One mark per line across all categories, where the mark added last wins.
     */
    private final HashMap<Integer, Mark> lineToMarkMap = new HashMap<>();
    private final UndoableEditSupport undoableEditSupport = new UndoableEditSupport();
    /**
     * UID of every log that has had a mark added; it is never cleared, which lets the save step
     * find logs whose user marks are all gone.
     */
    private final Set<String> storeIds = new HashSet<>();
    /**
     * The pending save, replaced on each change so that it can be cancelled.
     */
    private ScheduledFuture<?> task;

    /**
     * Instances are made only through create.
     */
    private MarksModel() {}

    /**
     * Create marks model from the mark records and saved user marks of the given log files.
     *
     * @param logFiles log files to collect marks from
     * @return fully populated marks model
     */
    public static MarksModel create(Collection<LogFile> logFiles) {
        // Runs before any saved mark is parsed, because parsing stores a preferred color for each
        // category it reads.
        Markline.AttributesProvider.reset();
        MarksModel model = new MarksModel();
        for (LogFile logFile : logFiles) {
            LogModel logModel = logFile.lookup(LogModel.class);
            // A log file without a LogModel adds no marks.
            if (logModel == null) {
                continue;
            }
            logModel.getRecordsMap().forEach((klass, records) -> {
                // Marks that come from the log's own records are created as non-user marks, so the
                // save step never writes them to a file.
                if (LogMarkRecord.class.isAssignableFrom(klass)) {
                    records.forEach(r -> {
                        try {
                            LogMarkRecord record = (LogMarkRecord) r;
                            model.addMarkSilently(Mark.create(
                                    record.getLogRelativeTimestamp(),
                                    record.getLogLineNumber(),
                                    record.category,
                                    record.label,
                                    false,
                                    logModel
                            ));
                        } catch (IllegalArgumentException ex) {
                            // A record that fails with IllegalArgumentException is logged and
                            // skipped, and loading goes on with the rest.
                            Logger.getLogger(MarksModel.class.getName()).log(Level.WARNING, ex.getMessage());
                        }
                    });
                }
            }
            );

            // Add marks previously saved by the user for this log
            Path savedUserMarksFile = getStoragePath(logModel.getLogUID());
            // A missing or unreadable file just means this log has no saved marks.
            if (Files.isReadable(savedUserMarksFile)) {
                // Uses the default charset, the same one the save step writes with.
                try (BufferedReader br = Files.newBufferedReader(savedUserMarksFile, Charset.defaultCharset())) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        try {
                            model.addMarkSilently(Mark.fromExternalString(logModel, line));
                        } catch (IllegalArgumentException ex) {
                            Logger.getLogger(MarksModel.class.getName()).log(Level.WARNING, ex.getMessage());
                        }
                    }
                } catch (IOException ex) {
                    // An I/O error stops reading this file only; the marks already read stay, and
                    // the remaining logs still load.
                    Logger.getLogger(MarksModel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return model;
    }

    /**
     * Retrieve Path for a file storing user-specified markers
     *
     * @param storageId storage ID of the log
     */
    private static Path getStoragePath(String storageId) {
        // The marks directory is created when first needed; if that fails, the error is logged and
        // the path is returned anyway.
        Path storageRootPath = Config.getConfigDir().resolve("marks");
        if (!Files.exists(storageRootPath)) {
            try {
                Files.createDirectories(storageRootPath);
            } catch (IOException ex) {
                Logger.getLogger(MarksModel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // The log's storage ID is used directly as the file name.
        return storageRootPath.resolve(storageId);
    }

    /**
     * Static entry point used by Mark.setLabel; it acts on whatever model Context holds and does
     * nothing if there is none.
     */
    public static synchronized void fireModelChange() {
        MarksModel model = Context.lookup(MarksModel.class);
        if (model != null) {
            model.fireModelChangeImpl();
        }
    }

    /**
     * A read-only view, not a copy, so later changes to the model show through it.
     */
    public synchronized SortedSet<Mark> getMarks() {
        return Collections.unmodifiableSortedSet(allMarks);
    }

    public synchronized SortedSet<Mark> getMarks(String category) {
        SortedSet<Mark> res = marks.get(category);
        return res == null ? EMPTY : Collections.unmodifiableSortedSet(res);
    }

    /**
     * The indexes are updated first, then listeners are told and a save is scheduled, and only
     * then is the edit recorded.
     */
    public synchronized void addMark(final Mark mark) {
        addMarkSilently(mark);
        fireModelChangeImpl();
        // The edit holds this exact mark instance; super.undo and super.redo throw if the edit is
        // not in a state that allows the step.
        undoableEditSupport.postEdit(new AbstractUndoableEdit() {
            @Override
            public String getPresentationName() {
                return "Add Mark";
            }

            @Override
            public void undo() throws CannotUndoException {
                super.undo();
                removeMarkSilently(mark);
                fireModelChangeImpl();
            }

            @Override
            public void redo() throws CannotRedoException {
                super.redo();
                addMarkSilently(mark);
                fireModelChangeImpl();
            }
        });
    }

    /**
     * Skips undo and does not notify. It is the single path that fills all four indexes, used both
     * at load time and by undo and redo.
     */
    private synchronized void addMarkSilently(Mark mark) {
        allMarks.add(mark);
        storeIds.add(mark.getStoreId());
        String category = mark.getCategory();
        // The factory runs only when the category has no set yet, so the visibility model hears of
        // a category once each time it reappears.
        marks.computeIfAbsent(category, c -> {
            categoriesModel.addCategory(category);
            return new TreeSet<>(Comparator.comparingLong(UIElement::getLogLineNumber));
        }).add(mark);
        // Replaces any mark already mapped to this line, even one from another category.
        lineToMarkMap.put(mark.getLogLineNumber(), mark);
    }

    /**
     * Mirror of addMark: the edit's undo adds the same mark back through addMarkSilently.
     */
    public synchronized void removeMark(final Mark mark) {
        removeMarkSilently(mark);
        fireModelChangeImpl();
        undoableEditSupport.postEdit(new AbstractUndoableEdit() {
            @Override
            public String getPresentationName() {
                return "Remove Mark";
            }

            @Override
            public void undo() throws CannotUndoException {
                super.undo();
                addMarkSilently(mark);
                fireModelChangeImpl();
            }

            @Override
            public void redo() throws CannotRedoException {
                super.redo();
                removeMarkSilently(mark);
                fireModelChangeImpl();
            }
        });
    }

    /**
     * allMarks is always updated, but the line map and category are cleaned up only if the mark
     * was really in its category set. remove(key, value) keeps a newer mark that has since taken
     * the same line. When the last mark of a category goes, the category leaves the visibility
     * model too.
     */
    public synchronized void removeMarkSilently(Mark mark) {
        allMarks.remove(mark);
        String category = mark.getCategory();
        SortedSet<Mark> list = marks.get(category);
        if (list != null && list.remove(mark)) {
            lineToMarkMap.remove(mark.getLogLineNumber(), mark);
            if (list.isEmpty()) {
                marks.remove(category);
                categoriesModel.removeCategory(category);
            }
        }
    }

    public void addUndoableEditListener(UndoableEditListener listener) {
        undoableEditSupport.addUndoableEditListener(listener);
    }

    public synchronized MarksCategoryModel getCategoriesModel() {
        return categoriesModel;
    }

    /**
     * Listeners are told on the calling thread, while the file writing happens later on the
     * executor thread.
     */
    private void fireModelChangeImpl() {
        fireChange();
        if (task != null) {
            // cancel(false) only stops a save that has not started; one already writing finishes.
            task.cancel(false);
        }
        // For example, changes at 0.0 s, 0.4 s and 0.8 s cancel the first two saves, and a single
        // save runs at about 1.8 s.
        task = exec.schedule(() -> {
            // Locks the model so that no index changes while files are written.
            synchronized (MarksModel.this) {
                Map<String, List<Mark>> userMarks = allMarks
                        .stream()
                        .filter(Mark::isUserMark)
                        .collect(Collectors.groupingBy(Mark::getStoreId));
                Set<String> storeIdsToSave = userMarks.keySet();
                // Logs that have no user mark left, including logs with only record marks, lose
                // their saved file.
                Set<String> storeIdsToRemove = storeIds.stream().filter(CommonUtils.not(storeIdsToSave::contains)).collect(Collectors.toSet());
                userMarks.forEach((storeId, marks) -> {
                    // The writer truncates the file, so it is fully rewritten each time, with
                    // marks in allMarks order, newest first.
                    try (BufferedWriter bw = Files.newBufferedWriter(getStoragePath(storeId), Charset.defaultCharset())) {
                        for (Mark mark : marks) {
                            bw.write(mark.toExternalString());
                            bw.newLine();
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(MarksModel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                });
                storeIdsToRemove.forEach((storeId) -> {
                    try {
                        Path storagePath = getStoragePath(storeId);
                        if (Files.exists(storagePath)) {
                            Files.delete(storagePath);
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(MarksModel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                });
            }
        }, 1, TimeUnit.SECONDS);
    }
    
    /**
     * Get mark at specified log line
     * 
     * @param line query log line
     * @return Mark instance if present, {@code null} otherwise
     */
    public Mark getMarkAtLogLine(int line) {
        // Reads the line map without the model lock and returns null for a line that has no mark.
        return lineToMarkMap.get(line);
    }

    /**
     * allCategories holds the categories that have at least one mark, and visibleCategories is
     * always a subset of it. Only the outer model adds or removes categories; views can only
     * toggle visibility.
     */
    public static final class MarksCategoryModel extends AbstractModel {

        private final Set<String> visibleCategories = new HashSet<>();
        private final Set<String> allCategories = new HashSet<>();

        private MarksCategoryModel() {}

        /**
         * A new category starts visible, and an event fires only if it was not visible already.
         */
        private synchronized void addCategory(String category) {
            allCategories.add(category);
            if (visibleCategories.add(category)) {
                fireChange();
            }
        }

        /**
         * The event depends on allCategories alone; dropping the category from the visible set
         * adds nothing further to notify about.
         */
        private synchronized void removeCategory(String category) {
            visibleCategories.remove(category);
            if (allCategories.remove(category)) {
                fireChange();
            }
        }

        public synchronized boolean isVisible(String category) {
            return visibleCategories.contains(category);
        }

        public synchronized Set<String> getVisibleCategories() {
            return Collections.unmodifiableSet(visibleCategories);
        }

        public synchronized Set<String> getAllCategories() {
            return Collections.unmodifiableSet(allCategories);
        }

        public synchronized void setVisible(String category, boolean visible) {
            // Unknown categories are ignored, which keeps the visible set a subset of all
            // categories.
            if (!allCategories.contains(category)) {
                return;
            }
            if (visible) {
                if (visibleCategories.add(category)) {
                    fireChange();
                }
            } else {
                if (visibleCategories.remove(category)) {
                    fireChange();
                }
            }
        }

        public synchronized void setAllVisible(boolean visible) {
            if (visible) {
                // Since the visible set is a subset, different sizes mean at least one category is
                // hidden, so an event fires only when something actually becomes visible.
                boolean notify = visibleCategories.size() != allCategories.size();
                if (visibleCategories.addAll(allCategories) && notify) {
                    fireChange();
                }
            } else {
                // Checked before clearing, so hiding an already empty set fires nothing.
                boolean notify = !visibleCategories.isEmpty();
                visibleCategories.clear();
                if (notify) {
                    fireChange();
                }
            }
        }

    }

}
