/*
 * Switches an output fully on or off with #OUTPUT action 1 at level 100 or 0, and maps any
 * reported level to one of those two values. Outside demo mode, the level shown comes from replies
 * passed to handleZoneUpdate. In demo mode, or when the helper declines processor commands, turnOn
 * and turnOff set 100 or 0 on the UI directly. A tweaking helper also gets a level query right
 * after each command is sent.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.SwitchedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSSwitchZoneControlStrategy implements SwitchedZoneControlStrategy
{
    private QSSwitchZoneControlStrategy()
    {
    }

    @Override
    public void turnOn(SwitchedZoneControlHelper helper)
    {
        // send on command for switch
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed( true );
                // For output 3 this sends "#OUTPUT,3,1,100". With no zone, nothing is sent and the
                // UI is not updated.
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",1" + "," + "100");

                // if tweaking, query the resulting level
                if (helper.isTweaking)
                {
                    // Only a tweaking helper gets this follow-up query, and only after the command
                    // itself was sent.
                    zoneLevelQuery( helper );
                }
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
        // send off command for switch
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed( true );
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",1" + "," + "0");

                // if tweaking, query the resulting level
                if (helper.isTweaking)
                {
                    zoneLevelQuery( helper );
                }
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
        String updateInfo = (String) msg.obj;
        String[] splitUpdateInfo = updateInfo.split("\\,");

        if (splitUpdateInfo.length > 1)
        {
            try
            {
                float currentLevel = Float.parseFloat(splitUpdateInfo[1]);

                // Switch is either on (100) or off(0).  Convert to one or the other if it's not already.
                if ( ZoneControlLevelHelper.shouldUpdateLevelForAction(splitUpdateInfo[0]))
                {
                    // Any positive level counts as on: "1,37.5" sets 100, while "1,0" or a
                    // negative level sets 0.
                    if(currentLevel <= 0)
                    {
                        helper.updateZoneLevel(0);
                    }
                    else
                    {
                        helper.updateZoneLevel(100);
                    }
                }
            }
            catch (NumberFormatException e)
            {
                // A non-numeric level is logged and the switch state is left unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void zoneLevelQuery(SwitchedZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode())
        {
            if (helper.getZone() != null)
            {
                // Uses the helper's integration id, e.g. "?OUTPUT,3,1" for id 3.
                TelnetManager.getInstance().sendCommands("?OUTPUT,"
                        + helper.getIntegrationId() + ",1");
            }

        }
        else
        {
            Message demoUpdate = new Message();
            // The fake "1,0" reply shows the switch as off in demo mode if action 1 passes the
            // action check.
            demoUpdate.obj = "1" + "," + "0";

            this.handleZoneUpdate(helper, demoUpdate);
        }
    }

    //Singleton code
    /** Gets the singleton instance of QSSwitchZoneControlStrategy.
     *
     * @return The singleton instance of QSSwitchZoneControlStrategy. */
    public static QSSwitchZoneControlStrategy getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /** The singleton instance holder */
    public static class SingletonHolder
    {
        /**
         * Created once when getInstance first loads the holder class.
         */
        private static final QSSwitchZoneControlStrategy INSTANCE = new QSSwitchZoneControlStrategy();
    }
}
