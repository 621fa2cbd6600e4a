/*
 * Controls a single shade output through #OUTPUT commands and reads its level back from ?OUTPUT
 * replies. open, close and goToLevel set a level with action 1. raise, lower and stop send actions
 * 2, 3 and 4 and never update the UI level. Outside demo mode, a level is shown only once
 * handleZoneUpdate gets a reply whose action ZoneControlLevelHelper accepts. Demo mode sends
 * nothing and sets the UI directly. goToLevel also sets the UI directly when the helper declines
 * processor commands.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSShadeZoneControlStrategy implements ShadeZoneControlStrategy
{
    //Telnet action numbers
    private static final String RAISE_SHADE_TELNET_COMMAND = ",2";
    private static final String LOWER_SHADE_TELNET_COMMAND = ",3";
    private static final String STOP_SHADE_TELNET_COMMAND = ",4";
    private static final String GO_TO_LEVEL_TELNET_COMMAND = ",1";

    private QSShadeZoneControlStrategy()
    {
    }

    @Override
    public void open(ShadeZoneControlHelper helper)
    {
        // open and close test only demo mode, so they send even when shouldSendProcCommands is
        // false. In live mode with no zone they do nothing at all.
        if (!GUIManager.getInstance().isDemoMode())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed( true );
                //pass in 100 to go to fully open
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + GO_TO_LEVEL_TELNET_COMMAND + "," + 100);
            }
        }
        else
        {
            helper.updateZoneLevel(100);
        }
    }

    @Override
    public void close(ShadeZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed( true );
                //pass in 0 to go to fully closed
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + GO_TO_LEVEL_TELNET_COMMAND + "," + 0);
            }
        }
        else
        {
            helper.updateZoneLevel(0);
        }
    }

    @Override
    public void goToLevel(ShadeZoneControlHelper helper, int newLevel)
    {
        // Levels outside 0 to 100 are dropped silently, not clamped: 101 sends nothing and leaves
        // the UI as it is.
        if(newLevel >= 0 && newLevel <= 100)
        {
            // move shade to specified level
            if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
            {
                // A live call with no zone sends nothing and, unlike the else branch, does not
                // update the UI.
                if (helper.getZone() != null)
                {
                    helper.setWasZoneUsed( true );
                    // For output 9 and level 45 this sends "#OUTPUT,9,1,45".
                    TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + GO_TO_LEVEL_TELNET_COMMAND + "," + newLevel);
                }
            }
            else
            {
                // if no telnet connection just update UI
                helper.updateZoneLevel(newLevel);
            }
        }
    }

    @Override
    public void raise(ShadeZoneControlHelper helper)
    {
        // send raise command for shade
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            // raise, lower and stop send only the action number and leave the UI level to be set
            // from later replies.
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed( true );
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + RAISE_SHADE_TELNET_COMMAND);
            }
        }
    }

    @Override
    public void lower(ShadeZoneControlHelper helper)
    {
        // send lower command for shade
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed( true );
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + LOWER_SHADE_TELNET_COMMAND);
            }
        }
    }

    @Override
    public void stop(ShadeZoneControlHelper helper)
    {
        // send stop command for shade
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null )
            {
                helper.setWasZoneUsed( true );
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + STOP_SHADE_TELNET_COMMAND);
            }
        }
    }

    @Override
    public void handleZoneUpdate(ShadeZoneControlHelper helper, Message msg)
    {
        String updateInfo = (String) msg.obj;
        String[] splitUpdateInfo = updateInfo.split("\\,");

        if (splitUpdateInfo.length > 1)
        {
            try
            {
                // A reply such as "1,0.5" parses to 0.5, is lifted to 1 and rounds to 1. "1,72.4"
                // rounds to 72.
                float currentLevel = Float.parseFloat(splitUpdateInfo[1]);
                // levels between 0 and 1 are raised to 1 so they do not round down to closed
                if ( currentLevel > 0.0f  && currentLevel < 1.0f)
                    currentLevel = 1.0f;
                int convertedLevel = Math.round(currentLevel);

                // check action number to determine relevance of message
                if (ZoneControlLevelHelper.shouldUpdateLevelForAction(splitUpdateInfo[0]))
                {
                    // ZoneControlLevelHelper.shouldUpdateLevelForAction decides which action
                    // numbers count, so other replies are parsed but ignored.
                    helper.updateZoneLevel(convertedLevel);
                }
            }
            catch (NumberFormatException e)
            {
                // A non-numeric level is logged and ignored, keeping the previous UI level.
                // Replies with fewer than two fields are skipped before parsing.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void zoneLevelQuery(ShadeZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode())
        {
            if (helper.getZone() != null)
            {
                // Asks for action 1 using the helper's integration id, e.g. "?OUTPUT,9,1" for id
                // 9.
                TelnetManager.getInstance().sendCommands("?OUTPUT,"
                        + helper.getIntegrationId() + GO_TO_LEVEL_TELNET_COMMAND);
            }

        }
        else
        {
            Message demoUpdate = new Message();
            // Demo mode fakes a "1,0" reply, which shows the shade closed if action 1 passes the
            // action check.
            demoUpdate.obj = "1" + "," + "0";

            this.handleZoneUpdate(helper, demoUpdate);
        }
    }

    //Singleton code
    /**
     * Gets the singleton instance of QSShadeZoneControlStrategy.
     *
     * @return The singleton instance of QSShadeZoneControlStrategy.
     */
    public static QSShadeZoneControlStrategy getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /** The singleton instance holder */
    public static class SingletonHolder
    {
        /**
         * Created once when getInstance first loads the holder class.
         */
        private static final QSShadeZoneControlStrategy INSTANCE = new QSShadeZoneControlStrategy();
    }
}
