package com.lanmeno.log.gui.model.spi;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.model.api.LogModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Converts the Summary Log Model to UI entities.
 * 
 */
public abstract class LogSummaryToUIModelConverter {

    /**
	 * Returns an instance of LogSummaryConverter.
	 */
    public static LogSummaryToUIModelConverter create() {
        // Null when no registered provider can create a converter, so callers of create() must
        // handle null.
        LogSummaryToUIModelConverterProvider provider = LogSummaryToUIModelConverterProvider.get();
        return provider == null ? null : provider.createConverter();
    }

    protected final LogModel logModel;
    /**
     * Only weak references are held, so a listener with no other strong reference may be collected
     * and stop receiving events.
     */
    private final List<WeakReference<? extends ChangeListener>> listeners;

    public LogSummaryToUIModelConverter() {
        // Looked up once at construction, so a converter keeps using the LogModel that was current
        // when it was created.
        this.logModel = Context.lookup(LogModel.class);
        this.listeners = new ArrayList<WeakReference<? extends ChangeListener>>();
    }

    public final void convert(Callback callback) {
        // Subclass sections come first and the "Log Info" section is always emitted last.
        convertImpl(callback);
        convertLogFilesInfo(callback);
    }

    protected abstract void convertImpl(Callback callback);

    /**
	 * Adds the list of files used in the LogModel.
	 * <p>
	 * To be overridden in subclass by calling convertLogFilesInfo() passing to
	 * it the same 'callback' instance.
	 */
    protected void convertLogFilesInfo(Callback cb) {
        // The section header must come before the values so they are grouped under it.
        cb.addSection("Log Info");
        logModel.getPaths().forEach(p -> cb.addValue("Log File", p));
    }

    /**
     * Converter callback back receives callback calls when the converter is
     * converting. The callback is responsible for the output presentation (eg.
     * it may build an HTML table, plain text, etc).
     */
    public static abstract class Callback {

        /**
         * Placeholder written when a value is null or a list is empty.
         */
        protected final String NA = "n/a";

        /**
		 * Adds a new sections using the provided 'name'.
		 */
        public abstract void addSection(String name);

        /**
		 * Adds a new <b>indent</b> marker. Subsequent addValue() calls are
		 * nested until some text is appended to the string output.
		 * <p>
		 * Ignore this method if your output does not support such feature.
		 */
        public abstract void addIndent();

        /**
		 * Adds a new value line.
		 */
        public abstract void addValue(String name, Object value);

        /**
		 * Adds a new value line if the 'value' is not NULL.
		 */
        public void addValueIfPresent(String name, Object value) {
            if (value != null) {
                addValue(name, value);
            }
        }

        /**
		 * Adds a new value line.
		 */
        public <T> void addValue(String name, T obj, Function<T, String> converter) {
            // The converter is never called with null; a null obj becomes "n/a".
            addValue(name, obj == null ? NA : converter.apply(obj));
        }

        /**
		 * Adds a new value line if the 'obj' is not NULL.
		 */
        public <T> void addValueIfPresent(String name, T obj, Function<T, String> converter) {
            // Nothing is added when obj is null or the converter returns null.
            String v = obj == null ? null : converter.apply(obj);
            if (v != null) {
                addValue(name, v);
            }
        }

        /**
		 * Adds a number of value lines using the same name. Prinsipal for
		 * multiple lines with the same name depends on the callback
		 * implementation. The callback may decide to skip duplicate names (this
		 * is useful for rich-text UI presentation in rectangle table mode).
		 */
        public void addValues(String name, List<?> values) {
            // A null or empty list still produces one line, e.g. ("Cause", "n/a").
            if (values == null || values.isEmpty()) {
                addValue(name, NA);
            } else {
                // Only the first line carries the name; later lines get "", e.g. ["a","b"] gives
                // ("GC","a") then ("","b").
                String n = name;
                for (Object v : values) {
                    addValue(n, v.toString());
                    n = "";
                }
            }
        }
    }

    /**
     * Duplicates are not checked, so adding a listener twice notifies it twice.
     */
    public final void addListener(ChangeListener changeListener) {
        listeners.add(new WeakReference<>(changeListener));
    }

    /**
     * Removes only the first matching entry; cleared references are pruned later, in fireChange.
     */
    public final void removeListener(ChangeListener changeListener) {
        Iterator<WeakReference<? extends ChangeListener>> it = listeners.iterator();
        while (it.hasNext()) {
            WeakReference<? extends ChangeListener> ref = it.next();
            ChangeListener listener = ref.get();
            if (listener == changeListener) {
                it.remove();
                break;
            }
        }
    }

    protected void fireChange(ChangeEvent evt) {
        Iterator<WeakReference<? extends ChangeListener>> it = listeners.iterator();
        while (it.hasNext()) {
            WeakReference<? extends ChangeListener> ref = it.next();
            ChangeListener listener = ref.get();
            if (listener == null) {
                // The listener was freed. Remove it from the list.
                it.remove();
            } else {
                listener.stateChanged(evt);
            }
        }
    }

}
