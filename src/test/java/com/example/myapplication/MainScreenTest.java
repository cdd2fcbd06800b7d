/*
 * Tests drive MainActivity through its buttons and views under Robolectric. Photos are written as
 * real JPEG files and registered in the media store provider, and a GPS fix is simulated. Each
 * test then checks the rows that land in `database` (uploaded history) and `secondDatabase`
 * (queued uploads), the JSON files the test server keeps under `uploads/images`, and the status
 * text and toasts. `media` is set before each test, and `open()` has to run before any photo the
 * activity is expected to notice. Asynchronous results are polled with `waitFor` instead of being
 * assumed after a click.
 */
package com.example.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.example.myapplication.DataBase.AppDatabase;
import com.example.myapplication.Tool.PermissionUtils;
import com.example.myapplication.Tool.RetrofitClient;
import com.example.myapplication.model.ImageEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Main screen jobs D1-D5, driven from its controls against the backend stand-in. */
public class MainScreenTest extends AppTestBase {
    /**
     * Base capture time in milliseconds. Photos are dated at T or small offsets from it, so the
     * range and before/after checks compare exact values.
     */
    static final long T = 1700000000000L;
    MediaStoreProvider media;

    @Before
    public void setUpMedia() {
        // `photo()` registers its files through this provider, so it is set before any test body
        // runs.
        media = mediaStore();
    }

