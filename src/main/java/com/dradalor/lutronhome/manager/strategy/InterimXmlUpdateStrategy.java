/*
 * Contract for querying a processor's database timestamp, checking reply chatter against a stored
 * one and extracting timestamps.
 */
package com.dradalor.lutronhome.manager.strategy;

public interface InterimXmlUpdateStrategy {

    boolean done();

    boolean status();

    String getDBTimestampQuery();

    void checkForStatus(String chatter);

    void setTimestamp(String timestamp);

    boolean updateDefaultSystemTimestamp(String chatter);

    String formatForTimestamp(String chatter);
}
