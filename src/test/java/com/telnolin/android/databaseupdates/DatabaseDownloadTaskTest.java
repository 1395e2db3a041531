/*
 * Calls DatabaseDownloadTask.doInBackground synchronously and checks which UpdateResult each
 * outcome maps to. updateFrom writes the given main file content to a temp file, serves it from a
 * local UpdateServer and runs one update. The tests cover an unreachable server, a non-numeric
 * version and a files folder that is a plain file. They also check that a database no newer than
 * the installed one is left in place.
 */
package com.telnolin.android.databaseupdates;

import android.app.Application;

import com.ralneren.device.UpdateServer;
import com.telnolin.android.internal.utils.updating.MainFileUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseDownloadTaskTest {

    /**
     * Version 2 with one signature line, used wherever the server has to offer a valid database.
     */
    private static final String DATABASE = "IKDB 2 2024-06-01 12:00\n1 MALWARE Test.New 6e6577\n";

    private final Application app = RuntimeEnvironment.getApplication();
    /** DatabaseUpdates loads the native library that gives the update URL's parameters. */
    private final File installed = DatabaseUpdates.getDatabaseFile(app);

    private UpdateResult update() {
        // Runs doInBackground on the test thread without any executor, passing the buffer size
        // constant as its argument.
        return new DatabaseDownloadTask(app, new DatabaseUpdateNotifier()).doInBackground(DatabaseDownloadTask.HTTP_BUFFER_SIZE);
    }

    private UpdateResult updateFrom(String serverDatabase) throws Exception {
        File file = File.createTempFile("server", ".vdb", app.getCacheDir());
        Files.write(file.toPath(), serverDatabase.getBytes(StandardCharsets.UTF_8));
        UpdateServer.pointAppAt(app, UpdateServer.start(file));
        return update();
    }

    @Test
    public void errorsMapToTheirResults() throws Exception {
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the connection fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        MainFileUrl.updateAddress.setValue(app, "http://127.0.0.1:" + closed.getLocalPort() + "/cgi-bin/");
        assertEquals(UpdateResult.DOWNLOAD_ERROR, update());

        // the main file's version is no number
        assertEquals(UpdateResult.INTERNAL_ERROR, updateFrom("IKDB two 2024-06-01 12:00\n"));

        // the files folder, where downloads go, is a plain file
        File files = app.getFilesDir();
        // The folder has to be empty before delete can remove it.
        for (File file : files.listFiles()) {
            file.delete();
        }
        files.delete();
        // With a plain file at the folder's path, writing a download there fails.
        files.createNewFile();
        assertEquals(UpdateResult.LOCAL_FILE_ERROR, updateFrom(DATABASE));
    }

    @Test
    public void databaseNotNewerIsKept() throws Exception {
        // Same version 2 as the server's, but without the signature line, so the content shows
        // whether the file was replaced.
        Files.write(installed.toPath(), "IKDB 2 2024-06-01 12:00\n".getBytes(StandardCharsets.UTF_8));

        assertEquals(UpdateResult.DATABASE_WAS_UP_TO_DATE, updateFrom(DATABASE));
        // The unchanged content shows that the not-newer database was not installed.
        assertEquals("IKDB 2 2024-06-01 12:00\n", new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));
    }
}
