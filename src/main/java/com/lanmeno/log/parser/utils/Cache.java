/*
 * Caches values under keys but holds each value only weakly, so an entry may vanish once nothing
 * else references its value. A reverse map from each weak reference to its key lets a daemon
 * thread, started by create, take collected references from the queue and remove their entries.
 * get returns null for both absent and collected entries. destroy stops the thread and empties
 * both maps.
 */
package com.lanmeno.log.parser.utils;

import com.lanmeno.log.parser.spi.Destroyable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class Cache<K, V> implements Destroyable {
    
    private final ReferenceQueue<V> queue = new ReferenceQueue<>();
    private final Map<K, WeakReference<V>> values;
    private final Map<WeakReference<V>, K> keys = Collections.synchronizedMap(new HashMap<>());
    private final Thread cleanupThread;

    private Cache(String id) {
        values = Collections.synchronizedMap(new HashMap<>());
        cleanupThread = new Thread("Cache cleanup thread: " + id) {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Blocks until the garbage collector enqueues a reference whose value has
                        // been collected.
                        WeakReference<V> dead = (WeakReference<V>) queue.remove();
                        K key = keys.get(dead);
                        keys.remove(dead);
                        // The two-argument remove deletes the entry only if the key still maps to
                        // this dead reference, so a newer value put under the same key survives.
                        values.remove(key, dead);
                    } catch (InterruptedException ex) {
                        return;
                    }
                }
            }
        };
        cleanupThread.setDaemon(true);
    }

    public static <K, V> Cache<K, V> create(String id) {
        Cache<K, V> cache = new Cache<K, V>(id);
        cache.cleanupThread.start();
        return cache;
    }

    public V get(K key) {
        WeakReference<V> ref = values.get(key);
        return (ref == null) ? null : ref.get();
    }

    public void put(K key, V value) {
        // Registering with the queue makes the collector enqueue this reference once the value is
        // collected, which wakes the cleanup thread.
        WeakReference<V> ref = new WeakReference<V>(value, queue);
        keys.put(ref, key);
        values.put(key, ref);
    }

    public V computeIfAbsent(K key, Function<K, V> comp) {
        V result = get(key);
        if (result == null) {
            // A null from comp is returned but not stored, so the next call computes it again.
            result = comp.apply(key);
            if (result != null) {
                put(key, result);
            }
        }
        return result;
    }

    @Override
    public void destroy() {
        // The interrupt makes queue.remove throw InterruptedException, which ends the cleanup
        // loop.
        cleanupThread.interrupt();
        keys.clear();
        values.clear();
    }
}
