/*
 * Controls an on/off zone on an HWI processor. turnOn and turnOff send FADEDIM commands at full or
 * zero to the zone's bracketed address, and zoneLevelQuery sends an RDL request whose reply later
 * reaches handleZoneUpdate. Replies are collapsed to just 0 or 100 on the helper. In GUIManager
 * demo mode no telnet traffic is sent, and turnOn and turnOff set the helper's level directly.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.SwitchedZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HWI.HWIZone;

public class HWISwitchZoneControlStrategy implements SwitchedZoneControlStrategy
{
    private static final String FADE_DIMMER_TELNET_COMMAND = "FADEDIM,";
    private static final String QUERY_DIMMER_LEVEL_TELNET_COMMAND = "RDL,";
    /**
     * The arguments are the level followed by two zero fields, and the caller appends [address];
     * for example, turnOn gives FADEDIM,100,0,0,[A].
     */
    private static final String TURN_LIGHT_OFF_TELNET_ARGUMENT = "0,0,0,";
    private static final String TURN_LIGHT_ON_TELNET_ARGUMENT = "100,0,0,";
    private static final String QUERY_GET_DIMMER_LEVEL = "DL";

    private HWISwitchZoneControlStrategy() { }

    public static class SingletonHolder
    {
        private static final HWISwitchZoneControlStrategy INSTANCE = new HWISwitchZoneControlStrategy();
    }

    public static HWISwitchZoneControlStrategy getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void turnOn(SwitchedZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode())
        {
            HWIZone zone = (HWIZone) helper.getZone();
            if (zone != null)
            {
                String command = FADE_DIMMER_TELNET_COMMAND + TURN_LIGHT_ON_TELNET_ARGUMENT + "[" + zone.getAddress() + "]";
                TelnetManager.getInstance().sendCommands(command);
            }
        }
        else
        {
            helper.updateZoneLevel(100);
        }
    }

    @Override
    public void turnOff(SwitchedZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode())
        {
            HWIZone zone = (HWIZone) helper.getZone();
            if (zone != null)
            {
                String command = FADE_DIMMER_TELNET_COMMAND + TURN_LIGHT_OFF_TELNET_ARGUMENT + "[" + zone.getAddress() + "]";
                TelnetManager.getInstance().sendCommands(command);
            }
        }
        else
        {
            helper.updateZoneLevel(0);
        }
    }

    @Override
    public void handleZoneUpdate(SwitchedZoneControlHelper helper, Message msg)
    {
        // The first field is never checked, so any reply with at least three fields updates the
        // level.
        String[] split = ((String) msg.obj).split(",");

        int length = split.length;
        try
        {
            if (length > 2)
            {
                float zonelevel = Float.parseFloat(split[2]); // zonelevel comes out of HWI as a float: [0, 100]
                // A level in (0,1) is bumped to 1 so that it still counts as on after rounding.
                if (zonelevel > 0 && zonelevel < 1)
                {
                    zonelevel = 1;
                }
                int roundedLevel = Math.round(zonelevel);
                // The level is binary here: a rounded 0 gives 0 and anything above it gives 100,
                // so 0.3 becomes 1 and then 100, and 62 becomes 100; a negative rounded value
                // leaves the helper unchanged.
                if (roundedLevel == 0)
                {
                    helper.updateZoneLevel(0);
                }
                else if (roundedLevel > 0) // Take the stance that any level we should be on
                {
                    helper.updateZoneLevel(100);
                }
            }
        }
        catch (NumberFormatException e)
        {
            // Malformed numbers are dropped silently, without logging.
            return;
        }
    }

    @Override
    public void zoneLevelQuery(SwitchedZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode())
        {
            HWIZone zone = (HWIZone) helper.getZone();
            if (zone != null)
            {
                String command = QUERY_DIMMER_LEVEL_TELNET_COMMAND + "[" + zone.getAddress() + "]";
                TelnetManager.getInstance().sendCommands(command);
            }
        }
        else
        {
            Message demo = new Message();
            demo.obj = QUERY_GET_DIMMER_LEVEL + ",0";
            handleZoneUpdate(helper, demo);
        }
    }
}
