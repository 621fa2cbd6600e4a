package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.ShadeGroupPresetControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

/**
 * Selects and reads shade group presets; the helper's level holds the preset number, with -1
 * meaning unknown.
 */
public class QSShadeGroupPresetControlStrategy implements ShadeGroupPresetControlStrategy
{
    //******************* comands to be sent to controller
    private static final String SHADE_GROUP_TELNET_PREFIX = "#SHADEGRP,";

    // action numbers
    private static final String SHADE_GROUP_PRESET_NUMBER = ",6";

    private QSShadeGroupPresetControlStrategy() {
    }

    @Override
    public void goToScene(ShadeGroupPresetControlHelper helper, int scene)
    {
        // Scenes outside 0 to 30 are dropped with no command and no UI update.
        if (scene >= 0 && scene <= 30)
        {
            // move shade group to preset
            if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands())
            {
                // send #SHADEGRP command to select the preset for this shade group
                helper.setWasZoneUsed( true );
                if (helper.getZone() != null)
                {
                    // For scene 5 the command is "#SHADEGRP,<id>,6,5".
                    TelnetManager.getInstance().sendCommands(SHADE_GROUP_TELNET_PREFIX + helper.getZone().getIntegrationId() + SHADE_GROUP_PRESET_NUMBER + "," + scene);
                }
            }
            else
            {
                // if no telnet connection just update UI
                helper.updateZoneLevel(scene);
            }

        }
    }

    @Override
    public void handleGroupUpdate(ShadeGroupPresetControlHelper helper, Message msg)
    {
        // update values from response to ?SHADEGRP query
        String updateInfo = (String) msg.obj;
        String[] splitUpdateInfo = updateInfo.split("\\,");

        if (splitUpdateInfo.length > 1)
        {
            // Strips the leading comma from ",6", so only replies for action 6 count.
            if (splitUpdateInfo[0].equals(SHADE_GROUP_PRESET_NUMBER.substring(1)))
            {
                try
                {
                    int currentPresetNumber = Integer.parseInt(splitUpdateInfo[1]);
                    helper.updateZoneLevel(currentPresetNumber);
                }
                catch(NumberFormatException nfe)
                {
                    // A non-numeric preset is shown as -1 instead of keeping a stale preset.
                    helper.updateZoneLevel(-1);
                }
            }
        }
    }

    @Override
    public void groupPresetQuery(ShadeGroupPresetControlHelper helper)
    {
        // send ?SHADEGRP command to get current preset for this shade group
        if (!GUIManager.getInstance().isDemoMode())
        {
            // Skips the query when no zone is set, as goToScene does.
            if (helper.getZone() != null)
            {
                TelnetManager.getInstance().sendCommands("?SHADEGRP," + helper.getZone().getIntegrationId() + SHADE_GROUP_PRESET_NUMBER);
            }
        }
        else
        {
            Message demoUpdate = new Message();
            // The demo reply "6,1" reports preset 1.
            demoUpdate.obj = "6,1";

            this.handleGroupUpdate(helper, demoUpdate);
        }
    }


    //Singleton code
    @SuppressWarnings("ucd")
    /**Gets the singleton instance of QSShadeGroupPresetControlStrategy.
     *
     * @return The singleton instance of QSShadeGroupPresetControlStrategy. */
    public static QSShadeGroupPresetControlStrategy getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /** The singleton instance holder */
    public static class SingletonHolder
    {
        private static final QSShadeGroupPresetControlStrategy INSTANCE = new QSShadeGroupPresetControlStrategy();
    }
}
