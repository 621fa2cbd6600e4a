/*
 * Controls a shade group through #SHADEGRP commands and reads its level back from ?SHADEGRP
 * replies. open and close are goToLevel at 100 and 0. goToLevel clamps the level, then either
 * sends it or writes it straight to the UI; it writes to the UI in demo mode or when the helper
 * declines processor commands. raise, lower and stop send only an action number and never touch
 * the UI level. handleZoneUpdate rounds a reported level and applies it only for action 1.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSShadeGroupZoneControlStrategy implements ShadeZoneControlStrategy
{
    //******************* commands to be sent to controller
    private static final String SHADE_GROUP_TELNET_PREFIX = "#SHADEGRP,";

    //Telnet query prefixes
    private static final String SHADE_TELNET_QUERY_PREFIX = "?SHADEGRP,";

    //Telnet action numbers
    private static final String RAISE_SHADE_GRP_TELNET_COMMAND = ",2";
    private static final String LOWER_SHADE_GRP_TELNET_COMMAND = ",3";
    private static final String STOP_SHADE_GRP_TELNET_COMMAND = ",4";
    /**
     * Action 1 is go-to-level, and it is also the action asked for in level queries.
     */
    private static final String GO_TO_LEVEL_TELNET_COMMAND = ",1";

    private QSShadeGroupZoneControlStrategy()
    {
    }

    @Override
    public void open(ShadeZoneControlHelper helper)
    {
        goToLevel(helper, 100);
    }

    @Override
    public void close(ShadeZoneControlHelper helper)
    {
        goToLevel(helper, 0);
    }

    @Override
    public void goToLevel(ShadeZoneControlHelper helper, int level)
    {
        // clamp the level to the range 0 - 100
        if(level > 100)
        {
            // Out-of-range levels are clamped rather than rejected: 150 becomes 100 and -5 becomes
            // 0.
            level = 100;
        }
        else if(level < 0)
        {
            level=0;
        }

        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            // In live mode with no zone, nothing is sent and the UI is not updated either.
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed( true );
                // For group id 4 and level 60 this sends "#SHADEGRP,4,1,60". The UI level is left
                // for handleZoneUpdate to set.
                TelnetManager.getInstance().sendCommands(SHADE_GROUP_TELNET_PREFIX + helper.getZone().getIntegrationId() + GO_TO_LEVEL_TELNET_COMMAND + "," + level);
            }
        }
        else
        {
            //No telnet connection, so just update UI
            helper.updateZoneLevel(level);
        }
    }

    @Override
    public void raise(ShadeZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed( true );
                TelnetManager.getInstance().sendCommands(SHADE_GROUP_TELNET_PREFIX + helper.getZone().getIntegrationId() + RAISE_SHADE_GRP_TELNET_COMMAND);
            }
        }
    }

    @Override
    public void lower(ShadeZoneControlHelper helper)
    {
        // send lower command for shade
        if (!GUIManager.getInstance().isDemoMode())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed( true );
                TelnetManager.getInstance().sendCommands(SHADE_GROUP_TELNET_PREFIX + helper.getZone().getIntegrationId() + LOWER_SHADE_GRP_TELNET_COMMAND);
            }
        }
    }

    @Override
    public void stop(ShadeZoneControlHelper helper)
    {
        // send stop command for shade
        if (!GUIManager.getInstance().isDemoMode())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed( true );
                TelnetManager.getInstance().sendCommands(SHADE_GROUP_TELNET_PREFIX + helper.getZone().getIntegrationId() + STOP_SHADE_GRP_TELNET_COMMAND);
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
                // The level is parsed as a float, so a reply such as "1,57.6" gives 57.6.
                float currentLevel = Float.parseFloat(splitUpdateInfo[1]);
                // levels between 0 and 1 are raised to 1 so they do not round down to closed
                if ( currentLevel > 0.0f  && currentLevel < 1.0f)
                    currentLevel = 1.0f;
                // Math.round gives 58 for 57.6. A level of 0.4 would round to 0 without the lift
                // above, but becomes 1. A bad number is logged and the level left unchanged.
                int convertedLevel = Math.round(currentLevel);
                // Only action 1 updates the level; replies with other action numbers are parsed
                // and then dropped.
                if (splitUpdateInfo[0].equals("1"))
                {
                    helper.updateZoneLevel(convertedLevel);
                }
            }
            catch (NumberFormatException e)
            {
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
                // This query uses helper.getIntegrationId(), while the commands above use the
                // zone's id. An id of 4 gives "?SHADEGRP,4,1".
                TelnetManager.getInstance().sendCommands(SHADE_TELNET_QUERY_PREFIX + helper.getIntegrationId() + GO_TO_LEVEL_TELNET_COMMAND);
            }

        }
        else
        {
            Message demoUpdate = new Message();
            // Demo mode feeds a fake "1,0" reply, so the group shows as closed.
            demoUpdate.obj = "1" + "," + "0";

            this.handleZoneUpdate(helper, demoUpdate);
        }
    }

    //Singleton code
    /** Gets the singleton instance of QSShadeGroupZoneControlStrategy.
     *
     * @return The singleton instance of QSShadeGroupZoneControlStrategy. */
    public static QSShadeGroupZoneControlStrategy getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /** The singleton instance holder */
    public static class SingletonHolder
    {
        /**
         * Created once when getInstance first loads the holder class.
         */
        private static final QSShadeGroupZoneControlStrategy INSTANCE = new QSShadeGroupZoneControlStrategy();
    }
}
