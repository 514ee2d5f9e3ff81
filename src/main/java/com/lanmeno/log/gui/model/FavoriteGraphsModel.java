/*
 * Keeps one process-wide, ordered list of favourite chart ids without duplicates. All access is
 * synchronized on the instance, and each effective change notifies listeners. For persistence the
 * list is written as a space-separated hex string and read back the same way.
 */
package com.lanmeno.log.gui.model;

import com.lanmeno.log.gui.model.support.AbstractModel;
import com.lanmeno.log.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FavoriteGraphsModel extends AbstractModel implements PersistentModel {
    private static final FavoriteGraphsModel model = new FavoriteGraphsModel();

    private final List<Integer> ids = new ArrayList<>();

    private FavoriteGraphsModel() {
    }

    public static FavoriteGraphsModel getModel() {
        return model;
    }

    public synchronized List<Integer> getGraphs() {
        // A read-only copy, so later add and remove calls do not show through it.
        return Collections.unmodifiableList(new ArrayList<>(ids));
    }

    public synchronized void add(int id) {
        // Adding an id that is already present does nothing and fires no event.
        if (!ids.contains(id)) {
            ids.add(id);
            fireChange();
        }
    }

    public synchronized void remove(int id) {
        int idx = ids.indexOf(id);
        if (idx >= 0) {
            // The id is removed by the position found above, which keeps the call on the index
            // overload of remove.
            ids.remove(idx);
            fireChange();
        }
    }

    public synchronized boolean contains(int id) {
        return ids.contains(id);
    }

    /*
     * PersistentModel implementation
     */

    @Override
    public String getPersistentID() {
        return "FavoriteGraphs"; // NOI18N
    }

    @Override
    public synchronized String toExternalString() {
        // Example: ids 10 and 255 become "a ff " with a trailing space.
        StringBuilder sb = new StringBuilder();
        ids.stream().
                map(Integer::toHexString).
                forEach(id -> sb.append(id).append(' ')); // NOI18N
        return sb.toString();
    }

    @Override
    public synchronized void initFromExternalString(String str) {
        ids.clear();
        if (str != null) {
            // Empty tokens from repeated or trailing spaces are dropped. Parsing through long and
            // casting back to int lets eight-digit values such as "ffffffff" round-trip to
            // negative ids like -1, which Integer.parseInt with radix 16 would reject.
            Arrays.stream(str.split(" ")). // NOI18N
                    filter(CommonUtils.not(String::isEmpty)).
                    map(id -> (int) Long.parseLong(id, 16)).
                    forEach(ids::add);
        }
        // Fires even for null input, after the list has been cleared.
        fireChange();
    }

}
