/*
 * A domain object for an LED identified by its component id; its name is built in the constructor
 * as "LED" followed by the id, so id 3 gives "LED3".
 */
package com.dradalor.lutronhome.model;

public class LED extends DradalorDomainObject implements DradalorComponentObject {
// ------------------------------------------------------------------------
// Private Constants
// ------------------------------------------------------------------------

    private static final String LED = "LED";

// ------------------------------------------------------------------------
// Private Instance Variables
// ------------------------------------------------------------------------

    // Id of LED in Device Component tree
    private int mComponentID;


// ------------------------------------------------------------------------
// Public Constructors
// ------------------------------------------------------------------------


    public LED(DradalorDomainObject parent, int componentID) {
        // The name is fixed here; a later setComponentID changes the id but not the name, so the
        // two no longer match after such a call.
        super(parent, DradalorObjectType.LED, LED + componentID);
        mComponentID = componentID;
    }


// ------------------------------------------------------------------------
// Public Methods
// ------------------------------------------------------------------------

    /**
     * returns the Component Id
     */
    public int getComponentID() {
        return mComponentID;
    }

    /**
     * sets the Component Id
     */
    public void setComponentID(int componentID) {
        mComponentID = componentID;
    }

}
