/*
 * Controls a dimmed zone on a QS processor by sending #OUTPUT commands keyed by the zone's
 * integration id, and applies ?OUTPUT replies back to the helper's level. Control methods send
 * only when demo mode is off and helper.shouldSendProcCommands() is true, and each send also marks
 * the zone as used. When those checks fail, turnOn, turnOff and goToLevel update the helper's
 * level locally instead, while raise, lower and stop do nothing. In tweaking mode, each level
 * command is followed by zoneLevelQuery so the processor's reply confirms the new level.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSDimmedZoneControlStrategy implements DimmedZoneControlStrategy
{
    private QSDimmedZoneControlStrategy() { }

    public static class SingletonHolder
    {
        private static final QSDimmedZoneControlStrategy INSTANCE = new QSDimmedZoneControlStrategy();
    }

    public static QSDimmedZoneControlStrategy getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void turnOn(DimmedZoneControlHelper helper)
    {
        // The else branch runs both in demo mode and whenever the helper declines to send
        // commands, so in either case the level is shown without reaching the processor.
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed(true);
                // Action 1 sets a level; for example, integration id 12 gives #OUTPUT,12,1,100.
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",1,"
                                          + 100);

                if(helper.isTweaking)
                {
                    zoneLevelQuery(helper);
                }
            }
        }
        else
        {
            helper.updateZoneLevel(100);
        }
    }

    @Override
    public void turnOff(DimmedZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed(true);
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",1,0");

                if(helper.isTweaking)
                {
                    zoneLevelQuery(helper);
                }
            }
        }
        else
        {
            helper.updateZoneLevel(0);
        }
    }

    @Override
    public void goToLevel(DimmedZoneControlHelper helper, int level)
    {
        // Out-of-range levels are ignored entirely, including the local update in the else branch.
        if (level < 0 || level > 100)
        {
            return;
        }

        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed(true);
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",1," + level);

                if(helper.isTweaking)
                {
                    zoneLevelQuery(helper);
                }
            }
        }
        else
        {
            helper.updateZoneLevel(level);
        }
    }

    @Override
    public void raise(DimmedZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed(true);
                // Actions 2, 3 and 4 carry no level: raise sends #OUTPUT,id,2, lower sends ,3 and
                // stop sends ,4, and none of them changes the helper's level locally.
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",2");
            }
        }
    }

    @Override
    public void lower(DimmedZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed(true);
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",3");
            }
        }
    }

    @Override
    public void stop(DimmedZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed(true);
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",4");
            }
        }
    }

    @Override
    public void handleZoneUpdate(DimmedZoneControlHelper helper, Message msg)
    {
        // Replies are read as action then level, for example 1,47.6, and the level is parsed
        // before the action is checked.
        String[] split = ((String) msg.obj).split(",");
        if (split.length > 1)
        {
            try
            {
                float zoneLevel = Float.parseFloat(split[1]);
                // Any fraction between 0 and 1 becomes 1 so that a barely-on zone is not rounded
                // to 0: 0.2 becomes 1, while 47.6 rounds to 48.
                if (zoneLevel > 0 && zoneLevel < 1)
                {
                    zoneLevel = 1;
                }
                int zoneLevelInt = Math.round(zoneLevel);
                // ZoneControlLevelHelper decides which action codes carry a level that should be
                // applied.
                if (ZoneControlLevelHelper.shouldUpdateLevelForAction(split[0]))
                {
                    helper.updateZoneLevel(zoneLevelInt);
                }
            }
            catch (NumberFormatException e)
            {
                // A non-numeric level is logged and the reply is ignored.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void zoneLevelQuery(DimmedZoneControlHelper helper)
    {
        // The query checks only demo mode, not shouldSendProcCommands, so it is sent whenever demo
        // mode is off and a zone is set.
        if (!GUIManager.getInstance().isDemoMode())
        {
            if (helper.getZone() != null)
            {
                TelnetManager.getInstance().sendCommands("?OUTPUT," + helper.getIntegrationId() + ",1");
            }
        }
        else
        {
            // Demo mode fakes a reply with action 1 and level 0 and handles it as if it came from
            // the processor.
            Message demo = new Message();
            demo.obj = "1,0";
            handleZoneUpdate(helper, demo);
        }
    }
}
