package com.dradalor.lutronhome.model;

/**
 * Implemented by objects that can be addressed through integration.
 */
public interface DradalorIntegrationObject
{
// -------------------------------------------------------------------------
// Public Methods
// -------------------------------------------------------------------------

	/** Returns the Id associated with the Integration Object. If some integration exists then the id will be a unique number otherwise it will be null. */
	public Integer	getIntegrationId();

	/** Sets the Id for the Integration Object */
	public void		setIntegrationId(Integer integrationId);
}
