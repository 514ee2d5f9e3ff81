package com.lanmeno.log.gui.model;

import com.lanmeno.log.gui.model.support.AbstractModel;
import com.lanmeno.log.parser.api.ParserException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@linkplain ParserException} model singleton
 */
public final class ParserExceptionsModel extends AbstractModel {

    private static final ParserExceptionsModel model = new ParserExceptionsModel();
    /**
     * The list is static and shared by the single instance. Each add or clear fires one change
     * event.
     */
    private static final List<ParserException> exceptions = Collections.synchronizedList(new ArrayList<>());

    private ParserExceptionsModel() {
    }

    /**
     * Fetches singleton {@linkplain ParserExceptionsModel} instance.
     *
     * @return singleton {@linkplain ParserExceptionsModel} instance
     */
    public static ParserExceptionsModel getModel() {
        return model;
    }

    /**
     * Removes all {@linkplain ParserException} instances.
     */
    public void clear() {
        exceptions.clear();
        fireChange();
    }

    /**
     * Adds new {@linkplain ParserException} instance to list of occurred exceptions.
     *
     * @param ex newly occurred exception
     */
    public void addException(ParserException ex) {
        exceptions.add(ex);
        fireChange();
    }

    /**
     * Provides all occurred {@linkplain ParserException} instances.
     *
     * @return unmodifiable {@linkplain List} of occurred {@linkplain ParserException} instances
     */
    public List<ParserException> getExceptions() {
        // This is a live read-only view. Later additions and clears show through it, and changes
        // go only through addException and clear.
        return Collections.unmodifiableList(exceptions);
    }
}
