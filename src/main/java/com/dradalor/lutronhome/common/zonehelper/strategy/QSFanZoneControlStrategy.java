/*
 * Sends fan speed changes for a QS zone as #OUTPUT set-level commands keyed by the zone's
 * integration id, and applies ?OUTPUT replies back to the helper. All five speed methods follow
 * one pattern. If demo mode is off, helper.shouldSendProcCommands() is true and a zone is present,
 * they mark the zone used, send the level and, while tweaking, follow up with zoneLevelQuery.
 * Otherwise they set the helper's level locally to the same FanLevels value. The helper therefore
 * holds a raw numeric level, whether it came from a local update or from a processor reply.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.zonehelper.FanZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

/**
 * QS fan strategy; each speed is sent as a set-level command using the level value from
 * DradalorConstant.FanLevels.
 */
public class QSFanZoneControlStrategy implements FanZoneControlStrategy
{
    private QSFanZoneControlStrategy() { }

    public static class SingletonHolder
    {
        private static final QSFanZoneControlStrategy INSTANCE = new QSFanZoneControlStrategy();
    }

    public static QSFanZoneControlStrategy getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void turnOnHigh(FanZoneControlHelper helper)
    {
        // The else branch covers both demo mode and a helper that declines to send, so the helper
        // still moves to the chosen speed without any command being sent.
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed(true);
                // The command is #OUTPUT,<id>,1,<HIGH level>, and the other speed methods differ
                // only in which FanLevels entry they use.
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",1," + DradalorConstant.FanLevels.HIGH.getLevel());

                // While tweaking, the follow-up query makes the processor report back the level it
                // actually applied.
                if(helper.isTweaking)
                {
                    zoneLevelQuery(helper);
                }
            }
        }
        else
        {
            helper.updateZoneLevel(DradalorConstant.FanLevels.HIGH.getLevel());
        }
    }

    @Override
    public void turnOnMediumHigh(FanZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed(true);
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",1," + DradalorConstant.FanLevels.MEDIUM_HIGH.getLevel());
                
                if(helper.isTweaking)
                {
                    zoneLevelQuery(helper);
                }
            }
        }
        else
        {
            helper.updateZoneLevel(DradalorConstant.FanLevels.MEDIUM_HIGH.getLevel());
        }
    }

    @Override
    public void turnOnMedium(FanZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed(true);
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",1," + DradalorConstant.FanLevels.MEDIUM.getLevel());
                
                if(helper.isTweaking)
                {
                    zoneLevelQuery(helper);
                }            
            }
        }
        else
        {
            helper.updateZoneLevel(DradalorConstant.FanLevels.MEDIUM.getLevel());
        }
    }

    @Override
    public void turnOnLow(FanZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed(true);
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",1," + DradalorConstant.FanLevels.LOW.getLevel());
                
                if(helper.isTweaking)
                {
                    zoneLevelQuery(helper);
                }    
            }
        }
        else
        {
            helper.updateZoneLevel(DradalorConstant.FanLevels.LOW.getLevel());
        }
    }

    @Override
    public void turnOff(FanZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed(true);
                // Off is sent the same way as a speed, using the OFF entry's level rather than a
                // separate command.
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",1," + DradalorConstant.FanLevels.OFF.getLevel());
                
                if(helper.isTweaking)
                {
                    zoneLevelQuery(helper);
                }    
            }
        }
        else
        {
            helper.updateZoneLevel(DradalorConstant.FanLevels.OFF.getLevel());
        }
    }

    @Override
    public void handleZoneUpdate(FanZoneControlHelper helper, Message msg)
    {
        // Replies are read as action then level, and the level is rounded to the nearest int (66.7
        // becomes 67); fractions below 1 are not bumped up as they are in the dimmed strategy.
        String[] split = ((String) msg.obj).split(",");
        if (split.length > 1)
        {
            // A non-numeric level throws NumberFormatException to the caller, because nothing here
            // catches it.
            int zoneLevel = Math.round(Float.parseFloat(split[1]));
            // Only actions accepted by ZoneControlLevelHelper update the level.
            if (ZoneControlLevelHelper.shouldUpdateLevelForAction(split[0]))
            {
                helper.updateZoneLevel(zoneLevel);
            }
        }
    }

    @Override
    public void zoneLevelQuery(FanZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode())
        {
            if (helper.getZone() != null)
            {
                // The query is sent whenever demo mode is off and a zone is set, without the
                // shouldSendProcCommands check that the speed methods use.
                TelnetManager.getInstance().sendCommands("?OUTPUT," + helper.getIntegrationId() + ",1");
            }
        }
        else
        {
            // Demo mode builds a reply of action 1 with the OFF level and routes it through
            // handleZoneUpdate, just like a processor reply.
            Message demo = new Message();
            demo.obj = "1," + DradalorConstant.FanLevels.OFF.getLevel();
            handleZoneUpdate(helper, demo);
        }
    }
}
