/*
 * Owns the SQLite database of saved systems and favourite zones, reached through one lazily
 * created instance. SQLiteOpenHelper calls onCreate for a new file, which builds the current
 * schema and seeds the three demo systems. For an older file it calls onUpgrade, which applies
 * each numbered migration between the stored version and VERSION in order. The system table's
 * column order matters: the seed inserts give values by position, and the serial-number migration
 * copies rows through two column lists that must line up one to one.
 */
package com.dradalor.lutronhome.common;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradalor.lutronhome.GUIGlobalSettings;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Demo ids stored in sys_demo_id. The version 2 migration also matches RA2_SYSTEM_ID and
     * HWQS_SYSTEM_ID against sys_id, relying on the first two seeded rows having received those
     * row ids.
     */
    public final static int RA2_SYSTEM_ID = 1;
    public final static int HWQS_SYSTEM_ID = 2;
    public final static int HWI_SYSTEM_ID = 3;
    private static final String DB_NAME = "lhc_systems.db";
    /**
     * Raise this and add a case in onUpgrade for each schema change; SQLiteOpenHelper compares it
     * with the version stored in the file.
     */
    private static final int VERSION = 3;
    /**
     * Schema versions at which each onUpgrade step applies.
     */
    private final static int DEMO_COLUMN_WITH_HWI = 2;
    private final static int SERIAL_NUMBER_UPDATE = 3;


    public static final String track_system = "track_system";
    public static final String button_parent_id = "track_button_parent_id";
    public static final String button_number = "track_button_component_number";
    public static final String zone_integration_id = "track_zone_id";
    public static final String track_unique_id = "track_unique_id";
    public static final String track_uses = "track_uses";
    public static final String track_rank = "track_rank";
    public static final String track_days = "track_days";

    public static final String track_button_table = "button";
    public static final String track_zone_table = "zone";

    public static final String sys_id = "sys_id";
    public static final String sys_name = "sys_name";
    public static final String sys_address = "sys_address";
    public static final String sys_telnetport = "sys_telnetport";
    public static final String sys_username = "sys_username";
    public static final String sys_password = "sys_password";
    public static final String sys_timestamp = "sys_timestamp";
    public static final String sys_type = "sys_type";
    public static final String sys_favobjpath = "sys_favobjpath";
    public static final String sys_favobjtype = "sys_favobjtype";
    public static final String sys_favobjpgnum = "sys_favobjpgnum";
    public static final String sys_laststatepath = "sys_laststatepath";
    public static final String sys_laststatetype = "sys_laststatetype";
    public static final String sys_laststatepgnum = "sys_laststatepgnum";
    public static final String sys_downloadport = "sys_downloadport";
    public static final String sys_adotc_customer_id = "sys_adotc_customer_id";
    public static final String sys_adotc_device_id = "sys_adotc_device_id";
    public static final String sys_serial_number = "sys_serial_number";
    public static final String sys_guid = "sys_guid";
    /**
     * The seeded demo rows carry one of the *_SYSTEM_ID values here; rows present before the
     * version 2 migration get its default 0 unless their sys_id is 1 or 2.
     */
    private static final String sys_demo_id = "sys_demo_id";

    public static final String sys_comm_mode = "sys_comm_mode";

    private static final String favzone_id = "favzone_id";
    public static final String favzone_system = "favzone_system";
    public static final String favzone_type = "favzone_type";
    public static final String favzone_path = "favzone_path";

    /**
     * The holder class loads on the first call, so the helper is built then and reads
     * GUIGlobalSettings.getContext() only at that moment.
     */
    public static DbHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final DbHelper INSTANCE = new DbHelper();
    }

    private DbHelper() {
        // A null cursor factory makes SQLiteOpenHelper use the default one.
        super(GUIGlobalSettings.getContext(), DB_NAME, null, VERSION);
    }

    /**
     * Runs only when the database file is new. The demo rows are inserted with a null sys_id, so
     * on the empty table SQLite assigns row ids 1, 2 and 3 in insert order, matching
     * RA2_SYSTEM_ID, HWQS_SYSTEM_ID and HWI_SYSTEM_ID in the same rows' sys_demo_id. Each insert
     * gives all 21 values by position, in addSystemTable's column order.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // favzone rows refer to system rows through favzone_system.
        addSystemTable(db);

        // favzone_id is an integer primary key, so SQLite assigns it when a row is inserted with a
        // null id.
        db.execSQL("create table favzone ("
                + DbHelper.favzone_id + " integer primary key,"
                + DbHelper.favzone_path + " text,"
                + DbHelper.favzone_type + " int,"
                + DbHelper.favzone_system
                + " integer,"
                + "FOREIGN KEY("
                + DbHelper.favzone_system + ") REFERENCES " + "system" + "(" + DbHelper.sys_id + ")"
                + ");");

        // store ra2 demo system in db
        db.execSQL("insert into " + "system" + " values(" + // sys_id
                "null, "
                + // sys_name
                "'RadioRA 2 Demo', "
                + // sys_address
                "'0.0.0.0', "
                + // sys_telnetport
                "23, "
                + // sys_downloadport
                "80, "
                + // sys_username
                "'mobileapp', "
                + // sys_password
                "'', "
                + // sys_timestamp
                "null, "
                + // sys_type
                "0, "
                + // sys_favobjpath
                "null, "
                + // sys_favobjtype
                "-1, "
                + // sys_favobjpgnum
                "0, "
                + // sys_laststatepath
                "null, "
                + // sys_laststatetype
                "-1, "
                + // sys_laststatepgnum
                "0, "
                + // sys_adotc_customer_id
                "-1, "
                + // sys_adotc_device_id
                "-1, "
                + // sys_comm_mode
                "-1, "
                + //sys_serial_number
                "'hwqsdemoser', "
                + //sys_guid
                "'hwqsdemoguid', "
                + //sys_demo_id
                RA2_SYSTEM_ID + ");");

        // store hwqs demo system in db
        db.execSQL("insert into " + "system" + " values(" + // sys_id
                "null, "
                + // sys_name
                "'Homeworks QS Demo', "
                + // sys_address
                "'0.0.0.0', "
                + // sys_telnetport
                "23, "
                + // sys_downloadport
                "80, "
                + // sys_username
                "'mobileapp', "
                + // sys_password
                "'', "
                + // sys_timestamp
                "null, "
                + // sys_type
                "1, "
                + // sys_favobjpath
                "null, "
                + // sys_favobjtype
                "-1, "
                + // sys_favobjpgnum
                "0, "
                + // sys_laststatepath
                "null, "
                + // sys_laststatetype
                "-1, "
                + // sys_laststatepgnum
                "0, "
                + // sys_adotc_customer_id
                "-1, "
                + // sys_adotc_device_id
                "-1, "
                + // sys_comm_mode
                "-1, "
                + //sys_serial_number
                "'ra2demoser', "
                + //sys_guid
                "'ra2demoguid', "
                + //sys_demo_id
                HWQS_SYSTEM_ID + ");");

        // store hwi demo system in db
        db.execSQL("insert into " + "system" + " values(" + // sys_id
                "null, "
                + // sys_name
                "'HWI Demo', "
                + // sys_address
                "'0.0.0.0', "
                + // sys_telnetport
                "23, "
                + // sys_downloadport
                "80, "
                + // sys_username
                "'mobileapp', "
                + // sys_password
                "'', "
                + // sys_timestamp
                "null, "
                + // sys_type
                "2, "
                + // sys_favobjpath
                "null, "
                + // sys_favobjtype
                "-1, "
                + // sys_favobjpgnum
                "0, "
                + // sys_laststatepath
                "null, "
                + // sys_laststatetype
                "-1, "
                + // sys_laststatepgnum
                "0, "
                + // sys_adotc_customer_id
                "-1, "
                + // sys_adotc_device_id
                "-1, "
                + // sys_comm_mode
                "-1, "
                + //sys_serial_number
                "'hwidemoser', "
                + //sys_guid
                "'hwidemoguid', "
                + //sys_demo_id
                HWI_SYSTEM_ID + ");");
    }

    /**
     * Declares the columns in the order that the positional inserts and the migration's column
     * lists rely on, with sys_serial_number as text. onCreate and the version 3 migration share
     * it, so both produce the same table.
     */
    private void addSystemTable(SQLiteDatabase db) {
        db.execSQL("create table " + "system" + " ("
                + DbHelper.sys_id + " integer primary key,"
                + DbHelper.sys_name + " text,"
                + DbHelper.sys_address + " text,"
                + DbHelper.sys_telnetport + " int,"
                + DbHelper.sys_downloadport + " int,"
                + DbHelper.sys_username + " text,"
                + DbHelper.sys_password + " text,"
                + DbHelper.sys_timestamp + " text,"
                + DbHelper.sys_type + " int,"
                + DbHelper.sys_favobjpath + " text,"
                + DbHelper.sys_favobjtype + " int,"
                + DbHelper.sys_favobjpgnum + " int,"
                + DbHelper.sys_laststatepath + " text,"
                + DbHelper.sys_laststatetype + " int,"
                + DbHelper.sys_laststatepgnum + " int,"
                + DbHelper.sys_adotc_customer_id + " int,"
                + DbHelper.sys_adotc_device_id + " int,"
                + DbHelper.sys_comm_mode + " int,"
                + DbHelper.sys_serial_number + " text,"
                + DbHelper.sys_guid + " int,"
                + DbHelper.sys_demo_id + " int"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies steps in ascending order, starting after oldVersion. Example: a file at version
        // 1 runs step 2 and then step 3, while a file at 2 runs only step 3. A version number with
        // no case does nothing.
        for (int i = oldVersion + 1; i <= newVersion; ++i) {
            switch (i) {
                case DEMO_COLUMN_WITH_HWI:
                    addIsDemoColumnAndHWIDemo(db);
                    break;
                case SERIAL_NUMBER_UPDATE:
                    changeSerialNumberColumnFromIntToText(db);
                    break;
            }
        }
    }

    private void addIsDemoColumnAndHWIDemo(SQLiteDatabase db) {
        // ALTER TABLE ADD appends the column last, which is where the positional insert below puts
        // HWI_SYSTEM_ID; existing rows take the default 0.
        db.execSQL("alter table "+"system"+" add "+ sys_demo_id+" int not null default (0);");
        // The quoted numbers still match and store as integers, because SQLite applies the integer
        // columns' numeric affinity to them.
        db.execSQL("update "+"system"+" set " + sys_demo_id+"='"+DbHelper.RA2_SYSTEM_ID+"' " +
                "where "+ sys_id +"='"+DbHelper.RA2_SYSTEM_ID+"';");
        db.execSQL("update "+"system"+" set " + sys_demo_id+"='"+DbHelper.HWQS_SYSTEM_ID+"' " +
                "where "+ sys_id +"='"+DbHelper.HWQS_SYSTEM_ID+"';");
        // Adds the third demo row; SQLite gives its null sys_id one more than the largest existing
        // row id.
        db.execSQL("insert into " + "system" + " values(" + // sys_id
                "null, "
                + // sys_name
                "'HWI Demo', "
                + // sys_address
                "'0.0.0.0', "
                + // sys_telnetport
                "23, "
                + // sys_downloadport
                "80, "
                + // sys_username
                "'mobileapp', "
                + // sys_password
                "'', "
                + // sys_timestamp
                "null, "
                + // sys_type
                "2, "
                + // sys_favobjpath
                "null, "
                + // sys_favobjtype
                "-1, "
                + // sys_favobjpgnum
                "0, "
                + // sys_laststatepath
                "null, "
                + // sys_laststatetype
                "-1, "
                + // sys_laststatepgnum
                "0, "
                + // sys_adotc_customer_id
                "-1, "
                + // sys_adotc_device_id
                "-1, "
                + // sys_comm_mode
                "-1, "
                + //sys_serial_number
                "'hwidemoser', "
                + //sys_guid
                "'hwidemoguid', "
                + //sys_demo_id
                HWI_SYSTEM_ID + ");");
    }

    /**
     * SQLite cannot change a column's type in place, so the table is renamed, recreated by
     * addSystemTable with sys_serial_number as text, refilled, and the old copy dropped. The order
     * matters: the recreate needs the name freed by the rename, and the drop must follow the copy.
     */
    private void changeSerialNumberColumnFromIntToText(SQLiteDatabase db) {
        String systemTableName = "system";
        String tempSystemTableName = "temp_system";
        // Rename existing system table to temp system table (temp_system)
        db.execSQL("alter table "+systemTableName+" rename to "+tempSystemTableName+";");
        // Create new system table with updated column of sys_serial_number
        addSystemTable(db);
        // update sys_serial_number to text
        String systemInfoToFill = updatedSystemTableColumns();
        // copy data from old system table to new system table
        db.execSQL("insert into "+systemTableName+"("+systemTableColumnNames()+") select "+systemInfoToFill+" from "+tempSystemTableName+";");
        // drop temp system table (temp_system)
        db.execSQL("drop table "+tempSystemTableName+";");
    }

    /**
     * Destination columns; the i-th name here receives the i-th expression from
     * updatedSystemTableColumns.
     */
    private String systemTableColumnNames() {
        return DbHelper.sys_id + ","
                + DbHelper.sys_name + ","
                + DbHelper.sys_address + ","
                + DbHelper.sys_telnetport + ","
                + DbHelper.sys_downloadport + " ,"
                + DbHelper.sys_username + ","
                + DbHelper.sys_password + ","
                + DbHelper.sys_timestamp + ","
                + DbHelper.sys_type + ","
                + DbHelper.sys_favobjpath + ","
                + DbHelper.sys_favobjtype + ","
                + DbHelper.sys_favobjpgnum + ","
                + DbHelper.sys_laststatepath + ","
                + DbHelper.sys_laststatetype + ","
                + DbHelper.sys_laststatepgnum + ","
                + DbHelper.sys_adotc_customer_id + ","
                + DbHelper.sys_adotc_device_id + ","
                + DbHelper.sys_comm_mode + ","
                + DbHelper.sys_serial_number + ","
                + DbHelper.sys_guid + ","
                + DbHelper.sys_demo_id;
    }

    /**
     * Same list as systemTableColumnNames, except that the serial number is left-padded with zeros
     * to 8 characters. Example: 12345 has length 5, '00000000' joined with it has 13 characters,
     * and substr from position 6 keeps '00012345'. Values of 8 or more characters pass unchanged,
     * and a null serial makes the comparison null, so the else branch keeps null.
     */
    private String updatedSystemTableColumns() {
        return DbHelper.sys_id + ","
                + DbHelper.sys_name + ","
                + DbHelper.sys_address + ","
                + DbHelper.sys_telnetport + ","
                + DbHelper.sys_downloadport + " ,"
                + DbHelper.sys_username + ","
                + DbHelper.sys_password + ","
                + DbHelper.sys_timestamp + ","
                + DbHelper.sys_type + ","
                + DbHelper.sys_favobjpath + ","
                + DbHelper.sys_favobjtype + ","
                + DbHelper.sys_favobjpgnum + ","
                + DbHelper.sys_laststatepath + ","
                + DbHelper.sys_laststatetype + ","
                + DbHelper.sys_laststatepgnum + ","
                + DbHelper.sys_adotc_customer_id + ","
                + DbHelper.sys_adotc_device_id + ","
                + DbHelper.sys_comm_mode + ","
                + " case when length("+DbHelper.sys_serial_number + ") < 8"
                + " then substr('00000000'||"
                + DbHelper.sys_serial_number+", length("+DbHelper.sys_serial_number + ")+1)"
                + " else "+DbHelper.sys_serial_number+" end,"
                + DbHelper.sys_guid + ","
                + DbHelper.sys_demo_id;
    }
}
