package com.dradalor.lutronhome;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Helper class to deal with android's SparseArray capabilities when dealing
 * with objects.
 */
public class DradalorSparseArray<E> extends SparseArray<E> {

    /**
     * Constructor to create a blank Sparse Array.
     */
    public DradalorSparseArray() {
        super();
    }

    /**
     * Initial capacity constructor for the sparse array.
     * 
     * @param initialCapacity the initial capacity of the array
     */
    public DradalorSparseArray(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Constructor to create a Sparse Array from a pre-built map
     */
    public DradalorSparseArray(Map<Integer, E> list) {
        // Each entry is inserted individually. Null keys in the map will fail when unboxed to int.
        this();
        for (Integer id : list.keySet()) {
            put(id, list.get(id));
        }
    }

    public DradalorSparseArray(SparseArray<E> arrayToCopy) {
        // Sized to the source so the copy needs no reallocation. Keys are already sorted, so each
        // put appends.
        this(arrayToCopy.size());
        for (int i = 0; i < arrayToCopy.size(); i++) {
            put(arrayToCopy.keyAt(i), arrayToCopy.valueAt(i));
        }
   }

    public boolean containsKey(Integer key) {
        // A key mapped to a null value counts as absent.
        return get(key) != null;
    }

    public E remove(Integer key) {
        // The value is read before removal so it can be returned. Removing an absent key returns
        // null.
        E v = get(key);
        super.remove(key);
        return v;
    }

    /***
     * Collects values of the SparseArray and outputs a collection
     * 
     * @return Returns a collection of values for this sparse array
     */
    public Collection<E> values() {
        Collection<E> values = new ArrayList<E>();
        for (int x = 0; x < this.size(); x++) {
            values.add(this.valueAt(x));
        }
        return values;
    }

    public Set<Integer> keySet() {
        // TreeSet keeps the keys in ascending order, the same order SparseArray uses internally.
        Set<Integer> keys = new TreeSet<Integer>();
        for (int i = 0; i < size(); i++) {
            keys.add(keyAt(i));
        }
        return keys;
    }

    // ----------------- Map-style helpers ------------------------------------------------------

    public boolean containsKey(Object key) {
        // Map-style overloads accept any Object. Non-Integer keys are never found, and get and
        // remove return null for them.
        return key instanceof Integer ? containsKey((Integer) key) : false;
    }

    public boolean containsValue(Object value) {
        for (int x = 0; x < this.size(); x++) {
            E v = this.valueAt(x);
            // Matches by equals, or by identity so that a null value finds null entries.
            if (v != null && v.equals(value) || v == value) {
                return true;
            }            
        }
        return false;
    }

    public E get(Object key) {
        return key instanceof Integer ? get(((Integer) key).intValue()) : null;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public void putAll(Map<? extends Integer, ? extends E> map) {
        for (int i : map.keySet()) {
            put(i,  map.get(i));
        }
    }

    public E remove(Object key) {
        return key instanceof Integer ? remove((Integer) key) : null;
    }
}
