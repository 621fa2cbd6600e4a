package com.dradalor.lutronhome.model;

/**
 * Implemented by objects addressed by a numeric component ID within a device, such as LED.
 */
public interface DradalorComponentObject
{
// ------------------------------------------------------------------------
// Public Methods
// ------------------------------------------------------------------------

	/** returns the Component Id */
	public abstract int getComponentID();

	/** sets the Component Id */
	public abstract void setComponentID(int componentID);
}
