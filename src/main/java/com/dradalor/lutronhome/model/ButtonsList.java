/*
 * Typed list of Button objects, used for a device's buttons.
 */
package com.dradalor.lutronhome.model;

import java.util.ArrayList;

public class ButtonsList extends ArrayList<Button> {

	private static final long serialVersionUID = 4370789235826705026L;

}
