package com.dradalor.lutronhome.model.HWI;

import com.dradalor.lutronhome.model.DradalorDomainObject;

/**
 * A Room within an Area is the most we can ever have for the HWI systems.
 *
 */
public class HWIRoom extends HWIArea {


    /**
     * Constructor 
     * @param parent
     * @param name
     * @param id
     */
	public HWIRoom(DradalorDomainObject parent, String name, int id) {
		super(parent, name,id);
        // Set after the HWIArea constructor has marked the area non-leaf, so rooms end up as
        // leaves.
        mLeafArea = true;
	}

}
