/*
 * A named time clock mode, created with a null object type, whose number is assigned later through
 * setModeNumber; toString yields the plain name.
 */
package com.dradalor.lutronhome.model;

public class TimeclockMode extends DradalorDomainObject {

    private int mModeNumber;

    /**
     * Default mode number is -1, which means unknown.
     */
    public TimeclockMode(final DradalorDomainObject parent,
                         final String name) {
        super(parent, null, name);
        mModeNumber = -1;
    }

    public void setModeNumber(int number) {
        mModeNumber = number;
    }

    public int getModeNumber() {
        return mModeNumber;
    }

    @Override
    public String toString() {
        return mName;
    }

}
