/*
 * Tests the daily Word reports built from both databases over a date range, the report list
 * dialog, and `DocxHelper`. Each row gets its own small image file. The range is answered by
 * calling the `MaterialDatePicker`'s positive listeners through reflection, with UTC midnights.
 * Reports are checked by reading `word/document.xml` from the zip, which is polled until the file
 * is complete.
 */
package com.example.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import com.example.myapplication.DataBase.AppDatabase;
import com.example.myapplication.Tool.DocxHelper;
import com.example.myapplication.model.ImageEntity;
import com.google.android.material.datepicker.*;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.zip.ZipFile;

public class ReportTest extends AppTestBase {
    /**
     * Hour and day lengths in milliseconds.
     */
    static final long H = 3600000L, DAY = 24 * H, D1 = 1709251200000L; // 2024-03-01T00:00Z

    /** An hour of a day from 2024-03-01 on, in the default time zone. */
    static long at(int day, int hour) {
        // Subtracting the zone's offset at D1 turns the UTC midnight into the local midnight. With
        // UTC+8, `at(0, 1)` is 17:00 UTC the day before D1.
        return D1 - TimeZone.getDefault().getOffset(D1) + day * DAY + hour * H;
    }

    void row(AppDatabase db, long time, String unitName, String weather) throws Exception {
        // Named by the row's time, so no two rows share a file.
        File png = new File(tmp.getRoot(), time + ".png");
        // Writes the bytes decoded from the Base64 literal as the row's image; flag 0 is
        // `Base64.DEFAULT`.
        Files.write(png.toPath(), Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0));
        // Unit name and weather vary per row and are what the report assertions look for.
        offMain(() -> { db.imageDao().insert(new ImageEntity(png.getPath(), time, 0, 0, 0, "zhangsan", null, "P001", "A01", 1, false, unitName, "20", "50", weather)); return null; });
    }

    /** btnReport's picker answered with UTC midnights, as MaterialDatePicker gives them. */
    @SuppressWarnings("unchecked")
    static void pick(MainActivity main, long startDay, long endDay) throws Exception {
        main.findViewById(R.id.btnReport).performClick();
        // The click shows the picker fragment asynchronously, so the test waits for its tag before
        // reaching in.
        waitFor("picker", () -> main.getSupportFragmentManager().findFragmentByTag("report_range") != null);
        // The listener list is read by reflection, and each listener is called with a `Pair` of
        // start and end as the picker would send it.
        Field listeners = MaterialDatePicker.class.getDeclaredField("onPositiveButtonClickListeners");
        listeners.setAccessible(true);
        for (Object l : (Iterable<?>) listeners.get(main.getSupportFragmentManager().findFragmentByTag("report_range"))) {
            ((MaterialPickerOnPositiveButtonClickListener<Object>) l).onPositiveButtonClick(new Pair<>(startDay, endDay));
        }
    }

    static File docx(MainActivity main, String day) {
        // `day` is appended after a literal "0", so only single-digit days 1 to 9 fit this name.
        return new File(main.getExternalFilesDir(null), "output2024-03-0" + day + ".docx");
    }

    /** word/document.xml, "" while missing or being written. */
    static String text(File docx) {
        // Any failure, including a missing file, a half-written zip or a missing entry, gives "",
        // so `waitFor` keeps polling.
        try (ZipFile zip = new ZipFile(docx)) {
            return new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static ListView list(View view) {
        // Depth-first; returns the first `ListView` found, or null.
        for (int i = 0; !(view instanceof ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** The report list's buttons: 0 删除选中, 1 分享, 2 全部删除. */
    static void press(ListView list, int button) {
        ((ViewGroup) ((ViewGroup) list.getParent()).getChildAt(0)).getChildAt(button).performClick();
    }

    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void reportPerDayFromTheChosenRange() throws Exception {
        MediaStoreProvider media = mediaStore();
        MainActivity main = openMain();
        row(main.database, at(0, 10), "1号机组", "晴");
        row(main.secondDatabase, at(0, 12), "2号机组", "晴");
        row(main.secondDatabase, at(1, 9), "1号机组", "雨");
        row(main.database, at(1, 15), "2号机组", "雨");
        row(main.database, at(2, 9), "3号机组", "雪");
        // The range covers two days, giving two files. The `3号机组` row on the third day must not
        // appear in either.
        pick(main, D1, D1 + DAY);
        waitFor("reports", () -> text(docx(main, "1")).contains("机组 #") && text(docx(main, "2")).contains("机组 #")
                && "转换完成！".equals(main.statusText.getText().toString()) && main.reportDialog.isShowing());
        // Each string holds a day digit, the weather that must appear and the weather that must
        // not. Rows from both databases fall into the same day.
        for (String day : new String[]{"1晴雨", "2雨晴"}) {
            String xml = text(docx(main, day.substring(0, 1)));
            assertTrue(xml.contains("机组 #1号机组") && xml.contains("机组 #2号机组") && !xml.contains("3号机组"));
            assertTrue(xml.contains(">" + day.charAt(1) + "<") && !xml.contains(">" + day.charAt(2) + "<"));
            // Counting `r:embed` counts the embedded images: two rows per day.
            assertEquals(2, xml.split("r:embed").length - 1);
        }
        // the databases stay open: a new camera photo still goes into the history
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", mediaFile("DCIM/p.jpg").getPath(), "datetaken", D1);
        // Three rows already sit in `database`, so 4 means the new camera photo was added after
        // the report run.
        waitFor("photo in history", () -> { try { return offMain(() -> main.database.imageDao().getAll()).size() == 4; } catch (Exception e) { return false; } });

        // A range with no rows gives a toast instead of files.
        pick(main, D1 + 10 * DAY, D1 + 11 * DAY);
        waitFor("no data", () -> "所选时间段内没有数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachChosenLocalDayStartsFromTheTemplate() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // UTC+8 makes local days differ from UTC days. `at(0, 1)` is on the day before D1 in UTC,
        // so bucketing by UTC day would misplace it.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            MainActivity main = openMain();
            row(main.database, at(0, 1), "1号机组", "晴");
            row(main.database, at(1, 23), "2号机组", "雨");
            row(main.database, at(2, 1), "3号机组", "雪");
            pick(main, D1, D1 + DAY);
            waitFor("reports", () -> text(docx(main, "1")).contains("机组 #") && text(docx(main, "2")).contains("机组 #"));
            String day1 = text(docx(main, "1")), day2 = text(docx(main, "2"));
            assertTrue(day1, day1.contains("机组 #1号机组") && !day1.contains("2号机组"));
            assertTrue(day2, day2.contains("机组 #2号机组") && !day2.contains("1号机组"));
            // The chosen range ends at day 2, so no third file is made although a row exists that
            // day.
            assertFalse(docx(main, "3").exists());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void reportListOpensSharesAndDeletes() throws Exception {
        MainActivity main = openMain();
        // Written out of order. The list shows only `output` names, sorted descending, so
        // `notes.docx` is left out and there are 3 entries.
        for (String name : new String[]{"1", "3", "2"}) Files.write(docx(main, name).toPath(), new byte[]{1});
        Files.write(new File(main.getExternalFilesDir(null), "notes.docx").toPath(), new byte[]{1});
        main.findViewById(R.id.btnReportList).performClick();
        ListView list = list(main.reportDialog.getWindow().getDecorView());
        assertEquals(3, list.getCount());
        assertEquals("output2024-03-03.docx", list.getItemAtPosition(0));
        assertEquals("output2024-03-01.docx", list.getItemAtPosition(2));

        press(list, 0);
        assertEquals("请先选择要删除的报告", ShadowToast.getTextOfLatestToast());
        // Long clicks toggle selection: row 0 twice ends unchecked, and row 1 ends checked, which
        // is the day-2 report.
        for (int row : new int[]{0, 0, 1}) list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        assertFalse(list.isItemChecked(0));
        press(list, 1);
        // Sharing starts a chooser; the `ACTION_SEND` intent sits inside it under `EXTRA_INTENT`.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String uri = "content://com.example.myapplication.provider/external_files/output2024-03-0";
        assertEquals(uri + "2.docx", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        press(list, 0);
        ok();
        assertFalse(docx(main, "2").exists());

        main.findViewById(R.id.btnReportList).performClick();
        list = list(main.reportDialog.getWindow().getDecorView());
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri + "3.docx", view.getData().toString());
        // With activity checking on, starting a viewer no app resolves fails, so the second click
        // shows the message dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(("" + ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()).contains("Word"));

        // Delete all removes the two remaining `output` files, and `notes.docx` stays.
        press(list, 2);
        ok();
        assertTrue(ShadowToast.showedToast("已删除 2 个报告"));
        assertArrayEquals(new String[]{"notes.docx"}, main.getExternalFilesDir(null).list());
    }

    @Test
    public void docxFromAnAssetJson() throws Exception {
        MainActivity main = openMain();
        // Converts an asset JSON into a docx in the external files dir; a missing asset gives
        // null, as checked below.
        File out = DocxHelper.convertJsonToDocx(main, "testjson/input.json", "x.docx");
        assertEquals(main.getExternalFilesDir(null), out.getParentFile());
        assertTrue(text(out).contains("风电机组叶片检测报告"));
        assertNull(DocxHelper.convertJsonToDocx(main, "testjson/missing.json", "y.docx"));
    }
}
