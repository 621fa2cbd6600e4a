/*
 * Drives a shade zone on an HWI processor by building text commands from the zone's bracketed
 * address and sending them through TelnetManager, then turns DL replies back into a 0-100 level on
 * the helper. Each control method first checks GUIManager demo mode. Outside demo mode, a command
 * goes out only when the helper's zone is non-null. In demo mode, open, close and goToLevel set
 * the helper's level directly, while raise, lower and stop do nothing. Outside demo mode, sending
 * a command never changes the helper's level itself; the level changes only when a reply reaches
 * handleZoneUpdate.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HWI.HWIZone;

public class HWIShadeZoneControlStrategy implements ShadeZoneControlStrategy
{
    /**
     * Commands are built as prefix, then arguments, then "[address]"; for example, open on address
     * A gives RTDIM,100,0,[A].
     */
    private static final String MOTOR_CONTROL_TELNET_COMMAND = "RTDIM,";
    private static final String OPEN_SHADE_TELNET_COMMAND = "100,0,";
    private static final String CLOSE_SHADE_TELNET_COMMAND = "0,0,";
    private static final String FADE_DIMMER_TELNET_COMMAND = "FADEDIM,";
    private static final String STOP_DIMMER_TELNET_COMMAND = "STOPDIM,";
    private static final String QUERY_DIMMER_LEVEL_TELNET_COMMAND = "RDL,";
    private static final String DEFAULT_FADE_AND_DELAY_TIME = ",0,0,";
    private static final String QUERY_GET_DIMMER_LEVEL = "DL";

    private HWIShadeZoneControlStrategy() { }

    /**
     * The holder class is initialised, and the single instance built, on the first getInstance
     * call.
     */
    public static class SingletonHolder
    {
        private static final HWIShadeZoneControlStrategy INSTANCE = new HWIShadeZoneControlStrategy();
    }

    public static HWIShadeZoneControlStrategy getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void open(ShadeZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode())
        {
            HWIZone zone = (HWIZone) helper.getZone();
            if (zone != null)
            {
                String command = MOTOR_CONTROL_TELNET_COMMAND + OPEN_SHADE_TELNET_COMMAND + "[" + zone.getAddress() + "]";
                TelnetManager.getInstance().sendCommands(command);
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
            HWIZone zone = (HWIZone) helper.getZone();
            if (zone != null)
            {
                String command = MOTOR_CONTROL_TELNET_COMMAND + CLOSE_SHADE_TELNET_COMMAND + "[" + zone.getAddress() + "]";
                TelnetManager.getInstance().sendCommands(command);
            }
        }
        else
        {
            helper.updateZoneLevel(0);
        }
    }


    @Override
    public void goToLevel(ShadeZoneControlHelper helper, int level)
    {
        // Levels outside 0-100 are dropped before any command or demo update, so neither the
        // processor nor the helper sees them.
        if (level < 0 || level > 100)
        {
            return;
        }

        if (!GUIManager.getInstance().isDemoMode())
        {
            HWIZone zone = (HWIZone) helper.getZone();
            if (zone != null)
            {
                // For level 42 this sends FADEDIM,42,0,0,[A], where the two zero fields are the
                // ones named fade time and delay time.
                String command = FADE_DIMMER_TELNET_COMMAND + level + DEFAULT_FADE_AND_DELAY_TIME + "[" + zone.getAddress() + "]";
                TelnetManager.getInstance().sendCommands(command);
            }
        }
        else
        {
            helper.updateZoneLevel(level);
        }
    }

    @Override
    public void raise(ShadeZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode())
        {
            HWIZone zone = (HWIZone) helper.getZone();
            if (zone != null)
            {
                // Raise sends the same RTDIM command as open, and lower the same as close, but
                // unlike those two they leave the helper's level alone in demo mode.
                String command = MOTOR_CONTROL_TELNET_COMMAND + OPEN_SHADE_TELNET_COMMAND + "[" + zone.getAddress() + "]";
                TelnetManager.getInstance().sendCommands(command);
            }
        }
    }

    @Override
    public void lower(ShadeZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode())
        {
            HWIZone zone = (HWIZone) helper.getZone();
            if (zone != null)
            {
                String command = MOTOR_CONTROL_TELNET_COMMAND + CLOSE_SHADE_TELNET_COMMAND + "[" + zone.getAddress() + "]";
                TelnetManager.getInstance().sendCommands(command);
            }
        }
    }

    @Override
    public void stop(ShadeZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode())
        {
            HWIZone zone = (HWIZone) helper.getZone();
            if (zone != null)
            {
                // STOPDIM takes only the address, for example STOPDIM,[A].
                String command = STOP_DIMMER_TELNET_COMMAND + "[" + zone.getAddress() + "]";
                TelnetManager.getInstance().sendCommands(command);
            }
        }
    }

    @Override
    public void handleZoneUpdate(ShadeZoneControlHelper helper, Message msg)
    {
        // The third comma-separated field is read as the level, for example x in DL,y,x; replies
        // with fewer than three fields are ignored.
        String[] split = ((String) msg.obj).split(",");
        if (split.length > 2)
        {
            try
            {
                float zonelevel = Float.parseFloat(split[2]); // zone level comes out of HWI as a float: [0, 100]
                // A level strictly between 0 and 1 is raised to 1 so rounding cannot report a
                // slightly open shade as 0: 0.3 becomes 1, while 37.5 rounds to 38.
                if (zonelevel > 0 && zonelevel < 1)
                {
                    zonelevel = 1;
                }
                int zoneLevelInt = Math.round(zonelevel);
                // The level is parsed for every reply, but it is applied to the helper only when
                // the first field is DL.
                if (split[0].equals(QUERY_GET_DIMMER_LEVEL))
                {
                    helper.updateZoneLevel(zoneLevelInt);
                }
            }
            catch (NumberFormatException e)
            {
                // A non-numeric level field is logged and the reply is discarded.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void zoneLevelQuery(ShadeZoneControlHelper helper)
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
            // With no processor to ask in demo mode, a locally built reply string is routed
            // through handleZoneUpdate instead of a telnet query.
            Message demo = new Message();
            demo.obj = QUERY_GET_DIMMER_LEVEL + ",0";
            handleZoneUpdate(helper, demo);
        }
    }
}
