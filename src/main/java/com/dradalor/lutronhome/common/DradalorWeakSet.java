/*
 * Set whose elements are weak keys of a WeakHashMap, each mapped to one per-instance sentinel
 * value, so an element drops out once nothing else references it. Mutating and snapshot calls lock
 * on the map, and the bulk operations loop over the single-element methods. Iteration walks a
 * CopyOnWriteArrayList copy of the keys taken under that lock, so later changes or collections
 * don't affect an iterator that is already running.
 */
package com.dradalor.lutronhome.common;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set that stores weak referenced items
 */
public class DradalorWeakSet<E> implements Serializable, Iterable<E>, Collection<E>, Set<E> {
    private static final long serialVersionUID = 8284532446766228882L;
    /**
     * Shared value for every key; add compares the previous value with it to tell whether the
     * element was already present.
     */
    private final Object sentinelObject;

    private final WeakHashMap<E, Object> hashmap;

    public DradalorWeakSet() {
        sentinelObject = new Object();
        hashmap = new WeakHashMap<E, Object>();
    }

    @Override
    public boolean add(E object) {
        synchronized (hashmap) {
            Object o = hashmap.put(object, sentinelObject);

            // put returns the sentinel when the key already existed, so adding a duplicate returns
            // false; a first add gets null back and returns true.
            return o != sentinelObject;
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        boolean modified = false;
        for (E e : collection) {
            // The |= keeps true once any single add changed the set; e.g. adding [a, a] to an
            // empty set gives true, then false, so the result is true.
            modified |= this.add(e);
        }
        return modified;
    }

    @Override
    public void clear() {
        synchronized (hashmap) {
            hashmap.clear();
        }

    }

    @Override
    public boolean contains(Object object) {
        return hashmap.containsKey(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        for (Object o : collection) {
            if (!this.contains(o)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        return hashmap.isEmpty();
    }

    @Override
    public boolean remove(Object object) {
        synchronized (hashmap) {
            // Stored values are always the non-null sentinel, so a non-null previous value means
            // the element was present.
            return hashmap.remove(object) != null;
        }
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean modified = false;

        for (Object o : collection) {
            modified |= this.remove(o);
        }

        return modified;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return false;
    }

    @Override
    public int size() {
        return hashmap.size();
    }

    @Override
    public Object[] toArray() {
        synchronized (hashmap) {
            return hashmap.keySet().toArray();
        }
    }

    @Override
    public <T> T[] toArray(T[] array) {
        synchronized (hashmap) {
            return hashmap.keySet().toArray(array);
        }
    }

    @Override
    public Iterator<E> iterator() {
        synchronized (hashmap) {
            // Copying the keys under the lock gives a strongly referenced snapshot, so elements
            // can't vanish mid-iteration, and remove on this iterator throws
            // UnsupportedOperationException.
            CopyOnWriteArrayList<E> set = new CopyOnWriteArrayList<E>(hashmap.keySet());
            return set.iterator();
        }
    }
}
