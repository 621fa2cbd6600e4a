/*
 * Exposes the inherited DevicePageHelper keypad list, letting the detail fragment turn a page
 * index into a Device.
 */
package com.dradalor.lutronhome.tablet.hg.favkeypads;

import android.content.Context;

import com.dradalor.lutronhome.model.DevicesList;
import com.dradalor.lutronhome.tablet.DevicePageHelper;

public class FavoriteKeypadPagerHelper extends DevicePageHelper {
    
    public FavoriteKeypadPagerHelper( Context context ) {
        super( context );
    }
    
    public DevicesList getDeviceList() {
    	return mDevicesToBeShown;
    }
    
}
