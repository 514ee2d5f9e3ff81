/*
 * Steps through the marks of one category in line order, taking that category's sorted set from
 * the MarksModel in Context, or an empty set when there is none. One shared instance is added to
 * each mark's content.
 */
package com.lanmeno.log.gui.marks;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.SelectionController;

import java.util.Iterator;
import java.util.SortedSet;

public final class MarksSelectionController extends SelectionController<Mark> {

    private final static MarksSelectionController instance = new MarksSelectionController();

    static MarksSelectionController getInstance() {
        return instance;
    }

    private MarksSelectionController() {
        super(Mark.class);
    }

    private SortedSet<Mark> marks(Mark element) {
        MarksModel model = Context.lookup(MarksModel.class);
        return model == null ? MarksModel.EMPTY : model.getMarks(element.getCategory());
    }

    @Override
    public boolean hasNext(Mark element) {
        // Compares by identity with the last mark; the element must be in its category's set, as
        // last() on an empty set throws NoSuchElementException.
        return element != marks(element).last();
    }

    @Override
    public boolean hasPrevious(Mark element) {
        return element != marks(element).first();
    }

    @Override
    public Mark getNext(Mark element) {
        Iterator<Mark> it = marks(element).tailSet(element).iterator();
        // the tail set starts with the element itself
        it.next();
        return it.next();
    }

    @Override
    public Mark getPrevious(Mark element) {
        // headSet leaves out the element itself, so its last item is the nearest earlier mark by
        // line.
        return marks(element).headSet(element).last();
    }
}
