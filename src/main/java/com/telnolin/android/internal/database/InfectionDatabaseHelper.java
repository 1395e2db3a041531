/*
 * Sets up the SQLite tables that hold scan findings. The infection table is keyed by file path,
 * and ignored_infection and infection_type each hold one row per path that references infection
 * and is declared to cascade on delete and update. The version and file name go to the
 * DatabaseHelper base class. createSchema runs the three table statements for a fresh database.
 * upgradeSchema brings an existing database with old version 1 or 4 to this layout by adding the
 * type table and the SystemApp column.
 */
package com.telnolin.android.internal.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telnolin.android.internal.utils.database.DatabaseHelper;

final class InfectionDatabaseHelper extends DatabaseHelper {
    private static final int VERSION = 2;
    private static final String DATABASE_NAME = "ikarus_android_scanning.db";
    /**
     * A REFERENCES clause that names only infection points at its primary key, Filename, so an
     * ignore or type row is tied to the infection row with the same path; SystemApp defaults to 0,
     * which the DAO reads as false.
     */
    private static final String[] CREATE_STATEMENTS = {
            "CREATE TABLE IF NOT EXISTS infection(\n"
            + "Filename VARCHAR(256) PRIMARY KEY,                            \n"
            + "WhenFound TIMESTAMP NOT NULL,                                 \n"
            + "SignatureName VARCHAR(128) NOT NULL,                          \n"
            + "SignatureId INTEGER NOT NULL,                                 \n"
            + "PackageName VARCHAR(256),                                     \n"
            + "Url VARCHAR(256),                                             \n"
            + "SystemApp INTEGER DEFAULT 0"
            + "                                   \n)",
            "CREATE TABLE IF NOT EXISTS ignored_infection(\n"
            + "Infection VARCHAR(256) PRIMARY KEY,                                           \n"
            + "FOREIGN KEY(Infection) REFERENCES infection                                   \n"
            + "ON DELETE CASCADE ON UPDATE CASCADE                                           \n)",
            "CREATE TABLE IF NOT EXISTS infection_type(\n"
            + "Infection VARCHAR(256) PRIMARY KEY,                                           \n"
            + "InfectionType INTEGER NOT NULL,\t\t\t\t\t\t\t\t\t\t\t\t \n"
            + "FOREIGN KEY(Infection) REFERENCES infection                                   \n"
            + "ON DELETE CASCADE ON UPDATE CASCADE                                           \n)"
    };

    InfectionDatabaseHelper(Context context) {
        super(context, VERSION, DATABASE_NAME);
    }

    /**
     * CREATE TABLE IF NOT EXISTS accepts a table that is already there, but ADD COLUMN throws when
     * SystemApp already exists; the catch logs that and lets the upgrade finish, and because both
     * statements share one try, a failed CREATE also skips the ALTER.
     */
    private void migrateLegacySchema(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS infection_type(\n"
                       + "Infection VARCHAR(256) PRIMARY KEY,                                           \n"
                       + "InfectionType INTEGER NOT NULL,\t\t\t\t\t\t\t\t\t\t\t\t \n"
                       + "FOREIGN KEY(Infection) REFERENCES infection                                   \n"
                       + "ON DELETE CASCADE ON UPDATE CASCADE                                           \n)");
            db.execSQL("ALTER TABLE infection ADD COLUMN SystemApp INTEGER DEFAULT 0");
        } catch (SQLException e) {
            Log.w("InfectionDatabase", "Upgrade DB failed, changes probably already made before.");
        }
    }

    @Override
    protected void createSchema(SQLiteDatabase db) {
        for (String statement : CREATE_STATEMENTS) {
            db.execSQL(statement);
        }
    }

    @Override
    protected void upgradeSchema(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any old version other than 1 or 4 takes the default branch and leaves the schema
        // unchanged.
        switch (oldVersion) {
            case 1:
                Log.i("InfectionDatabase", "Upgrade from " + oldVersion + " to " + newVersion);
                migrateLegacySchema(db);
                break;
            case 4:
                Log.i("InfectionDatabase", "Upgrade from " + oldVersion + " to " + newVersion);
                migrateLegacySchema(db);
                break;
            default:
                break;
        }
    }
}
