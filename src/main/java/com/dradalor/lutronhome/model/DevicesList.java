/*
 * Typed list of Device objects, held by a DeviceGroup.
 */
package com.dradalor.lutronhome.model;

import java.util.ArrayList;

public class DevicesList extends ArrayList<Device> {

	private static final long serialVersionUID = -7442444051285175730L;

}
