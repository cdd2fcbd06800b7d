/*
 * Shared Robolectric setup for the app's tests. Before each test a backend server starts on a free
 * port with a fresh uploads folder. Its address goes into the system property that RetrofitClient
 * reads, so every client built afterwards talks to it, and the server stops after the test.
 * Helpers poll the main looper for asynchronous results, run Room calls on a worker thread and
 * open MainActivity as a logged-in user. Further helpers write small media files and register an
 * in-memory MediaStore provider for photo and video rows.
 */
package com.example.myapplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.example.myapplication.Tool.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/** Every test talks to its own backend stand-in on a free local port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * TemporaryFolder gives each test its own root, removed afterwards, for the uploads and media
     * files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected BackendServer server;
    protected File uploads;

    @Before
    public void startServer() throws Exception {
        uploads = tmp.newFolder("uploads");
        // Port 0 asks for any free port; baseUrl then reports the address actually bound.
        server = BackendServer.start(0, new File("stubs/backend/data.json"), uploads);
        // Must be set before any activity starts; RetrofitClient reads the property each time it
        // builds a client.
        System.setProperty(RetrofitClient.SERVER_URL_SETTING, server.baseUrl());
        // FileProvider keeps its roots in a static cache; each test has new folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void stopServer() {
        // Runs after every test, including those that have already stopped the server themselves.
        server.stop();
    }

    /** Runs the main looper until the condition holds, while worker threads and the server work. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Allows 15 seconds. The condition is checked once more after the deadline, so the failure
        // message names what was awaited.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling runs the messages posted to the main thread, such as callbacks from worker
            // threads, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives worker threads and the server time to progress between
                // polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Runs a database call off the main thread, as Room requires. */
    protected static <T> T offMain(Callable<T> call) throws Exception {
        // Uses a new single-thread executor for each call. get blocks until the call ends and
        // rethrows its failure wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** MainActivity as LoginActivity.onLoginSuccess starts it. */
    protected MainActivity openMain() {
        // Passes the four extras the login screen passes on: user zhangsan with password 123456 in
        // project P001.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("username", "zhangsan").putExtra("password", "123456")
                .putExtra("projectId", "P001").putExtra("projectName", "华北风电场");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idles once more so the work the activity posted during startup has run before the test
        // uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A small real JPEG-sized file standing for a photo or video. */
    protected File mediaFile(String name) throws IOException {
        // Names may contain folders, as in DCIM/p.jpg, so the parent folders are made first.
        File file = new File(tmp.getRoot(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        return file;
    }

    /** A media store for the images and videos that a test puts in. */
    protected static MediaStoreProvider mediaStore() {
        // Registers the provider under the MediaStore authority, so the standard media URIs
        // resolve to it.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Content provider over an in-memory SQLite database with images and video tables. Query and
     * insert work; delete and update change nothing and return 0.
     */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Passing null to create gives an in-memory database that lives as long as the
            // provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER, latitude REAL, longitude REAL)");
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER, duration INTEGER)");
            return true;
        }

        /**
         * Takes the second path segment as the table name; for example, external/images/media
         * gives images and external/video/media gives video.
         */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the URI; SQLiteDatabase.insert gives -1 when the row
            // cannot be added.
            Uri row = Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
            // Lets content observers registered on this URI learn of the new row.
            getContext().getContentResolver().notifyChange(uri, null);
            return row;
        }

        /**
         * pairs alternates column names and values, as in "_data", path, "datetaken", 1L, and each
         * value is stored in its string form. An odd count throws ArrayIndexOutOfBoundsException.
         */
        public Uri add(Uri uri, Object... pairs) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < pairs.length; i += 2) {
                values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
            }
            return insert(uri, values);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
