/*
 * Robolectric tests of FloatingWindowService, the overlay where the user picks a turbine. The
 * first test checks the overlay permission gate on MainActivity's button. The second checks
 * loading turbines from the server, with the saved local copy used whenever the request fails. The
 * third checks filtering the turbine field by id or name, after which the picked turbine goes out
 * with the next uploaded photo. Helpers start the service for a project, read the names in the
 * field's adapter and read the turbines saved for P001 through the service's DAO.
 */
package com.example.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListAdapter;

import com.example.myapplication.Service.FloatingWindowService;
import com.example.myapplication.Tool.RetrofitClient;
import com.example.myapplication.model.Turbine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The floating turbine window, jobs I1-I3. */
public class FloatingWindowTest extends AppTestBase {
    /**
     * Names the server gives for P001, in list order.
     */
    static final List<String> P001 = List.of("1号机组", "2号机组", "3号机组");

    static List<String> names(FloatingWindowService s) {
        List<String> out = new ArrayList<>();
        ListAdapter a = s.turbineInput.getAdapter();
        // A missing adapter gives an empty list instead of a failure.
        for (int i = 0; a != null && i < a.getCount(); i++) out.add(String.valueOf(a.getItem(i)));
        return out;
    }

    static FloatingWindowService start(String project) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloatingWindowService.class);
        // create followed by startCommand with flags 0 and start id 1 runs the service's start
        // path with the PROJECT_ID extra.
        return Robolectric.buildService(FloatingWindowService.class, intent.putExtra("PROJECT_ID", project)).create().startCommand(0, 1).get();
    }

    static List<String> saved(FloatingWindowService s) {
        List<String> ids = new ArrayList<>();
        try {
            // The DAO read runs off the main thread. Each turbine becomes id, name and project
            // joined; for example, A01, 1号机组 and P001 give A011号机组P001. The list is then sorted,
            // so table order does not matter.
            for (Turbine t : offMain(() -> s.turbineDao.getTurbinesByProject("P001"))) ids.add(t.turbineId + t.turbineName + t.projectId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ids.sort(null);
        return ids;
    }

    static void waitToast(String start, String end) {
        // Both the start and the end are matched because the middle of the message varies.
        waitFor(start, () -> {
            String t = String.valueOf(ShadowToast.getTextOfLatestToast());
            return t.startsWith(start) && t.endsWith(end);
        });
    }

    @Test
    public void windowButtonNeedsOverlayPermission() {
        MainActivity main = openMain();
        main.findViewById(R.id.btnFloatingWindow).performClick();
        // Without overlay permission the button only shows a toast and starts no service.
        assertEquals("需要悬浮窗权限才能显示悬浮窗", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        main.findViewById(R.id.btnFloatingWindow).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatingWindowService.class.getName(), started.getComponent().getClassName());
        assertEquals("P001", started.getStringExtra("PROJECT_ID"));
    }

    @Test
    public void turbinesFromServerAreSavedAndShownLocallyWhenItFails() throws Exception {
        // Started with no project, the request fails with a missing-projectId toast and the saved
        // list is shown. This instance is then used only to reach the DAO.
        FloatingWindowService first = start(null);
        waitToast("获取机组失败: 缺少projectId", "，显示本地保存的机组");
        offMain(() -> {
            Turbine stale = new Turbine();
            stale.turbineId = "Z99";
            stale.projectId = "P001";
            // A stale turbine Z99 for P001 is saved before the real load; the later check shows
            // only the three server turbines remain.
            first.turbineDao.insertAll(List.of(stale));
            return null;
        });
        FloatingWindowService s = start("P001");
        waitFor("server list", () -> names(s).equals(P001));
        waitFor("saved", () -> saved(s).equals(List.of("A011号机组P001", "A022号机组P001", "A033号机组P001")));
        // A wrong base path makes the server answer 404, so the toast begins with 服务器错误: 404 and
        // the saved turbines are shown.
        System.setProperty(RetrofitClient.SERVER_URL_SETTING, server.baseUrl() + "missing/");
        FloatingWindowService http = start("P001");
        waitToast("服务器错误: 404", "，显示本地保存的机组");
        waitFor("local list", () -> names(http).equals(P001));
        // With the server down the call fails with a network error, and the saved list still
        // appears.
        server.stop();
        FloatingWindowService down = start("P001");
        waitToast("网络错误: ", "，显示本地保存的机组");
        waitFor("local list", () -> names(down).equals(P001));
    }

    @Test
    public void typingFiltersAndThePickedTurbineGoesWithTheNextPhoto() throws Exception {
        MediaStoreProvider media = mediaStore();
        MainActivity main = openMain();
        FloatingWindowService s = start("P001");
        waitFor("saved", () -> saved(s).size() == 3);
        // Typing A03 matches by id and leaves only 3号机组.
        s.turbineInput.setText("A03");
        waitFor("by id", () -> names(s).equals(List.of("3号机组")));
        s.turbineInput.setText("2号");
        waitFor("by name", () -> names(s).equals(List.of("2号机组")) && s.turbineInput.isPopupShowing());
        // Selecting the only entry and completing it fires the pick. The pick shows a toast and
        // sets unit and unitName on MainActivity.
        s.turbineInput.setListSelection(0);
        s.turbineInput.performCompletion();
        assertEquals("已选择机组: 2号机组", ShadowToast.getTextOfLatestToast());
        waitFor("unit", () -> "2号机组".equals(main.unit) && "2号机组".equals(main.unitName));
        File photo = mediaFile("DCIM/p.jpg");
        // A new images row pointing at the written file is the photo that gets uploaded.
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", photo.getAbsolutePath(), "datetaken", 1L);
        File dir = new File(uploads, "images");
        // The server writes one .json record for each uploaded image into uploads/images, and the
        // test waits for exactly one.
        waitFor("upload", () -> dir.list() != null && dir.list((d, n) -> n.endsWith(".json")).length == 1);
        String json = new String(Files.readAllBytes(dir.listFiles((d, n) -> n.endsWith(".json"))[0].toPath()), "UTF-8");
        // The uploaded record carries the picked turbine as both unit and unitName.
        assertTrue(json, json.contains("\"unit\":\"2号机组\"") && json.contains("\"unitName\":\"2号机组\""));
    }
}
