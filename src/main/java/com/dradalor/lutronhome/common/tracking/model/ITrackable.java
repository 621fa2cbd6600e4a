/*
 * Contract for an item whose use count, last-use day value and ids feed a stored rank and a raw
 * text row.
 */
package com.dradalor.lutronhome.common.tracking.model;

public interface ITrackable {

    int getNumberOfUses();

    int getLastUsedTime();

    void setNumberOfUses(int uses);

    void setLastTimeUsed(int days);

    String getRawData();

    double getRank();

    void setRank(double rank);

    void updateRank();

    String getUniqueId();

    int getSystemId();

    void setSystemId(int systemId);

    void setUniqueId(String uniqueId);
}
