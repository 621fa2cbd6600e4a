/*
 * Drives a motor output over telnet. raise, lower and stop each send an #OUTPUT command with
 * action 2, 3 or 4, then record that same action number as the helper's zone level. Commands go
 * out only outside demo mode, when the helper allows processor commands and has a zone. The level
 * update happens every time. Replies are ignored, so zoneLevelQuery never changes the level.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.MotorZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSMotorZoneControlStrategy implements MotorZoneControlStrategy
{
    //Telnet action numbers
    private static final String RAISE_MOTOR_TELNET_COMMAND = ",2";
    /**
     * Each constant is appended after the integration id, so id 12 with the lower action gives
     * "#OUTPUT,12,3".
     */
    private static final String LOWER_MOTOR_TELNET_COMMAND = ",3";
    private static final String STOP_MOTOR_TELNET_COMMAND = ",4";

    /**
     * Creates a new instance of QSMotorZoneControlStrategy
     **/
    private QSMotorZoneControlStrategy()
    {
    }

    @Override
    public void raise(MotorZoneControlHelper helper)
    {
        // send raise command for motor
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed( true );
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + RAISE_MOTOR_TELNET_COMMAND);
            }
        }

        // Runs even when no command was sent, so the UI shows 2 in demo mode, without a zone, or
        // when processor commands are off.
        helper.updateZoneLevel(2);
    }

    @Override
    public void lower(MotorZoneControlHelper helper)
    {
        // send lower command for motor
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed( true );
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + LOWER_MOTOR_TELNET_COMMAND);
            }
        }

        helper.updateZoneLevel(3);
    }

    @Override
    public void stop(MotorZoneControlHelper helper)
    {
        // send stop command for motor
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
        {
            if (helper.getZone() != null)
            {
                helper.setWasZoneUsed( true );
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + STOP_MOTOR_TELNET_COMMAND);
            }
        }

        helper.updateZoneLevel(4);
    }

    @Override
    public void handleZoneUpdate(MotorZoneControlHelper helper, Message msg)
    {
        // feedback for motors is ignored
    }

    @Override
    public void zoneLevelQuery(MotorZoneControlHelper helper)
    {
        if (!GUIManager.getInstance().isDemoMode())
        {
            // The query is sent without the null-zone check the movement commands use.
            TelnetManager.getInstance().sendCommands( "?OUTPUT," + helper.getIntegrationId() + ",1");
        }
        else
        {
            Message demoUpdate = new Message();
            // The fake "1,4" reply is passed to handleZoneUpdate, which discards it, so demo mode
            // leaves the level unchanged here.
            demoUpdate.obj = "1,4";

            this.handleZoneUpdate(helper, demoUpdate);
        }
    }

    //Singleton code
    /**
     * Gets the singleton instance of QSMotorZoneControlStrategy.
     *
     * @return The singleton instance of QSMotorZoneControlStrategy.
     */
    public static QSMotorZoneControlStrategy getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The singleton instance holder
     */
    public static class SingletonHolder
    {
        /**
         * Created once by the JVM when getInstance first loads this holder. The private
         * constructor leaves getInstance as the only way to reach it.
         */
        private static final QSMotorZoneControlStrategy INSTANCE = new QSMotorZoneControlStrategy();
    }
}
