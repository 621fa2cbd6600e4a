/*
 * Eight detail categories as bare constants, with no fields or methods.
 */
package com.dradalor.lutronhome.model;

public enum TabletDetailCategory {
	lights,
	shades,
	hvac,
	keypads,
	integrationButtons,
	shadeGroups,
	fans,
	misc;

}
