/*
 * Tracks zone usage for the loaded system. An in-memory map of TrackableZone, keyed by unique id,
 * is backed by a SQLite "zone" table through the nested DB strategy. update adds unseen zones to
 * the map, evicting one when 200 are held, and flags the next write as an insert. write then
 * inserts or updates the row accordingly. Each DB statement here closes the database afterwards,
 * and zones resolve back to Project objects directly by their stored integration id.
 */
package com.dradalor.lutronhome.manager.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dradalor.lutronhome.common.DbHelper;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.tracking.model.ITrackable;
import com.dradalor.lutronhome.common.tracking.model.TrackableZone;
import com.dradalor.lutronhome.common.tracking.model.TrackableZoneList;
import com.dradalor.lutronhome.common.tracking.strategy.ITrackableObjectDbStrategy;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TrackableZoneManagerStrategy implements TrackableObjectManagerStrategy
{
    private static final String TAG = "TrackableZoneManagerStrategy";

    /**
     * Cache of the loaded system's trackable zones, keyed by unique id. It is written under this
     * instance's monitor in load, update and insert.
     */
    private final HashMap<String, TrackableZone> zoneMap = new HashMap<String, TrackableZone>();

    /**
     * insert evicts one entry when the map holds exactly this many.
     */
    private static final int MAX_NUMBER_OF_DEVICES = 200;

    /**
     * Set by insert() and cleared by the next write(), so update and write must be paired for the
     * same zone.
     */
    private boolean isInsert = false;

    /**
     * The single shared DB helper; its monitor serializes every statement, reads included.
     */
    private static final TrackableZoneDbStrategy dbStrategy = new TrackableZoneDbStrategy();

    private TrackableZoneManagerStrategy()
    {
        // Default Constructor
    }

    public static TrackableZoneManagerStrategy getInstance()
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
                    TrackableZoneList zoneList = dbStrategy.load(systemId);
                    // Cleared after the query returns; duplicate unique ids collapse and the last
                    // row read wins.
                    zoneMap.clear();

                    for (TrackableZone zone : zoneList)
                    {
                        zoneMap.put(zone.getUniqueId(), zone);
                    }
                }
            });
            // run() is called directly, so the reload happens on the calling thread under this
            // lock before load returns.
            thread.run();
        }
    }

    @Override
    public TrackableZoneList loadAll()
    {
        // Reads every row of every system without touching the map.
        return dbStrategy.loadAll();
    }

    /**
     * This function MUST be synchronized in order to check to see if a trackable zone has been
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
                    // The first write after a new zone was registered inserts its row; all later
                    // writes update it.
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
            thread.run();
        }
    }

    @Override
    public TrackableZoneList getTrackables()
    {
        TrackableZoneList zoneList = new TrackableZoneList();
        // A new list of the cached objects; changing the list leaves the map alone, but the zones
        // are shared.
        zoneList.addAll(zoneMap.values());

        return zoneList;
    }

    /**
     * This function MUST be synchronized in order to check to see if the zone has been added to the
     * list
     */
    @Override
    public ITrackable update(DradalorDomainObject swiperZone)
    {
        synchronized (this)
        {
            // Throws ClassCastException for any domain object that is not a Zone.
            Zone zone = (Zone) swiperZone;
            TrackableZone trackableZone = new TrackableZone(zone);

            /*
             * If the zone hasn't been tracked yet, we need to put it in the map
             */
            if (!zoneMap.containsKey(trackableZone.getUniqueId()))
            {
                insert(trackableZone);
            }

            // Returns the cached instance when the zone was already tracked, not the newly built
            // one.
            return zoneMap.get(trackableZone.getUniqueId());
        }
    }

    public ArrayList<Zone> getTopZones(int numberToAdd)
    {
        DebugLog.getInstance().debugLog("TrackableZoneManagerStrategy getting most used Zones");

        ArrayList<Zone> topZones = new ArrayList<Zone>();
        ArrayList<TrackableZone> list = new ArrayList<TrackableZone>(zoneMap.values());

        // Reverse natural ordering puts the entries that compare greatest first.
        Collections.sort(list, Collections.reverseOrder());

        // A request larger than the cache is clamped; for example, 10 requested with 3 cached
        // returns at most 3.
        if (numberToAdd > list.size())
        {
            numberToAdd = list.size();
        }

        for (TrackableZone zone : list)
        {
            Zone tmpZone = getObjectForTrackable(zone);
            // Zones that no longer resolve in the project are skipped, so fewer than numberToAdd
            // may be returned.
            if (tmpZone == null)
            {
                continue;
            }
            // After this add the size is at least 1, so a numberToAdd of zero or less never breaks
            // and every resolvable zone is returned.
            topZones.add(tmpZone);

            /*
             * If we have reached the number of zones we set out to find, we break
             */
            if (topZones.size() == numberToAdd)
            {
                break;
            }
        }

        return topZones;
    }

    @Override
    public Zone getObjectForTrackable(ITrackable trackable)
    {
        TrackableZone trackableZone = (TrackableZone) trackable;
        // The cast throws ClassCastException if the id maps to a non-Zone object; a null from the
        // lookup is returned as is, and getTopZones skips it.
        return (Zone) Project.getInstance().getDomainObjectFromIntegrationID(
                trackableZone.getIntegrationId());
    }

    @Override
    public String getRawHeader()
    {
        // The header ends with a space before CRLF.
        return "Zones: \r\n";
    }

    private static class SingletonHolder
    {
        private static final TrackableZoneManagerStrategy INSTANCE =
                new TrackableZoneManagerStrategy();
    }

    /**
     * Private function to handle the insert of a zone into the map. Called by the public update
     * function. This function MUST be called from a synchronized context
     */
    private void insert(TrackableZone trackableZone)
    {
        // Marks the next write() as an insert; the zone's row is not created until then.
        isInsert = true;

        // Eviction only triggers at exactly 200 entries. Sorted descending, index 199 is the
        // lowest entry, which is dropped from map and table before the new zone goes in.
        if (zoneMap.size() == MAX_NUMBER_OF_DEVICES)
        {
            TrackableZoneList list = new TrackableZoneList();
            list.addAll(zoneMap.values());
            Collections.sort(list, Collections.reverseOrder());
            TrackableZone tempZone = list.get(MAX_NUMBER_OF_DEVICES - 1);
            zoneMap.remove(tempZone.getUniqueId());
            dbStrategy.removeItem(tempZone);
        }

        // Stamped with the loaded system so the later insert and update target that system's row.
        trackableZone.setSystemId(SystemManager.getInstance().getCurrentLoadedSystemID());

        zoneMap.put(trackableZone.getUniqueId(), trackableZone);
    }

    /*
     * //////////////////////////////////////////////////////////// //////////// DB STRATEGY ////////
     * ////////////////////////////////////////////////////
     */
    private static class TrackableZoneDbStrategy implements ITrackableObjectDbStrategy
    {

        @Override
        public void update(ITrackable trackableObject)
        {
            // Locks on the shared static instance, serializing statements from every caller.
            synchronized (dbStrategy)
            {

                TrackableZone zone = (TrackableZone) trackableObject;

                // A row is identified by the concatenated system id plus the bound unique id.
                String whereQuery =
                        "track_system = " + zone.getSystemId() + " AND "
                                + "track_unique_id = ?";

                ContentValues values = new ContentValues();
                values.put("track_uses", zone.getNumberOfUses());
                values.put("track_days", zone.getLastUsedTime());
                values.put("track_rank", zone.getRank());

                DebugLog.getInstance().debugLog(
                        "Updating Zone: " + zone.getRawData() + " where " + whereQuery);

                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                int queryResult = db.update("zone", values, whereQuery, new String[] { zone.getUniqueId() });
                
                // Zero affected rows means no row had this system and unique id; this is only
                // logged, not treated as an error.
                if (queryResult == 0)
                {
                    DebugLog.getInstance().debugLog("Could not update zone at " + whereQuery + " " + zone.getRawData());
                }
                
                // Each DB method here closes the database handle after its statement.
                db.close();
            }
        }

        @Override
        public void insert(ITrackable trackableObject)
        {
            synchronized (dbStrategy)
            {
                TrackableZone zone = (TrackableZone) trackableObject;

                ContentValues values = new ContentValues();
                // Column values match the positional reads in loadZones: system, unique id,
                // integration id, uses, days, rank.
                values.put("track_system", zone.getSystemId());
                values.put("track_unique_id", zone.getUniqueId());
                values.put("track_zone_id", zone.getIntegrationId());
                values.put("track_uses", zone.getNumberOfUses());
                values.put("track_days", zone.getLastUsedTime());
                values.put("track_rank", zone.getRank());
                
                DebugLog.getInstance().debugLog("Inserting Zone: " + zone.getRawData());

                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                long insertResult = db.insert("zone", null, values);
                // SQLiteDatabase.insert returns the new row id, or -1 on failure; the value is
                // only logged.
                Log.d("Insert Result", String.valueOf(insertResult));
                db.close();
            }
        }

        @Override
        public void removeItem(ITrackable trackableObject)
        {
            synchronized (dbStrategy)
            {
                TrackableZone zone = (TrackableZone) trackableObject;

                String whereClause =
                        "track_system= " + trackableObject.getSystemId() + " AND "
                                + "track_unique_id= ?";

                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // Deletes the row evicted in insert(), matched on the same system and unique-id
                // pair as update.
                db.delete("zone", whereClause, new String[] { zone.getUniqueId() });
                db.close();
            }

        }

        @Override
        public TrackableZoneList load(final int systemId)
        {
            // The leading space is needed because loadZones appends the clause directly after the
            // table name.
            String systemsListQuery =
                    " where track_system=" + systemId;

            return loadZones(systemsListQuery);
        }

        @Override
        public TrackableZoneList loadAll()
        {
            // An empty clause selects every row of every system.
            return loadZones("");
        }

        private TrackableZoneList loadZones(String systemListQuery)
        {
            // Reads also take the shared lock, so a query never runs while another statement is
            // between opening and closing the database.
            synchronized (dbStrategy)
            {
                TrackableZoneList trackableZones = new TrackableZoneList();

                SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
                Cursor c =
                        db.rawQuery(
                                "select * from zone"
                                        + systemListQuery, null);

                // An empty result yields an empty list without moving the cursor.
                if (c.getCount() > 0)
                {
                    c.moveToFirst();

                    do
                    {
                        TrackableZone trackableZone = new TrackableZone();

                        // select * makes these positional reads depend on the column order:
                        // system, unique id, integration id, uses, last-used time, rank.
                        trackableZone.setSystemId(c.getInt(0));
                        trackableZone.setUniqueId(c
                                .getString(1));
                        trackableZone.setIntegrationId(c
                                .getInt(2));
                        trackableZone.setNumberOfUses(c.getInt(3));
                        trackableZone.setLastTimeUsed(c.getInt(4));
                        trackableZone.setRank(c.getDouble(5));

                        trackableZones.add(trackableZone);
                    }
                    while (c.moveToNext());
                }
                c.close();
                // Both the cursor and the database handle are closed before the list is returned.
                db.close();
                return trackableZones;
            }
        }
    }
}
