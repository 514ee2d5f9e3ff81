/*
 * Fetches descriptions of VM command-line flags for one VM release string from a remote text
 * resource on a background thread, and wraps each flag value from a log in an entry that renders
 * coloured HTML and tooltips. init keeps one instance per release string; the first call starts
 * the fetch on a daemon pool, and Runnables passed to init while that fetch is pending are queued
 * per release and posted to the Swing event thread when it finishes. Entries only read the shared
 * future once it is done, so before then getFlag returns null and rendering falls back to the
 * plain value. knownZVMRelease records whether the flags came from the exact build rather than
 * from a "-latest" fallback.
 */
package com.lanmeno.log.ui.impl.c4;

import com.lanmeno.log.gui.markup.api.HTMLMarkup;
import com.lanmeno.log.gui.model.spi.TextProvider;
import com.lanmeno.log.gui.model.spi.TooltipProvider;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

public final class C4_VMFlags {
    /**
     * Base location; the version string is appended directly to form the request path.
     */
    private static final String                             ZVM_FLAGS_URL   = "https://cdn.vendor.example/gcla2/zvm-flags/";
    
    private static final Pattern                            versionPattern  = Pattern.compile("(.*zing_.*-b[0-9]*).*");
    
    /**
     * Threads are daemons, so a pending fetch never keeps the JVM from exiting.
     */
    private static final ExecutorService                    pool            = Executors.newCachedThreadPool((r) -> new Thread(r, "VMFlags fetcher") {
                                                                                { setDaemon(true); };
                                                                            });
    
    /**
     * Keyed by the exact release string and guarded by its own monitor; entries are never removed,
     * so a failed fetch is not retried for that release.
     */
    private static final Map<String, C4_VMFlags>            cache           = new HashMap<>();

    /**
     * Hooks still waiting for a release's fetch, guarded by their own monitor; a release's list is
     * removed as a whole when its hooks are posted.
     */
    private static final Map<String, List<Runnable>>        continuations   = new HashMap<>();
    
    /**
     * A null map means the release did not match versionPattern or every fetch attempt failed.
     */
    private final Future<Map<String, VMFlag>>               map;
    /**
     * Shared with the worker lambda and set true only when the exact build's fetch succeeds.
     */
    private final AtomicBoolean                             knownZVMRelease;
    private final String                                    vm_release;

    
    private C4_VMFlags(Future<Map<String, VMFlag>> map, String vm_release,
                       AtomicBoolean knownZVMRelease) {
        
        this.map = map;
        this.vm_release = vm_release;
        this.knownZVMRelease = knownZVMRelease;
    }
    
    
    /**
     * onLoad may be null; if the cached fetch is already done, onLoad is neither queued nor run,
     * so callers must read the entries themselves in that case.
     */
    static C4_VMFlags init(String vm_release, Runnable onLoad) {
        C4_VMFlags result;
        
        synchronized(cache) {
            // Query the cache
            if ((result = cache.get(vm_release)) != null) {
                if (!result.map.isDone()) {
                    // The second isDone check covers done() running between the first check and
                    // registration; removal of the list makes sure each hook is posted once.
                    registerOnLoadHook(vm_release, onLoad);
                    if (result.map.isDone()) {
                        processRegisteredOnLoadHooks(vm_release);
                    }
                }
                return result;
            }
            
            // New vm_release detected
            registerOnLoadHook(vm_release, onLoad);
            final AtomicBoolean knownZVMRelease = new AtomicBoolean(false);
            
            // Fallback names come from the release prefix: "1.7.0..." asks for "1.7-latest",
            // "1.8.0..." for "1.8-latest", and "11.0.2-zing..." takes the first two characters for
            // "11-latest".
            final Callable<Map<String, VMFlag>> worker = () -> {
                Map<String, VMFlag> flags;
                final Matcher m = versionPattern.matcher(vm_release);
                
                // A non-matching release makes no request at all and leaves knownZVMRelease false.
                if (!m.matches()) {
                    flags = null;
                }
                else {
                    flags = fetchFlags(m.group(1));
                    if (flags == null) {
                        // Fallback to latest known release
                        if (vm_release.startsWith("1.7.0"))      flags = fetchFlags("1.7-latest");
                        else if (vm_release.startsWith("1.8.0")) flags = fetchFlags("1.8-latest");
                        else flags = fetchFlags(vm_release.substring(0,2)+"-latest");
                    }
                    else knownZVMRelease.set(true);
                }
                
                return flags;
            };
            
            final FutureTask<Map<String, VMFlag>> task = new FutureTask<Map<String, VMFlag>>(worker) {
                @Override
                protected void done() {
                    // Runs in done() so that queued hooks fire even when the fetch throws. Hooks
                    // are released once per release, after the map is ready.
                    processRegisteredOnLoadHooks(vm_release);
                }
            };
            // The instance is cached before the lock is released, so a concurrent init for the
            // same release waits and then finds it.
            pool.execute(task);
            result = new C4_VMFlags(task, vm_release, knownZVMRelease);
            cache.put(vm_release, result);
            return result;
        }
    }
    