    /** MainActivity with location permission and a GPS fix at 40.123456/116.654321. */
    MainActivity open() {
        // The grant has to come before the activity is created. Without it the location text shows
        // the fallback message checked first in `opensWithLoginExtrasStatusAndLocation`.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = openMain();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.123456);
        fix.setLongitude(116.654321);
        // Delivers the fix to listeners on the activity's own `LocationManager`. Idling the main
        // looper then runs the posted work, so the location text is filled in before `open()`
        // returns.
        shadowOf(main.locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static List<ImageEntity> rows(AppDatabase db) {
        try {
            // Checked exceptions from `offMain` are rethrown as `AssertionError`, so this helper
            // can be called inside `waitFor` lambdas, which take no checked exceptions.
            return offMain(() -> db.imageDao().getAll());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    File photo(String path, long time) throws Exception {
        File file = mediaFile(path);
        // An 8x8 image written as a real JPEG, so the uploaded file can be decoded.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // Registers the path and capture time under the external images URI. The folder in `path`
        // decides whether a photo counts as a camera photo: the DCIM, DCIM/Camera and Camera files
        // are handled, while the Pictures and Download files are ignored.
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", file.getAbsolutePath(), "datetaken", time);
        return file;
    }

    List<JsonObject> uploaded() throws Exception {
        List<JsonObject> out = new ArrayList<>();
        // `listFiles` returns null when the directory does not exist yet; the next line turns that
        // into an empty result.
        File[] files = new File(uploads, "images").listFiles((d, n) -> n.endsWith(".json"));
        for (File f : files == null ? new File[0] : files) {
            // Each JSON file holds the fields of one upload the server received.
            out.add(new Gson().fromJson(new String(Files.readAllBytes(f.toPath()), "UTF-8"), JsonObject.class));
        }
        return out;
    }

    /**
     * `bladeIndex` is a spinner position, and the stored blade is one higher: index 0 gives 1, 1
     * gives 2, 2 gives 3.
     */
    static void setUnit(MainActivity main, String unit, int bladeIndex) {
        main.unitInput.setText(unit);
        main.bladeSpinner.setSelection(bladeIndex);
        main.findViewById(R.id.btnSetUnit).performClick();
        // Polls until both `unit` and `unitName` hold the text, instead of assuming the click
        // applied them at once.
        waitFor("unit", () -> unit.equals(main.unit) && unit.equals(main.unitName));
    }

    static String toast() {
        // `String.valueOf` turns a missing toast (null) into "null", so callers can use
        // `startsWith` and `equals` without a null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static void assertRow(ImageEntity r, String user, String project, String unit, String unitName, int blade, double lat) {
        assertEquals(user, r.user);
        assertEquals(project, r.project);
        assertEquals(unit, r.unit);
        assertEquals(unitName, r.unitName);
        assertEquals(blade, r.blade);
        // Latitude is compared as a double with a 1e-9 tolerance, while `assertJson` compares its
        // exact text.
        assertEquals(lat, r.latitude, 1e-9);
    }

    /**
     * Fields are compared as JSON strings. Blade is checked as its decimal text, and latitude as
     * the text that was sent: "40.123456" from the GPS fix, and "30.0" from a stored double 30.
     */
    static void assertJson(JsonObject j, String user, String project, String unit, int blade, String lat) {
        assertEquals(user, j.get("user").getAsString());
        assertEquals(project, j.get("projectId").getAsString());
        assertEquals(unit, j.get("unit").getAsString());
        assertEquals(String.valueOf(blade), j.get("blade").getAsString());
        assertEquals(lat, j.get("latitude").getAsString());
    }

    @Test
    public void opensWithLoginExtrasStatusAndLocation() {
        // This first activity is opened before `open()` grants the permission, so no fix can be
        // read.
        assertEquals("当前位置: 无法获取位置信息", openMain().locationText.getText().toString());
        MainActivity main = open();
        assertEquals("用户: zhangsan    项目: 华北风电场 (P001)", ((TextView) main.findViewById(R.id.tvUserInfo)).getText().toString());
        assertEquals("当前状态：正在监听相册变化", main.statusText.getText().toString());
        String location = main.locationText.getText().toString();
        assertTrue(location, location.contains("纬度: 40.123456") && location.contains("经度: 116.654321"));
    }

    @Test
    public void newCameraPhotoIsUploadedWithLocationUnitAndBlade() throws Exception {
        // Dated just before T and added before the activity opens. The last assertion checks it
        // never becomes the uploaded row.
        File old = photo("DCIM/old.jpg", T - 1);
        MainActivity main = open();
        setUnit(main, "A01", 1);
        assertEquals("当前机组: A01  叶片: 2", main.statusText.getText().toString());
        // A photo outside the camera folders. Only `p1` may produce a row, hence the size 1 in the
        // wait.
        photo("Pictures/other.jpg", T);
        File p1 = photo("DCIM/Camera/p1.jpg", T);
        // Waits for both the history row and the success toast, since they may appear at different
        // moments.
        waitFor("history", () -> rows(main.database).size() == 1 && toast().startsWith("上传成功"));
        ImageEntity r = rows(main.database).get(0);
        assertEquals(p1.getAbsolutePath(), r.path);
        assertEquals(T, r.time);
        assertTrue(r.flag);
        assertRow(r, "zhangsan", "P001", "A01", "A01", 2, 40.123456);
        assertEquals(116.654321, r.longitude, 1e-9);
        List<JsonObject> json = uploaded();
        assertEquals(1, json.size());
        assertJson(json.get(0), "zhangsan", "P001", "A01", 2, "40.123456");
        assertEquals("A01", json.get(0).get("unitName").getAsString());
        assertEquals("p1.jpg", json.get(0).get("originalName").getAsString());
        // A successful upload leaves the queue database empty.
        assertTrue(rows(main.secondDatabase).isEmpty());
        assertNotEquals(old.getAbsolutePath(), r.path);
    }

    @Test
    public void failedOrOfflineUploadsAreQueued() throws Exception {
        // A name saved in `LoginPrefs` becomes the user on every queued row, as the loop at the
        // end checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit().putString("name", "张三").commit();
        MainActivity main = open();
        setUnit(main, "A02", 2);
        // Points the client at a path the server does not serve, so the first upload fails with
        // HTTP 404.
        System.setProperty(RetrofitClient.SERVER_URL_SETTING, server.baseUrl() + "missing/");
        photo("DCIM/a.jpg", T);
        waitFor("HTTP error queued", () -> rows(main.secondDatabase).size() == 1);
        // The toast joins the status code and message with no separator before the queue notice.
        waitFor("toast", () -> toast().equals("上传失败: 404Not Found已存入缓冲队列"));
        // With the server stopped, the next upload fails at connection time, not with an HTTP
        // status.
        server.stop();
        photo("DCIM/b.jpg", T + 1);
        waitFor("server down queued", () -> rows(main.secondDatabase).size() == 2);
        waitFor("toast", () -> toast().startsWith("上传失败: Failed to connect") && toast().endsWith("，已存入缓冲队列"));
        // Marks the network inactive; the third photo must still end up in the queue.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        // A top-level Camera folder also counts as a camera path.
        photo("Camera/c.jpg", T + 2);
        waitFor("offline queued", () -> rows(main.secondDatabase).size() == 3);
        for (ImageEntity r : rows(main.secondDatabase)) {
            assertFalse(r.flag);
            assertRow(r, "张三", "P001", "A02", "A02", 3, 40.123456);
        }
        // No failed or offline upload reaches the history database.
        assertTrue(rows(main.database).isEmpty());
    }

    @Test
    public void scanCountsAndUploadsCameraPhotosInRange() throws Exception {
        // `s1` at T and `s2` at T+1000 lie exactly on the range ends, so both ends are inclusive.
        // `late` is 1 ms past the end, and `other` is in range but outside the camera folders,
        // giving a count of 2.
        photo("DCIM/s1.jpg", T);
        photo("DCIM/Camera/s2.jpg", T + 1000);
        photo("DCIM/late.jpg", T + 1001);
        photo("Download/other.jpg", T + 500);
        MainActivity main = open();
        // The range is set directly on the fields, bypassing any picker.
        main.startTime = T;
        main.endTime = T + 1000;
        main.findViewById(R.id.btnScanPhotos).performClick();
        waitFor("scan", () -> main.statusText.getText().toString().equals("扫描完成，共找到 2 张照片"));
        waitFor("uploaded", () -> rows(main.database).size() == 2);
        for (ImageEntity r : rows(main.database)) {
            assertTrue(r.path, r.path.endsWith("s1.jpg") || r.path.endsWith("s2.jpg"));
            // No unit was set, so rows carry the placeholder unit, an empty `unitName`, and blade
            // 1 from spinner position 0.
            assertRow(r, "zhangsan", "P001", "机组未填写", "", 1, 40.123456);
        }
    }

    @Test
    public void queueUploadsAndStops() throws Exception {
        MainActivity main = open();
        offMain(() -> {
            for (int i = 0; i < 3; i++) {
                // Seeds three queued rows whose files exist under the media root.
                main.secondDatabase.imageDao().insert(new ImageEntity(mediaFile("DCIM/q" + i + ".jpg").getAbsolutePath(),
                        T + i, 30, 120, 5, "wangwu", "0", "P002", "B01", 3, false, "B01", "0", "0", "0"));
            }
            return null;
        });
        // While the test holds the lock, the button states and status can be checked mid-run, and
        // stop can be pressed before any row is sent. That is why all 3 rows are still queued
        // afterwards.
        synchronized (main.imageLock) { // holds the loop at its first upload
            main.findViewById(R.id.btnUploadQueue).performClick();
            waitFor("running", () -> main.stopUploadButton.isEnabled() && !main.uploadQueueButton.isEnabled());
            assertEquals("正在上传缓存队列...", main.statusText.getText().toString());
            main.findViewById(R.id.btnStopUpload).performClick();
            assertEquals("上传已停止", main.statusText.getText().toString());
            assertEquals("上传队列已停止", toast());
        }
        // After the lock is released, the loop sees the stop and re-enables the queue button.
        waitFor("stopped", () -> main.uploadQueueButton.isEnabled());
        assertEquals(3, rows(main.secondDatabase).size());
        main.findViewById(R.id.btnUploadQueue).performClick();
        waitFor("queue sent", () -> rows(main.secondDatabase).isEmpty() && main.uploadQueueButton.isEnabled());
        assertFalse(main.stopUploadButton.isEnabled());
        assertEquals("缓存队列上传结束", main.statusText.getText().toString());
        // Counts distinct paths, so the wait ends once every seeded file appears in the history.
        waitFor("history", () -> rows(main.database).stream().map(r -> r.path).distinct().count() == 3);
        for (ImageEntity r : rows(main.database)) assertRow(r, "wangwu", "P002", "B01", "", 3, 30);
        for (JsonObject j : uploaded()) assertJson(j, "wangwu", "P002", "B01", 3, "30.0");
    }

    @Test
    public void timedUploadSendsTheQueueAtOnceAndStopsOnSecondPress() throws Exception {
        MainActivity main = open();
        setUnit(main, "A03", 0);
        // Offline, so `t.jpg` goes into the queue.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        photo("DCIM/t.jpg", T);
        waitFor("queued", () -> rows(main.secondDatabase).size() == 1);
        synchronized (main.imageLock) { // holds the flush after it has read the queue
            main.findViewById(R.id.btnTimedUpload).performClick();
            // Finds a thread BLOCKED with `MainTaskRunnable` at the top of its stack, which means
            // the flush has reached `imageLock` after reading the queue.
            waitFor("flush at the lock", () -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getState() == Thread.State.BLOCKED
                    && e.getValue().length > 0 && e.getValue()[0].getClassName().equals(MainTaskRunnable.class.getName())));
            // Queued while the flush is parked, so it is not part of this flush's batch. Only
            // `t.jpg` is sent, and `t2` stays queued.
            photo("DCIM/t2.jpg", T + 1);
            waitFor("queued meanwhile", () -> rows(main.secondDatabase).size() == 2);
        }
        assertEquals("定时上传已开启，每5分钟上传一次", main.statusText.getText().toString());
        // Submitting a no-op and waiting on its Future gives the earlier flush its turn on
        // `uploadTimer` before the checks.
        main.uploadTimer.submit(() -> null).get();
        waitFor("sent", () -> rows(main.database).size() == 1);
        assertRow(rows(main.database).get(0), "zhangsan", "P001", "A03", "A03", 1, 40.123456);
        assertTrue(rows(main.secondDatabase).get(0).path.endsWith("t2.jpg"));
        assertEquals(1, rows(main.secondDatabase).size());
        assertTrue(main.timedUploadRunning);
        main.findViewById(R.id.btnTimedUpload).performClick();
        assertFalse(main.timedUploadRunning);
        // The second press turns timed upload off and shuts the executor down.
        assertTrue(main.uploadTimer.isShutdown());
        assertEquals("定时上传已关闭", main.statusText.getText().toString());
    }

    @Test
    public void android13AsksForThePhotoPermission() {
        int sdk = Build.VERSION.SDK_INT;
        // Fakes API 33. The finally block restores the real value, so later tests are not
        // affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.TIRAMISU);
        try {
            MainActivity main = open();
            assertEquals(PermissionUtils.REQUEST_MEDIA_PERMISSION, shadowOf(main).getLastRequestedPermission().requestCode);
            assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void unitFocusShowsTheKeyboardAfterADelay() {
        MainActivity main = open();
        InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        main.unitInput.requestFocus();
        // Idling runs only tasks that are already due, so the keyboard is not yet shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // Advancing the clock 100 ms runs the delayed show, so the delay is at most 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }
}
