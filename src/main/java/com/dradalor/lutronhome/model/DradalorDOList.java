/*
 * An ArrayList of domain objects that re-sorts itself after every add or addAll, ordering by sort
 * order with name as tie-breaker or by name alone, chosen by GUIGlobalSettings.useSortOrder() at
 * the moment of each call. addButDontSort appends without reordering, so entries added that way
 * stay in insertion order until the next sorted add.
 */
package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.GUIGlobalSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class DradalorDOList<T extends DradalorDomainObject> extends ArrayList<T> {
    private static final long serialVersionUID = 99272978626337703L;

// ------------------------------------------------------------------------
// Public Constructors
// ------------------------------------------------------------------------

    public DradalorDOList() {
        // do nothing
    }


// ------------------------------------------------------------------------
// Public Methods
// ------------------------------------------------------------------------

    @Override
    public boolean add(T object) {
        // If ArrayList refuses the element, return false before sorting so the existing order is
        // left as it was.
        if (!super.add(object)) {
            return false;
        }

        if (GUIGlobalSettings.useSortOrder()) {
            Collections.sort(this, new DradalorDOSortBySortOrder());
        } else {
            Collections.sort(this, new DradalorDOSort());
        }

        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        // Elements are appended one by one with no per-element sort; the single sort after the
        // loop orders them all. It returns true even when the collection is empty.
        for (T object : collection) {
            super.add(object);
        }

        if (GUIGlobalSettings.useSortOrder()) {
            Collections.sort(this, new DradalorDOSortBySortOrder());
        } else {
            Collections.sort(this, new DradalorDOSort());
        }

        return true;
    }

    public boolean addButDontSort(T object) {
        return super.add(object);
    }


// ------------------------------------------------------------------------
// Private Classes
// ------------------------------------------------------------------------

    private class DradalorDOSort implements Comparator<DradalorDomainObject> {

        @Override
        public int compare(DradalorDomainObject object1, DradalorDomainObject object2) {
            // String.compareTo makes this ordering case-sensitive, and a null name throws
            // NullPointerException.
            return object1.getName().compareTo(object2.getName());
        }
    }

    private class DradalorDOSortBySortOrder implements Comparator<DradalorDomainObject> {

        @Override
        public int compare(DradalorDomainObject object1, DradalorDomainObject object2) {

            // Equal sort orders fall back to the name; otherwise the difference decides, e.g.
            // orders 2 and 5 give -3, so the object with order 2 comes first.
            return object1.getSortOrder() == object2.getSortOrder() ?
                    object1.getName().compareTo(object2.getName()) : object1.getSortOrder() - object2.getSortOrder();
        }
    }
}
