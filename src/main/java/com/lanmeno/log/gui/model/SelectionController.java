package com.lanmeno.log.gui.model;

/**
 * {@linkplain Lookup}-able component intended to provide browsing capability over some collection of {@linkplain UIElement}s.
 * <p>
 * It provides three abilities:
 * <ul>
 * <li>
 * <code>getPrevious()</code> Select previous {@linkplain UIElement} given particular {@linkplain UIElement}.
 * </li>
 * <li>
 * <code>getNext()</code> Select next {@linkplain UIElement} given particular {@linkplain UIElement}.
 * </li>
 * <li>
 * <code>supports(UIElement)</code> Allows {@linkplain Lookup}ing objects to test provided object class support.
 * </li>
 * </ul>
 *
 * @param <T> Type of selection elements.
 * @see UIElementSelectionModel
 */
public abstract class SelectionController<T extends UIElement> {

    /**
     * Kept as a Class because T is erased at runtime and cannot be tested directly.
     */
    private final Class<? extends T> klass;

    protected SelectionController(Class<? extends T> klass) {
        // No null check is made. A null class makes supports throw for any non-null selection.
        this.klass = klass;
    }

    public final boolean supports(Object selection) {
        // Null is never supported. Subclasses of klass are accepted, so a controller for a base
        // type also handles its subtypes.
        return selection != null && klass.isAssignableFrom(selection.getClass());
    }

    /**
     * Returns <i>true</i> if element to the next (in time) to provided element exists <i>false</i> if it doesn't exist.
     *
     * @param element element
     * @return <i>true</i> if element to the next (in time) to provided element exists, <i>false</i> if it's last element
     * in given collection.
     */
    public boolean hasNext(T element) {
        // This computes the neighbour and discards it, so it costs as much as getNext. A subclass
        // with a cheaper check can override it.
        return getNext(element) != null;
    }

    /**
     * Returns <i>true</i> if element to the previous (in time) to provided element exists <i>false</i> if it doesn't exist.
     *
     * @param element element
     * @return <i>true</i> if element to the previous (in time) to provided element exists, <i>false</i> if it's first element
     * in given collection.
     */
    public boolean hasPrevious(T element) {
        return getPrevious(element) != null;
    }

    /**
     * Fetches next (in time) element to the provided element or <i>null</i> if none exists.
     *
     * @param element element
     * @return next (in time) element to provided element or <i>null</i>
     */
    public abstract T getNext(T element);

    /**
     * Fetches previous (in time) element to the provided element or <i>null</i> if none exists.
     *
     * @param element element
     * @return previous (in time) element to provided element or <i>null</i>
     */
    public abstract T getPrevious(T element);
}
