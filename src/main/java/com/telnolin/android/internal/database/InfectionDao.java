package com.telnolin.android.internal.database;

import android.content.Context;
import android.database.Cursor;

import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.database.DatabaseHelper;
import com.telnolin.android.malwaredetection.Infection;
import com.telnolin.android.malwaredetection.InfectionType;

import java.util.ArrayList;
import java.util.List;

final class InfectionDao {
    private final InfectionDatabaseHelper database;

    InfectionDao(Context context) {
        assert context != null : "context cannot be null";

        database = new InfectionDatabaseHelper(context);
    }

    /**
     * Gets the infection stored for the given file.
     *
     * @param fullPath path name of the file
     * @return the stored infection, or <tt>null</tt> if there is none or the query failed
     */
    InfectionInfo getInfection(String fullPath) {
        // The left joins keep infections that have no ignored or type row. Ignored is 1 when an
        // ignored row matches and 0 otherwise, and WhenFound comes back as local time with
        // fractional seconds.
        try (Cursor cursor = database.rawQuery(
                "SELECT Filename, STRFTIME('%Y-%m-%d %H:%M:%f', WhenFound, 'LOCALTIME') AS WhenFound, SignatureName, SignatureId, PackageName, Url, ignored_infection.Infection NOT NULL AS Ignored, InfectionType, SystemApp "
                + "FROM infection LEFT JOIN ignored_infection "
                + "ON infection.Filename = ignored_infection.Infection "
                + "LEFT JOIN infection_type "
                + "ON infection.Filename = infection_type.Infection "
                + "where Filename = ? "
                + "ORDER BY WhenFound DESC LIMIT 1000", new String[]{fullPath})) {
            // An empty result or a null cursor falls through to the null return, the same as a
            // query failure.
            if (cursor != null && cursor.moveToFirst()) {
                final int filenameColumn = cursor.getColumnIndexOrThrow("Filename");
                final int whenFoundColumn = cursor.getColumnIndexOrThrow("WhenFound");
                final int signatureNameColumn = cursor.getColumnIndexOrThrow("SignatureName");
                final int signatureIdColumn = cursor.getColumnIndexOrThrow("SignatureId");
                final int packageNameColumn = cursor.getColumnIndexOrThrow("PackageName");
                final int urlColumn = cursor.getColumnIndexOrThrow("Url");
                final int ignoredColumn = cursor.getColumnIndexOrThrow("Ignored");
                // InfectionType is NULL when no type row exists; getInt then usually reads it as
                // 0, which the mapper does not know.
                final int infectionTypeColumn = cursor.getColumnIndexOrThrow("InfectionType");
                final int systemAppColumn = cursor.getColumnIndexOrThrow("SystemApp");
                return new InfectionInfo(cursor.getString(filenameColumn),
                                           DatabaseHelper.parseDateTime(cursor.getString(whenFoundColumn)),
                                           cursor.getString(signatureNameColumn),
                                           cursor.getInt(signatureIdColumn),
                                           cursor.getString(packageNameColumn),
                                           cursor.getString(urlColumn),
                                           cursor.getInt(ignoredColumn) == 1, InfectionTypeMapper.fromDatabaseValue(cursor.getInt(infectionTypeColumn)),
                                           cursor.getInt(systemAppColumn) == 1);
            }
        } catch (Exception exception) {
            Log.e("getInfection failed", exception);
        }
        // Returns null both when no row exists and when the query throws, so callers cannot tell
        // the two apart.
        return null;
    }