    /**
     * Duplicates are kept; the list is wrapped in an ArrayList because a singletonList cannot be
     * added to.
     */
    private static void registerOnLoadHook(String vm_release, Runnable onLoad) {
        if (onLoad != null) {
            synchronized(continuations) {
                if (!continuations.containsKey(vm_release)) {
                    continuations.put(vm_release, new ArrayList<>(Collections.singletonList(onLoad)));
                }
                else {
                    continuations.get(vm_release).add(onLoad);
                }
            }
        }
    }
    
    /**
     * The list is taken out under the lock but posted outside it; each hook is queued with
     * invokeLater in registration order, and a second call finds no entry and does nothing.
     */
    private static void processRegisteredOnLoadHooks(String vm_release) {
        final List<Runnable> list;
        synchronized(continuations) {
            if (!continuations.containsKey(vm_release)) {
                return;
            }
            list = continuations.remove(vm_release);
        }
        list.forEach(SwingUtilities::invokeLater);
    }
    

    /**
     * Returns a new entry each time; tooltip and HTML caching live per entry.
     */
    public VMFlagEntry getEntry(String flag_name, String value) {
        return new VMFlagEntry(flag_name, value);
    }
    
    
    /**
     * Inner class: it reads the outer instance's future, release string and known-release flag.
     */
    public final class VMFlagEntry implements TooltipProvider, TextProvider {
        private final String                        flagName;
        private final String                        value;
        
        /**
         * compareAndSet means the first computed value wins if two threads race.
         */
        private final AtomicReference<String>       tooltip         = new AtomicReference<>();
        private final AtomicReference<String>       html            = new AtomicReference<>();
        
        private static final String WARNING_COLOR       = "#cd6155";
        private static final String UNKNOWN_FLAG_COLOR  = "#d48c21";
        private static final String KNOWN_FLAG_COLOR    = "#0a0ae7";
        
        private VMFlagEntry(String flagName, String value) {
            this.flagName = flagName;
            this.value = value;
        }
        
        public String getValue() {
            return value;
        }
        
