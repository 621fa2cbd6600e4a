/*
 * Adapts the venetian group strategy for a horizontal sheer shade group. raise, lower and stop
 * send #SHADEGRP commands in place of the inherited ones. Level queries and replies also cover a
 * zero-cross value, which is reported under action 28. Both zoneLevelQuery and handleZoneUpdate
 * call the parent first and then add the zero-cross step, so the inherited level handling still
 * runs for every query and reply.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.HorizontalSheerZeroCrossHandler;
import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSHorizontalSheerGroupZoneControlStrategy extends QSVenetianGroupZoneControlStrategy
{
    protected QSHorizontalSheerGroupZoneControlStrategy() { }

    public static class SingletonHolder
    {
        private static final QSHorizontalSheerGroupZoneControlStrategy INSTANCE = new QSHorizontalSheerGroupZoneControlStrategy();
    }

    public static QSHorizontalSheerGroupZoneControlStrategy getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void raise(VenetianZoneControlHelper helper)
    {
        // These methods check only demo mode, not the zone, and in demo mode they do nothing.
        // Actions 2, 3 and 4 are raise, lower and stop, so raising group 7 sends #SHADEGRP,7,2.
        if (!GUIManager.getInstance().isDemoMode())
        {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + helper.getIntegrationId() + ",2");
        }
    }

    @Override
    public void lower(VenetianZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode())
        {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + helper.getIntegrationId() + ",3");
        }
    }

    @Override
    public void stop(VenetianZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode())
        {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + helper.getIntegrationId() + ",4");
        }
    }

    @Override
    public void zoneLevelQuery(VenetianZoneControlHelper helper)
    {
        super.zoneLevelQuery(helper);

        // Query the zero-cross position
        if (!GUIManager.getInstance().isDemoMode())
        {
            if (helper.getZone() != null)
            {
                // Action 28 asks the group for its zero-cross position, and the reply is handled
                // in handleZoneUpdate as 28,<value>.
                TelnetManager.getInstance().sendCommands("?SHADEGRP," + helper.getIntegrationId() + ",28");
            }
        }
        else
        {
            // Demo mode defaults the zero-cross value to 1
            Message demo = new Message();
            demo.obj = "28,1";
            handleZoneUpdate(helper, demo);
        }
    }

    @Override
    public void handleZoneUpdate(VenetianZoneControlHelper helper, Message msg)
    {
        super.handleZoneUpdate(helper, msg);

        String[] split = ((String) msg.obj).split(",");
        if (split.length > 1)
        {
            // A reply such as 28,1 passes its value to the helper, which must implement
            // HorizontalSheerZeroCrossHandler or the cast throws; a non-integer value throws
            // NumberFormatException from parseInt.
            if (split[0].equals("28"))
            {
                ((HorizontalSheerZeroCrossHandler) helper).handleZeroCross(Integer.parseInt(split[1]));
            }
        }
    }
}
