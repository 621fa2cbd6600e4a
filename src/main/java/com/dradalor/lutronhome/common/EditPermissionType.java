package com.dradalor.lutronhome.common;

/**
 * Editing levels, declared from least to most permissive.
 */
public enum EditPermissionType {
	
	/**
	 * Guest. No editing allowed.
	 */
	None(),
	
	/**
	 * Basic GUI tweak editing allowed. Examples include colors,
	 * icons, etc...
	 */
	Tweak(),
	
	/**
	 * Site changes allowed. Add, remove, edit contents of site.
	 */
	Build()
}