    /**
     * Adds a new infection entry for the given file, or updates the existing one.
     *
     * @param filename           path name of the file where the infection was found
     * @param signatureName      name of the signature that detected the infection
     * @param signatureId        ID of signature
     * @param appPackageName     the app package name if the infection was found in an
     *                           installed app,
     *                           or <tt>null</tt> otherwise
     * @param signatureReference Reference URL of signature
     * @param infectionType      type of the infection
     * @param systemApp          whether the infection was found in a system app
     * @return the new inserted infection, or <tt>null</tt> if the infection list
     * could not be updated
     */
    InfectionInfo addInfection(String filename,
                               String signatureName,
                               int signatureId,
                               String appPackageName,
                               String signatureReference,
                               InfectionType infectionType, boolean systemApp) {
        assert filename != null : "filename cannot be null";
        assert signatureName != null : "signature name cannot be null";
        assert infectionType != null : "type cannot be null";

        try {
            try {
                // The lookup runs before BEGIN, so a row added between it and the transaction goes
                // to the insert branch. The NOT EXISTS guards then skip the insert instead of
                // breaking the primary key.
                InfectionInfo existingInfection = getInfection(filename);
                database.executeSql("BEGIN TRANSACTION");
                if (existingInfection != null) {
                    // An update keeps the original WhenFound and PackageName. A null reference URL
                    // is stored as an empty string, not NULL.
                    database.executeSqlWithArgs("UPDATE infection SET SignatureName = ?, SignatureId = ?, Url = ?, SystemApp = ? WHERE Filename = ?",
                    			new String[]{signatureName, String.valueOf(signatureId), signatureReference != null ? signatureReference : "", String.valueOf(systemApp ? 1: 0), filename});
                    // If the row has no infection_type entry, this update changes nothing and the
                    // type stays missing.
                    database.executeSqlWithArgs("UPDATE infection_type SET InfectionType = ? WHERE Infection = ?",
                    			new String[]{String.valueOf(InfectionTypeMapper.toDatabaseValue(infectionType)), filename});
                } else {
                    // INSERT ... SELECT ... WHERE NOT EXISTS inserts nothing if the path is
                    // already present, instead of raising a constraint error. A null package name
                    // is stored as "", which later reads as no package.
                    database.executeSqlWithArgs("INSERT INTO infection " + "(Filename, WhenFound, "
                    				+ "SignatureName, SignatureId, PackageName, Url, SystemApp) SELECT ?, STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW'), "
                    				+ "?, ?, ?, ?, ? WHERE NOT EXISTS (SELECT * FROM infection WHERE Filename = ?)",
                    			new String[]{filename, signatureName, String.valueOf(signatureId), 
                    			appPackageName != null ? appPackageName : "", 
                    			signatureReference != null ? signatureReference : "", String.valueOf(systemApp ? 1: 0), filename});
                    // The type row must come after the infection row because its foreign key
                    // references that row.
                    database.executeSqlWithArgs("INSERT INTO infection_type (Infection, InfectionType) SELECT ?, ? "
                    				+ "WHERE NOT EXISTS (SELECT * FROM infection_type WHERE Infection = ?)",
                    			new String[]{filename, String.valueOf(InfectionTypeMapper.toDatabaseValue(infectionType)), filename});
                }
            } finally {
                // the transaction is committed even if one of the statements failed
                database.executeSql("COMMIT");
            }
            // Reads the row back so the caller gets the stored timestamp and ignored state; this
            // returns null if the read fails.
            return getInfection(filename);
        } catch (Exception ex) {
            Log.e("addInfection failed", ex);
        }
        return null;
    }

