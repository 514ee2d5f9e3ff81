package com.lanmeno.log.gui.model;

import java.io.PrintStream;
import java.util.Collection;

import org.openide.util.Lookup;
import org.openide.util.lookup.ProxyLookup;

/*
 * The Context is the source of the Application Context (a set of associated
 * accessible objects). The context is esp. useful for the tight-coupled
 * modules that have to share some dynamic information: like a log in the Log View.
 * The Context is a subject for changes, so any module that want to observe the
 * changes can register a LookupListener for the Class<?> it is interested to track.
 * The Context is just a thin wrapper around ProxyLookup, but has TRACE_CONTEXT
 * debug feature enabled by -DTraceContext=true.
 */

public final class Context {
    private static final boolean TRACE_CONTEXT = Boolean.getBoolean("TraceContext");
    /**
     * The controller is the only way to change what lookup exposes.
     */
    private static final ProxyLookup.Controller controller = new ProxyLookup.Controller();
    private static final ProxyLookup lookup = new ProxyLookup (controller);
    /**
     * Set only when tracing is on, and dumpLookupContent relies on it being set.
     */
    private static Lookup.Result<Object> lookupResult;

    static {
        if (TRACE_CONTEXT) {
            lookupResult = lookup.lookupResult(Object.class) ;
            // Prints the whole content again whenever the context changes.
            lookupResult.addLookupListener(e -> dumpLookupContent());
            dumpLookupContent();
        }
    }

    private Context() {
        // not instantiable
    }

    /**
     * Replaces all delegated lookups at once rather than adding to them, so observers see the
     * earlier content removed.
     */
    public static void setContext(Lookup lookup) {
        controller.setLookups(lookup);
    }

    private static void dumpLookupContent() {
        PrintStream out = System.out;
        out.println("Global Lookup:");
        lookupResult.allInstances().forEach(
                obj ->
                        out.append("  ").println(obj.toString())
        );
        out.println("--------------");
    }

    /*
     * delegates
     */

    public static <T> T lookup(Class<T> clazz) {
        return lookup.lookup(clazz);
    }

    public static <T> Lookup.Result<T> lookup(Lookup.Template<T> template) {
        return lookup.lookup(template);
    }

    public static <T> Collection<? extends T> lookupAll(Class<T> template) {
        return lookup.lookupAll(template);
    }

    public static <T> Lookup.Result<T> lookupResult(Class<T> clazz) {
        return lookup.lookupResult(clazz);
    }

}
