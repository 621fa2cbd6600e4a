/*
 * Tracks button usage for the loaded system. An in-memory map of TrackableButton, keyed by unique
 * id, is backed by a SQLite "button" table through the nested DB strategy. load refills the map
 * from the table for one system. update registers a button on first sight, evicting the
 * lowest-ordered entry once 200 are held, and sets a pending-insert flag. write then persists the
 * trackable, inserting if that flag is set and updating otherwise. getTopButtons sorts the cache
 * and resolves entries back to Button objects of the current Project.
 */
package com.dradalor.lutronhome.manager.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradalor.lutronhome.common.DbHelper;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.tracking.model.ITrackable;
import com.dradalor.lutronhome.common.tracking.model.TrackableButton;
import com.dradalor.lutronhome.common.tracking.model.TrackableButtonList;
import com.dradalor.lutronhome.common.tracking.strategy.ITrackableObjectDbStrategy;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.ButtonsList;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TrackableButtonManagerStrategy implements TrackableObjectManagerStrategy
{

    /**
     * Set by insert() and cleared by the next write(). It is not tied to a particular trackable,
     * so update and write must be called in pairs for the same object.
     */
    private boolean isInsert = false;

    /**
     * Cache of the loaded system's trackable buttons, keyed by unique id. It is written under this
     * instance's monitor in load, update and insert.
     */
    private final HashMap<String, TrackableButton> buttonMap = new HashMap<String, TrackableButton>();

    /**
     * insert evicts one entry when the map holds exactly this many.
     */
    private static final int MAX_NUMBER_OF_DEVICES = 200;

    /**
     * The single shared DB helper; its monitor serializes the update, insert and remove
     * statements.
     */
    private static final TrackableButtonDbStrategy dbStrategy = new TrackableButtonDbStrategy();

    private TrackableButtonManagerStrategy()
    {
        // Default Constructor
    }

    public static TrackableButtonManagerStrategy getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void load(final int systemId)
    {
        synchronized (this)
        {
            Thread thread = new Thread(new Runnable()
            {

                @Override
                public void run()
                {

                    TrackableButtonList buttonList = dbStrategy.load(systemId);
                    // Cleared only after the query returns, so the previous system's entries are
                    // replaced by this system's rows.
                    buttonMap.clear();

                    for (TrackableButton button : buttonList)
                    {
                        // Rows sharing a unique id collapse into one entry, and the last row read
                        // wins.
                        buttonMap.put(button.getUniqueId(), button);
                    }
                }
            });
            // run() is invoked directly rather than start(), so the body executes on the calling
            // thread under this lock and the map is refilled before load returns.
            thread.run();
        }
    }

    @Override
    public TrackableButtonList loadAll()
    {
        // Reads every row of every system and leaves the map untouched.
        return dbStrategy.loadAll();
    }

    /**
     * This function MUST be synchronized in order to check to see if a trackable button has been
     * added to the list and add it if necessary
     */
    @Override
    public void write(final ITrackable trackable)
    {
        synchronized (this)
        {

            Thread thread = new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    // isInsert was set by insert() during the preceding update(). Consuming it
                    // here gives exactly one DB insert per newly tracked button; every later write
                    // becomes an update.
                    if (isInsert)
                    {
                        isInsert = false;
                        dbStrategy.insert(trackable);
                    }
                    else
                    {
                        dbStrategy.update(trackable);
                    }
                }
            });
            // As in load, the statement runs on the calling thread before write returns.
            thread.run();
        }
    }

    @Override
    public TrackableButtonList getTrackables()
    {
        // A new list holding the cached objects: changing the list leaves the map alone, but the
        // TrackableButton objects are shared.
        TrackableButtonList buttonList = new TrackableButtonList();
        buttonList.addAll(buttonMap.values());

        return buttonList;
    }

    /**
     * This function MUST be synchronized in order to check to see if the button has been added to
     * the list
     */
    @Override
    public ITrackable update(DradalorDomainObject swiperButton)
    {
        synchronized (this)
        {
            // Throws ClassCastException for any domain object that is not a Button.
            Button button = (Button) swiperButton;
            TrackableButton trackableButton = new TrackableButton(button);

            /*
             * If the button hasn't been tracked yet, we need to put it in the map
             */
            if (!buttonMap.containsKey(trackableButton.getUniqueId()))
            {
                insert(trackableButton);
            }

            // Returns the instance already in the map when the button was tracked before, not the
            // freshly built one, so the caller works on the cached object and its stored counts.
            return buttonMap.get(trackableButton.getUniqueId());
        }
    }

    public ButtonsList getTopButtons(int numberToReturn)
    {
        ButtonsList topButtons = new ButtonsList();
        ArrayList<TrackableButton> list = new ArrayList<TrackableButton>(buttonMap.values());

        // Reverse of TrackableButton's natural ordering, so the entries that compare greatest come
        // first.
        Collections.sort(list, Collections.reverseOrder());

        // A request larger than the cache is clamped; for example, asking for 10 with 4 cached
        // returns at most 4.
        if (numberToReturn > list.size())
        {
            numberToReturn = list.size();
        }

        for (TrackableButton button : list)
        {
            Button tmpBtn = getObjectForTrackable(button);
            // Entries whose device or component no longer resolves are skipped, so the result can
            // hold fewer than numberToReturn.
            if (tmpBtn == null)
            {
                continue;
            }
            // After this add the size is at least 1. A numberToReturn of zero or less therefore
            // never triggers the break below, and every resolvable button is returned.
            topButtons.add(tmpBtn);

            /*
             * If we have reached the number of buttons we set out to find, we break
             */
            if (topButtons.size() == numberToReturn)
            {
                break;
            }
        }

        return topButtons;
    }

    @Override
    public Button getObjectForTrackable(ITrackable trackable)
    {
        // Throws ClassCastException if given a trackable that is not a TrackableButton.
        TrackableButton trackableButton = (TrackableButton) trackable;

        // Returns null if the parent id no longer maps to a device; throws a
        // ClassCastException if it maps to something that is not a Device.
        Device device =
                (Device) Project.getInstance().getDomainObjectFromIntegrationID(
                        trackableButton.getParentId());
        if (device == null)
        {
            return null;
        }

        // Matches on the stored component number among the device's buttons; null when none
        // matches.
        for (Button myButton : device.getButtons())
        {
            if (myButton.getComponentID() == trackableButton.getComponentNumber())
            {
                return myButton;
            }
        }

        return null;
    }

    @Override
    public String getRawHeader()
    {
        // Ends in CRLF so the entries that follow start on a new line.
        return "Buttons:\r\n";
    }

    private static class SingletonHolder
    {
        private static final TrackableButtonManagerStrategy INSTANCE =
                new TrackableButtonManagerStrategy();
    }

    /*
     * Private function to handle the insert of a button into the map. Called by the public
     * update function. This function MUST be called from a synchronized context
     */
    private void insert(TrackableButton trackableButton)
    {

        DebugLog.getInstance().debugLog(
                "Adding button: " + trackableButton.getUniqueId());

        // Marks the next write() as an insert; no DB row exists for this button until then.
        isInsert = true;

        // Eviction triggers only at exactly 200 entries. With the list sorted descending, index
        // 199 is the entry that compares lowest. It is removed from both map and table before the
        // new button is added, so the count stays at 200.
        if (buttonMap.size() == MAX_NUMBER_OF_DEVICES)
        {
            TrackableButtonList list = new TrackableButtonList();
            list.addAll(getTrackables());
            Collections.sort(list, Collections.reverseOrder());
            TrackableButton tempButton = list.get(MAX_NUMBER_OF_DEVICES - 1);
            buttonMap.remove(
                    tempButton.getUniqueId());
            dbStrategy.removeItem(tempButton);
        }

        // Stamped with the loaded system so the later insert and update address that system's row.
        trackableButton.setSystemId(SystemManager.getInstance().getCurrentLoadedSystemID());

        buttonMap.put(
                trackableButton.getUniqueId(), trackableButton);
    }

    /*
     * //////////////////////////////////////////////////////////// //////////// DB STRATEGY ////////
     * ////////////////////////////////////////////////////
     */
    private static class TrackableButtonDbStrategy implements ITrackableObjectDbStrategy
    {

        @Override
        public void update(ITrackable trackableObject)
        {
            // Locks on the shared static instance, so statements from every caller run one at a
            // time.
            synchronized (dbStrategy)
            {

                TrackableButton button = (TrackableButton) trackableObject;

                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // A row is identified by system id plus unique id. The integer system id is
                // concatenated and the unique id is bound as a parameter.
                String whereQuery =
                        "track_system= " + button.getSystemId() + " AND "
                                + "track_unique_id= ?";

                ContentValues values = new ContentValues();
                // Only the usage counters and rank change; the identity columns are written once
                // by insert.
                values.put("track_uses", button.getNumberOfUses());
                values.put("track_days", button.getLastUsedTime());
                values.put("track_rank", button.getRank());

                DebugLog.getInstance().debugLog("Updating Button: " + button.getRawData() + " where " + whereQuery);

                db.update("button", values, whereQuery, new String[] { button.getUniqueId() });
            }

        }

        @Override
        public void insert(ITrackable trackableObject)
        {
            synchronized (dbStrategy)
            {
                TrackableButton button = (TrackableButton) trackableObject;

                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();

                // Column values match the positional reads in loadButtons: system, unique id,
                // parent id, component number, uses, days, rank.
                values.put("track_system", button.getSystemId());
                values.put("track_unique_id", button.getUniqueId());
                values.put("track_button_parent_id", button.getParentId());
                values.put(
                        "track_button_component_number", button.getComponentNumber());
                values.put("track_uses", button.getNumberOfUses());
                values.put("track_days", button.getLastUsedTime());
                values.put("track_rank", button.getRank());

                DebugLog.getInstance().debugLog("Inserting Button: " + button.getRawData());

                db.insert("button", null, values);
            }
        }

        @Override
        public void removeItem(ITrackable trackableObject)
        {
            synchronized (dbStrategy)
            {
                TrackableButton button = (TrackableButton) trackableObject;
                
                String whereQuery =
                        "track_system= " + button.getSystemId() + " AND "
                                + "track_unique_id= ?";

                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

                // Deletes the row evicted from the map in insert(), matched on the same system and
                // unique-id pair as update.
                db.delete("button", whereQuery, new String[] { button.getUniqueId() });
            }

        }

        @Override
        public TrackableButtonList load(final int systemId)
        {
            // The leading space is needed because loadButtons appends the clause directly after
            // the table name.
            String systemListQuery =
                    " where track_system=" + systemId;
            return loadButtons(systemListQuery);
        }

        @Override
        public TrackableButtonList loadAll()
        {
            // An empty clause selects every row of every system.
            return loadButtons("");
        }

        private TrackableButtonList loadButtons(String systemListQuery)
        {
            TrackableButtonList trackableButtons = new TrackableButtonList();

            SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
            // select * makes the positional reads below depend on the table's column order.
            Cursor c = db.rawQuery("select * from button" + systemListQuery, null);
            // An empty result yields an empty list without moving the cursor.
            if (c.getCount() > 0)
            {
                c.moveToFirst();

                do
                {
                    TrackableButton trackableButton = new TrackableButton();

                    // The system id is read from column 0.
                    trackableButton.setSystemId(c.getInt(0));
                    // The remaining columns are read by position: unique id, parent id (later used
                    // as the device's integration id), component number, uses, last-used time and
                    // rank.
                    trackableButton.setUniqueId(c.getString(1));
                    trackableButton.setParentId(c.getInt(2));
                    trackableButton.setComponentNumber(c.getInt(3));
                    trackableButton.setNumberOfUses(c.getInt(4));
                    trackableButton.setLastTimeUsed(c.getInt(5));
                    trackableButton.setRank(c.getDouble(6));

                    trackableButtons.add(trackableButton);
                }
                while (c.moveToNext());
            }

            // Only the cursor is closed here; the database handle is left open.
            c.close();
            return trackableButtons;
        }

    }
}