        /**
         * Never blocks: returns null while the fetch is pending, when the map is null, or when the
         * fetch threw; a name missing from the map gets a placeholder whose type is null.
         */
        public VMFlag getFlag() {
            if (map.isDone()) {
                try {
                    final Map<String, VMFlag> m = map.get();
                    if (m == null) return null;
                    
                    final VMFlag flag = m.get(flagName);
                    return flag == null ? VMFlag.unknown(flagName) : flag;
                } catch (InterruptedException ex) {
                    Thread.interrupted();
                } catch (ExecutionException ex) {
                    Logger.getLogger(C4_VMFlags.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            return null;
        }

        
        public boolean isKnownZVMRelease() {
            return knownZVMRelease.get();
        }
        
        @Override
        public String getTooltipAtChar(int charIndex) {            
            // Only characters before the first '=' show a tooltip, e.g. "-XX:Foo=5" has '=' at
            // index 7, so indices 0 to 6 qualify; without '=' the whole value does.
            int eq_idx = value.indexOf("=");
            if (eq_idx < 0) eq_idx = value.length();
            if (charIndex < 0 || charIndex >= eq_idx) return null;
            
            String result = tooltip.get();
            // A null description leaves the cache empty, so later calls try again once the flags
            // are loaded.
            if (result == null) {
                result = getDescription(getFlag());
                tooltip.compareAndSet(null, result);
            }
            
            return result;
        }
        
        
        /**
         * Builds "[kind] type name<br>doc." for a listed flag, or a not-supported message for a
         * placeholder, and adds a warning whenever the release was not found exactly.
         */
        private String getDescription(VMFlag flag) {
            if (flag == null) return null;

            final StringBuilder sb = new StringBuilder();
            
            if (flag.type != null) {
                sb.append("<html>[").append(flag.kind).append("] ");
                sb.append(flag.type).append(" ");
                sb.append("<b>").append(flag.name).append("</b>");
                sb.append("<br>").append(flag.doc).append(".");
            }
            else {
                sb.append("<html>");
                sb.append("<b>").append(flag.name).append("</b>");
                if (isKnownZVMRelease())
                    sb.append(" is not supported by ").append(vm_release).append(". The flag was ignored.");
                else
                    sb.append(" is not known by the latest released ZVM version.");
            }
            if (!isKnownZVMRelease()) {
                sb.append("<br><hr><font color='").append(WARNING_COLOR).append("'>")
                  .append("Version ").append(vm_release).append(" is not known by this version of LogAnalyzer.")
                  .append("<br>Description is taken from the latest released ZVM version ")
                  .append(" and could be inaccurate for this log!</font>")
                ;
            }
            
            return sb.toString();
        }

        @Override
        public String asHtml() {
            String result = html.get();
            // The result is cached only when a flag was found, so the plain value returned before
            // loading is replaced later.
            if (result == null) {
                final VMFlag flag = getFlag();
                result = getHtml(flag);
                if (flag != null) html.compareAndSet(null, result);
            }
            return result;
        }
        
        
        private String getHtml(VMFlag flag) {
            if (flag == null) return value;

            final StringBuilder content = new StringBuilder();
            String name, param;
            
            // The split keeps '=' in param, e.g. "-XX:Foo=5" gives name "-XX:Foo" and param "=5";
            // a value starting with '=' is not split.
            int idx = value.indexOf('=');
            if (idx > 0) {
                name = value.substring(0, idx);
                param = value.substring(idx);
            }
            else {
                name = value;
                param = "";
            }
            final boolean isSelected = false;
            
            // Marks names whose descriptions come from a fallback release.
            if (!isKnownZVMRelease()) name += HTMLMarkup.addHTMLColor(WARNING_COLOR, "<sup><small>*</small></sup>", !isSelected);

            // Placeholders and flags whose doc contains "IGNORED!" are struck through in the
            // unknown colour.
            if (flag.type == null || flag.doc.contains("IGNORED!"))
                content.append(HTMLMarkup.addHTMLColor(UNKNOWN_FLAG_COLOR, "<strike>"+name, !isSelected)).append(param).append("</strike>");
            else
                content.append(HTMLMarkup.addHTMLColor(KNOWN_FLAG_COLOR, name, !isSelected)).append(param);
            
            return content.toString();
        }
        
        @Override
        public String asText() {
            return value;
        }

        @Override
        public String toString() {
            return asText();
        }
    }  // VMFlagEntry
    
    
    /**
     * Each line is "name|type|kind|doc", split at most four ways so the doc may contain '|'. A
     * line with fewer fields, or any IOException, makes the whole result null, while an empty
     * resource gives an empty map, which counts as a known release.
     */
    private static Map<String, VMFlag> fetchFlags(String version) {
        final Map<String, VMFlag> result = new HashMap<>();
        
        try {
            final URL url = new URL(ZVM_FLAGS_URL + version);

            try (BufferedReader br = new BufferedReader(new InputStreamReader(
                    new BufferedInputStream(url.openStream()), Charset.defaultCharset())))
            {
                String line;
                while ((line = br.readLine()) != null) {
                    final String[] split = line.split("\\|", 4);
                    if (split.length != 4) return null;
                    
                    result.put(split[0], new VMFlag(split[0], split[1], split[2], split[3]));
                }
            }   
        } catch (IOException ex) {
            return null;
        }
        
        return result;
    }
    
    
    /**
     * The constructor takes name, type, kind, doc, which is not the field declaration order.
     */
    public static final class VMFlag {
        public final String type, name, doc, kind;
        
        private VMFlag(String name, String type, String kind, String doc) {
            this.kind = kind;
            this.type = type;
            this.name = name;
            this.doc = doc;
        }
        
        /**
         * Only the name is set; a null type is what marks the placeholder elsewhere.
         */
        private static VMFlag unknown(String name) {
            return new VMFlag(name, null, null, null);
        }
        
    }


    // Strips the trailing part after the build number of a zing release; other strings are returned unchanged
    public static String releaseToVMVersion(String releaseVersion) {
        // Uses the same pattern as init, so this gives the same string that init passes to
        // fetchFlags.
        final Matcher m = versionPattern.matcher(releaseVersion);
        return m.matches() ? m.group(1) : releaseVersion;
    }

}
