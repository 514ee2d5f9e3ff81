/*
 * Holds the one application-wide selected UI element and republishes it through a proxy lookup, so
 * listeners see the element and the contents of its own lookup. Previous and next navigation is
 * delegated to a SelectionController taken from Context. setSelectedElement and clearSelection
 * keep the proxy lookup and the selection field in step, and fire a change only when the selection
 * actually differs.
 */
package com.lanmeno.log.gui.model;

import com.lanmeno.log.gui.model.support.AbstractModel;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * Model which stores currently selected {@linkplain UIElement}.
 * <p>
 * This model is also used as a source of {@linkplain SelectionController} objects, and provides
 * next, previous element selection capability.
 */
public final class UIElementSelectionModel extends AbstractModel implements Lookup.Provider {

    private static final UIElementSelectionModel instance = new UIElementSelectionModel();
    private final Lookup.Result<SelectionController> lookupResult;
    private final ProxyLookup.Controller lookupController = new ProxyLookup.Controller();
    private final Lookup lookup = new ProxyLookup(lookupController);
    private SelectionController<UIElement> controller = null;
    private UIElement selection = null;

    private UIElementSelectionModel() {
        this.lookupResult = Context.lookupResult(SelectionController.class);
        // Whenever the set of registered controllers changes, re-reads the controller from Context
        // and fires, since hasNext and hasPrevious answers may differ.
        this.lookupResult.addLookupListener(e -> {
            controller = Context.lookup(SelectionController.class);
            fireChange();
        });
        controller = Context.lookup(SelectionController.class);
        fireChange();
    }

    /**
     * Fetch UIElementSelectionModel instance.
     *
     * @return UIElementSelectionModel instance.
     */
    public static UIElementSelectionModel getInstance() {
        return instance;
    }

    public UIElement getSelectedElement() {
        return selection;
    }

    public void setSelectedElement(UIElement element) {
        if (element == null) {
            clearSelection();
        } else if (!element.equals(selection)) {
            // Exposes both the element itself and everything in its own lookup, such as its
            // content provider and log location.
            lookupController.setLookups(Lookups.singleton(element), element.getLookup());
            selection = element;
            fireChange();
        }
    }

    public void selectPrevious() {
        // Does nothing without a controller or when the controller does not handle the selection's
        // class, including an empty selection, since supports(null) is false. A null from
        // getPrevious clears the selection.
        if (controller != null && controller.supports(selection)) {
            setSelectedElement(controller.getPrevious(selection));
        }
    }

    public void selectNext() {
        if (controller != null && controller.supports(selection)) {
            setSelectedElement(controller.getNext(selection));
        }
    }

    public void clearSelection() {
        if (selection != null) {
            lookupController.setLookups(Lookup.EMPTY);
            selection = null;
            fireChange();
        }
    }

    public boolean hasNext() {
        return controller != null && controller.supports(selection) && controller.hasNext(selection);
    }

    public boolean hasPrevious() {
        return controller != null && controller.supports(selection) && controller.hasPrevious(selection);
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }

    /**
     * Unlike setSelectedElement, rebuilds the lookup and fires even for an unchanged element, and
     * leaves the selection field as it is; element must be non-null.
     */
    public void update(UIElement element) {
        lookupController.setLookups(Lookups.singleton(element), element.getLookup());
        fireChange();
    }
}
