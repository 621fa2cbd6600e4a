/*
 * Storage contract for tracked items: load every list or one system's list, and insert, update or
 * remove single items.
 */
package com.dradalor.lutronhome.common.tracking.strategy;

import com.dradalor.lutronhome.common.tracking.model.ITrackable;
import com.dradalor.lutronhome.common.tracking.model.ITrackableList;

public interface ITrackableObjectDbStrategy {

    ITrackableList loadAll();

    ITrackableList load(int systemId);

    void insert(ITrackable data);

    void update(ITrackable data);

    void removeItem(ITrackable data);
}
