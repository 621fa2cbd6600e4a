/*
 * Sends raise, lower and stop commands for a horizontal sheer shade and adds zero-cross feedback
 * on top of the venetian behaviour it inherits. zoneLevelQuery runs the inherited query first,
 * then asks for action 28. handleZoneUpdate passes every reply to the inherited handler before
 * checking for action 28. In demo mode nothing is sent, and a fixed "28,1" reply is fed straight
 * into handleZoneUpdate.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.HorizontalSheerZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingHorizontalSheerZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSHorizontalSheerZoneControlStrategy extends QSVenetianZoneControlStrategy
{
    /**
     * Creates a new instance of QSHorizontalSheerZoneControlStrategy
     */
    protected QSHorizontalSheerZoneControlStrategy()
    {
        super();
    }

    @Override
    public void raise(VenetianZoneControlHelper helper)
    {
        // send raise command for horizontal shade
        if (!GUIManager.getInstance().isDemoMode())
        {
            // Only demo mode suppresses the command. Neither shouldSendProcCommands nor a null
            // zone is checked here, and no UI level is updated.
            helper.setWasZoneUsed( true );
            // With integration id 7 this sends "#OUTPUT,7,2". Lower and stop differ only in the
            // trailing action number, 3 and 4.
            TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + ",2");
        }
    }

    @Override
    public void lower(VenetianZoneControlHelper helper)
    {
        // send lower command for horizontal shade
        if (!GUIManager.getInstance().isDemoMode())
        {
            helper.setWasZoneUsed( true );
            TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + ",3");
        }
    }

    @Override
    public void stop(VenetianZoneControlHelper helper)
    {
        // send stop command for horizontal shade
        if (!GUIManager.getInstance().isDemoMode())
        {
            helper.setWasZoneUsed( true );
            TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + ",4");
        }
    }

    @Override
    public void zoneLevelQuery(VenetianZoneControlHelper helper)
    {
        super.zoneLevelQuery(helper);

        if (!GUIManager.getInstance().isDemoMode())
        {
            if (helper.getZone() != null)
            {
                TelnetManager.getInstance().sendCommands("?OUTPUT,"
                        + helper.getIntegrationId() + ",28");
            }
        }
        else
        {
            // Demo mode fakes a reply with action 28 and value 1, so the zero-cross path runs
            // without a controller.
            Message demoUpdate = new Message();
            demoUpdate.obj = "28" + "," + "1";

            this.handleZoneUpdate(helper, demoUpdate);
        }
    }

    @Override
    public void handleZoneUpdate(VenetianZoneControlHelper helper, Message msg)
    {
        // The inherited handler sees every message first, so whatever it does with the message
        // still happens before the action-28 check.
        super.handleZoneUpdate(helper, msg);

        String updateInfo = (String) msg.obj;
        // For "28,1" this yields ["28", "1"]. A message with no comma gives a single field and
        // fails the length check below.
        String[] splitUpdateInfo = updateInfo.split("\\,");

        // action 28 reports the zero cross feedback
        if (splitUpdateInfo.length > 1 && splitUpdateInfo[0].equals("28"))
        {
            // Only the two helper types that define handleZeroCross receive the value; any other
            // helper ignores action 28. A non-integer value makes Integer.parseInt throw
            // NumberFormatException out of this method.
            if (helper instanceof HorizontalSheerZoneControlHelper)
                ((HorizontalSheerZoneControlHelper) helper).handleZeroCross(Integer.parseInt(splitUpdateInfo[1]));
            else if (helper instanceof TweakingHorizontalSheerZoneControlHelper)
                ((TweakingHorizontalSheerZoneControlHelper) helper).handleZeroCross(Integer.parseInt(splitUpdateInfo[1]));
        }

    }

    /**
     * The singleton instance holder
     */
    public static class SingletonHolder
    {
        /**
         * The JVM creates this instance once, when getInstance first loads the holder class.
         */
        private static final QSHorizontalSheerZoneControlStrategy INSTANCE = new QSHorizontalSheerZoneControlStrategy();
    }

    /**
     * Gets the singleton instance of QSHorizontalSheerZoneControlStrategy.
     * 
     * @return The singleton instance of QSHorizontalSheerZoneControlStrategy.
     */
    public static QSHorizontalSheerZoneControlStrategy getInstance()
    {
        return SingletonHolder.INSTANCE;
    }
}