    /**
     * Gets all ignored and non-ignored infections.
     *
     * @return list of all infections, ignored and non-ignored
     */
    List<InfectionInfo> getAllInfections() {
        // Stays empty, not null, when the query fails, so a failure looks the same as no
        // infections.
        List<InfectionInfo> result = new ArrayList<>();
        // Same joins and columns as getInfection, newest first, capped at 1000 rows.
        try (Cursor cursor = database.rawQuery(
                "SELECT Filename, STRFTIME('%Y-%m-%d %H:%M:%f', WhenFound, 'LOCALTIME') AS WhenFound, "
						+ "SignatureName, SignatureId, PackageName, Url, ignored_infection.Infection NOT NULL AS Ignored, "
						+ "InfectionType, SystemApp "
                        + "FROM infection LEFT JOIN ignored_infection "
                        + "ON infection.Filename = ignored_infection.Infection "
                        + "LEFT JOIN infection_type "
                        + "ON infection.Filename = infection_type.Infection "
                        + "ORDER BY WhenFound DESC LIMIT 1000", null)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int filenameColumn = cursor.getColumnIndexOrThrow("Filename");
                final int whenFoundColumn = cursor.getColumnIndexOrThrow("WhenFound");
                final int signatureNameColumn = cursor.getColumnIndexOrThrow("SignatureName");
                final int signatureIdColumn = cursor.getColumnIndexOrThrow("SignatureId");
                final int packageNameColumn = cursor.getColumnIndexOrThrow("PackageName");
                final int urlColumn = cursor.getColumnIndexOrThrow("Url");
                final int ignoredColumn = cursor.getColumnIndexOrThrow("Ignored");
                final int infectionTypeColumn = cursor.getColumnIndexOrThrow("InfectionType");
                final int systemAppColumn = cursor.getColumnIndexOrThrow("SystemApp");
                // Column indexes are looked up once and reused for every row.
                do {
                    result.add(new InfectionInfo(cursor.getString(filenameColumn),
                                                   DatabaseHelper.parseDateTime(cursor.getString(whenFoundColumn)),
                                                   cursor.getString(signatureNameColumn),
                                                   cursor.getInt(signatureIdColumn),
                                                   cursor.getString(packageNameColumn),
                                                   cursor.getString(urlColumn),
                                                   cursor.getInt(ignoredColumn) == 1, InfectionTypeMapper.fromDatabaseValue(cursor.getInt(infectionTypeColumn)),
                                                   cursor.getInt(systemAppColumn) == 1));
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Log.e("getAllInfections failed", exception);
        }
        return result;
    }

    /**
     * Removes a given infection from the infection list.
     *
     * @param infection infection to be removed
     */
    void removeInfection(InfectionInfo infection) {
        assert infection != null : "infection cannot be null";

        try {
            // Child rows in ignored_infection and infection_type go with it through ON DELETE
            // CASCADE.
            database.executeSqlWithArgs("DELETE FROM infection WHERE Filename = ?",
            								new String[]{infection.getFilePath().getAbsolutePath()});
        } catch (Exception ex) {
            Log.e("removeFromInfectionList failed for "
                          + infection.getFilePath().getAbsolutePath(), ex);
        }
    }

    /**
     * Sets whether the given infection is ignored or not.
     *
     * @param infection infection to be updated
     * @param ignored   <code>true</code> if the infection is ignored,
     *                  <code>false</code>
     *                  if it is not ignored
     */
    void setInfectionIgnored(Infection infection, boolean ignored) {
        assert infection != null : "infection cannot be null";

        try {
            // Marking the same path ignored twice breaks the primary key. The exception is only
            // logged, so the call still behaves as a no-op.
            database.executeSqlWithArgs(ignored
                                                  ? "INSERT INTO ignored_infection (Infection) VALUES"
                            + "(?)"
                                                  : "DELETE FROM ignored_infection WHERE Infection = ?",
                    			new String[]{infection.getFilePath().getAbsolutePath()});
        } catch (Exception ex) {
            Log.e("setInfectionIgnored failed for "
                          + infection.getFilePath().getAbsolutePath(), ex);
        }
    }

    /**
     * Gets a list of all infections with type = adware.
     *
     * @return list of all adware infections
     */
    List<InfectionInfo> getAllAdwareInfections() {
        List<InfectionInfo> result = new ArrayList<>();
        // InfectionType 1 is the value InfectionTypeMapper uses for ADWARE; rows with no type row
        // never match.
        try (Cursor cursor = database.rawQuery("SELECT Filename, STRFTIME('%Y-%m-%d %H:%M:%f', WhenFound, 'LOCALTIME') AS WhenFound, "
                                                  + "SignatureName, SignatureId, PackageName, Url, ignored_infection.Infection NOT NULL AS Ignored, "
                                                  + "InfectionType, SystemApp "
                                                  + "FROM infection LEFT JOIN ignored_infection "
                                                  + "ON infection.Filename = ignored_infection.Infection "
                                                  + "LEFT JOIN infection_type "
                                                  + "ON infection.Filename = infection_type.Infection "
                                                  + "WHERE InfectionType = 1 "
                                                  + "ORDER BY WhenFound DESC LIMIT 1000", null)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int filenameColumn = cursor.getColumnIndexOrThrow("Filename");
                final int whenFoundColumn = cursor.getColumnIndexOrThrow("WhenFound");
                final int signatureNameColumn = cursor.getColumnIndexOrThrow("SignatureName");
                final int signatureIdColumn = cursor.getColumnIndexOrThrow("SignatureId");
                final int packageNameColumn = cursor.getColumnIndexOrThrow("PackageName");
                final int urlColumn = cursor.getColumnIndexOrThrow("Url");
                final int ignoredColumn = cursor.getColumnIndexOrThrow("Ignored");
                final int infectionTypeColumn = cursor.getColumnIndexOrThrow("InfectionType");
                final int systemAppColumn = cursor.getColumnIndexOrThrow("SystemApp");
                do {
                    result.add(new InfectionInfo(cursor.getString(filenameColumn),
                                                   DatabaseHelper.parseDateTime(cursor.getString(whenFoundColumn)),
                                                   cursor.getString(signatureNameColumn),
                                                   cursor.getInt(signatureIdColumn),
                                                   cursor.getString(packageNameColumn),
                                                   cursor.getString(urlColumn),
                                                   cursor.getInt(ignoredColumn) == 1, InfectionTypeMapper.fromDatabaseValue(cursor.getInt(infectionTypeColumn)),
                                                   cursor.getInt(systemAppColumn) == 1));
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Log.e("getAllAdwareInfections failed", exception);
        }

        return result;
    }

    /**
     * Tells whether a given file is marked as ignored or not.
     *
     * @param filename path name of the file that is to be checked
     * @return <code>true</code> if the file is marked as ignored,
     * <code>false</code> if it isn't
     */
    boolean isInfectionIgnored(String filename) {
        assert filename != null : "filename cannot be null";

        // Any failure, including the explicit throw below, is logged and reported as not ignored.
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM ignored_infection "
                                                  + "WHERE Infection = ?", new String[]{filename})) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            } else { // something went wrong
                throw new RuntimeException("SQL query \"SELECT COUNT(*) FROM ignored_infection " +
                                               "WHERE Infection = ?\" failed");
            }
        } catch (Exception ex) {
            Log.e("isInfectionIgnored failed for filename \"" + filename + "\"", ex);
        }

        return false;
    }

    /**
     * Returns the total number of entries in the infection list. This include
     * ignored infections.
     *
     * @return the total number of entries in the infection list
     */
    int getTotalInfectionCount() {
        int result = 0;
        // Counts every row, ignored ones included; a failed query yields 0.
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) AS Count FROM infection", null)) {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            } else { // something went wrong
                throw new RuntimeException("SQL query \"SELECT COUNT(*) AS Count FROM infection\" failed");
            }
        } catch (Exception ex) {
            Log.e("getTotalInfectionCount failed", ex);
        }

        assert result >= 0 : "infection count must be positive, is " + result;
        return result;
    }

    /**
     * Checks whether an infection entry exists for the given file.
     *
     * @param filename path name of the file to be checked
     * @return <code>true</code> if an infection entry exists for the file,
     * <code>false</code> else
     */
    boolean existsInfection(String filename) {
        assert filename != null : "filename cannot be null";

        // A failed query is reported as false, the same as no entry existing.
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM infection WHERE Filename = ?", new String[]{filename})) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            } else { // something went wrong
                throw new RuntimeException("SQL query \"SELECT COUNT(*) FROM infection WHERE Filename = ?\" failed");
            }
        } catch (Exception ex) {
            Log.e("existsInfection failed for filename \"" + filename + "\"", ex);
        }

        return false;
    }

    /**
     * Returns the total number of all unignored entries in the infection list.
     *
     * @return the total number of all unignored entries in the infection list
     */
    int getUnignoredInfectionCount() {
        int result = 0;
        // NOT IN against a table compares with its single column, Infection, so ignored paths are
        // excluded; a failed query yields 0.
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) AS Count FROM infection WHERE Filename NOT IN ignored_infection", null)) {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            } else { // something went wrong
                throw new RuntimeException("SQL query \"SELECT COUNT(*) AS Count FROM infection WHERE Filename NOT IN ignored_infection\" failed");
            }
        } catch (Exception ex) {
            Log.e("getUnignoredInfectionCount failed", ex);
        }

        assert result >= 0 : "infection count must be positive, is " + result;
        return result;
    }
}
