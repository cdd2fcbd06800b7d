/*
 * Tests the history and cache record dialogs against rows seeded directly into `database`
 * (history) and `secondDatabase` (cache). Each test opens the activity into `main`, opens a dialog
 * with a button click, and waits until the activity reports that dialog as its `recordDialog`.
 * Views inside dialogs are found by a depth-first search of the window, and buttons are pressed by
 * their visible text. Remaining rows are then read back from both databases to show that a delete
 * touches only one of them.
 */
package com.example.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.example.myapplication.DataBase.AppDatabase;
import com.example.myapplication.model.ImageEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordsTest extends AppTestBase {
    /**
     * Set at the start of each test; every helper reads it.
     */
    MainActivity main;

    File photo(File dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            // A real JPEG, so the list can decode a thumbnail and the content stream can be read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f;
    }

    /**
     * Arguments come in triples of path, time and unit, so the length must be a multiple of 3. The
     * time must be a boxed `Long`, because an `Integer` fails the cast. The unit is stored as both
     * unit and unitName.
     */
    void put(AppDatabase db, Object... pathTimeUnit) throws Exception {
        offMain(() -> {
            for (int i = 0; i < pathTimeUnit.length; i += 3) {
                String unit = (String) pathTimeUnit[i + 2];
                db.imageDao().insert(new ImageEntity((String) pathTimeUnit[i], (Long) pathTimeUnit[i + 1], 30.5, 120.25, 12,
                        "zhangsan", "0", "P001", unit, 2, false, unit, null, null, null));
            }
            return null;
        });
    }

    List<ImageEntity> rows(AppDatabase db) throws Exception {
        return offMain(() -> db.imageDao().getAll());
    }

    AlertDialog open(int button) {
        // `btnHistory` maps to `database1Dialog`; any other button maps to `database2Dialog`.
        boolean history = button == R.id.btnHistory;
        main.findViewById(button).performClick();
        return await(history);
    }

    AlertDialog await(boolean history) {
        AlertDialog[] d = new AlertDialog[1];
        waitFor("records dialog", () -> {
            // The one-slot array lets the lambda hand the dialog out. The wait ends only when that
            // dialog is showing and is also the activity's current `recordDialog`.
            d[0] = history ? main.database1Dialog : main.database2Dialog;
            return d[0] != null && d[0].isShowing() && d[0] == main.recordDialog;
        });
        return d[0];
    }

    /**
     * Depth-first with each parent before its children, so list order follows layout order and
     * index 0 is the topmost match.
     */
    static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    static <T extends View> List<T> find(Dialog d, Class<T> type) {
        return find(d.getWindow().getDecorView(), type, new ArrayList<>());
    }

    static void press(Dialog d, String text) {
        // Presses the first button with matching text, then idles the main looper so dialogs and
        // toasts posted by the click exist before returning. Fails the test if no button matches.
        for (Button b : find(d, Button.class)) if (text.equals(b.getText().toString())) { b.performClick(); shadowOf(Looper.getMainLooper()).idle(); return; }
        fail("no button " + text);
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    void toast(String text) {
        // Polls, because the toast may be posted only after background database work.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    long at(int h, int m, int sec) {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, so 10 is the eleventh month. The time is in the default
        // zone, matching the formatted times the dialogs show.
        c.set(2023, 10, 14, h, m, sec);
        // Zeroing the milliseconds keeps stored times exact, so range edges like 10:05:59 compare
        // precisely.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    List<TextView> infos(Dialog d) {
        List<TextView> out = new ArrayList<>();
        // List rows are recognised by their `tv_info` text view.
        for (TextView t : find(d, TextView.class)) if (t.getId() == R.id.tv_info) out.add(t);
        return out;
    }

    Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * `hm` is start hour, start minute, end hour, end minute; the first picker pair is the start
     * and the second the end. Returns the newest dialog after pressing delete, which is the
     * confirmation when the range is accepted.
     */
    Dialog range(Dialog history, int... hm) {
        press(history, "时间段删除");
        Dialog range = latest();
        List<DatePicker> dates = find(range, DatePicker.class);
        List<TimePicker> times = find(range, TimePicker.class);
        for (int i = 0; i < 2; i++) {
            dates.get(i).updateDate(2023, 10, 14);
            times.get(i).setHour(hm[2 * i]);
            times.get(i).setMinute(hm[2 * i + 1]);
        }
        press(range, "删除");
        return latest();
    }

    @Test
    public void historyAndCacheListsOpenTheImage() throws Exception {
        main = openMain();
        File a = photo(main.getExternalFilesDir(null), "Pictures/a.jpg");
        File b = photo(Environment.getExternalStorageDirectory(), "DCIM/Camera/b.jpg");
        put(main.database, a.getPath(), at(9, 0, 0), "A01", b.getPath(), at(10, 0, 0), "A02");
        AlertDialog history = open(R.id.btnHistory);
        List<TextView> infos = infos(history);
        assertEquals(2, infos.size());
        // Rows are listed newest first, so `b` at 10:00 comes before `a` at 09:00.
        assertTrue(infos.get(0).getText().toString().startsWith("时间: 2023-11-14 10:00:00\n路径: " + b.getPath()));
        assertTrue(infos.get(1).getText().toString().contains("项目名字:华北风电场\n机组号:A01\n叶片号:2"));
        List<ImageView> thumbs = new ArrayList<>();
        for (ImageView t : find(history, ImageView.class)) if (t.getId() == R.id.iv_thumbnail) thumbs.add(t);
        waitFor("thumbnails", () -> thumbs.get(0).getDrawable() != null && thumbs.get(1).getDrawable() != null);
        // The two files map to different provider roots: external storage becomes "external", and
        // the app's external files dir becomes "external_files". The order follows the
        // newest-first list.
        String[] uris = {"external/DCIM/Camera/b.jpg", "external_files/Pictures/a.jpg"};
        for (int i = 0; i < 2; i++) {
            ((View) infos.get(i).getParent()).performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("content://com.example.myapplication.fileprovider/" + uris[i], view.getDataString());
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
            // Reads the first byte through the provider; a JPEG starts with 0xFF.
            assertEquals(0xFF, main.getContentResolver().openInputStream(view.getData()).read());
        }
        history.dismiss();
        AlertDialog cache = open(R.id.btnCache);
        assertTrue(infos(cache).isEmpty());
        // An empty cache shows its placeholder text exactly once.
        assertEquals(1, find(cache, TextView.class).stream().filter(t -> "暂无缓存记录".equals(t.getText().toString())).count());
    }

    @Test
    public void batchDeleteRemovesTheCheckedRowsOfThatDatabase() throws Exception {
        main = openMain();
        put(main.database, "/x/1.jpg", at(9, 0, 0), "A01", "/x/2.jpg", at(9, 1, 0), "A01", "/x/3.jpg", at(9, 2, 0), "A01");
        put(main.secondDatabase, "/y/1.jpg", at(9, 0, 0), "A01");
        AlertDialog history = open(R.id.btnHistory);
        press(history, "批量删除");
        // With nothing checked, batch delete shows a prompt instead of deleting.
        assertEquals("请先勾选要删除的项", message(latest()));
        press(latest(), "确定");
        List<CheckBox> boxes = find(history, CheckBox.class);
        assertEquals(3, boxes.size());
        // The list is newest first, so boxes 0 and 2 are `3.jpg` and `1.jpg`, leaving `2.jpg`.
        boxes.get(0).setChecked(true);
        boxes.get(2).setChecked(true);
        press(history, "批量删除");
        assertEquals("确定要删除选中的 2 项记录吗？", message(latest()));
        press(latest(), "删除");
        toast("已删除选中的 2 项记录");
        List<ImageEntity> left = rows(main.database);
        assertEquals(1, left.size());
        assertEquals("/x/2.jpg", left.get(0).path);
        assertEquals(1, rows(main.secondDatabase).size());
        assertFalse(history.isShowing());
    }

    @Test
    public void deleteByTimeRangeRemovesOnlyRowsInside() throws Exception {
        main = openMain();
        put(main.database, "/x/a", at(9, 59, 59), "A01", "/x/b", at(10, 0, 30), "A01",
                "/x/c", at(10, 5, 59), "A01", "/x/d", at(10, 6, 0), "A01");
        put(main.secondDatabase, "/y/a", at(10, 3, 0), "A01");
        AlertDialog history = open(R.id.btnHistory);
        // A start later than the end is rejected with a toast, and no row is removed.
        range(history, 10, 5, 10, 0);
        toast("开始时间不能晚于结束时间");
        assertEquals(4, rows(main.database).size());
        // The confirmation shows the end as 10:05:59, so the end minute is included through its
        // last second. `a` at 09:59:59 and `d` at 10:06:00 fall just outside, `b` and `c` inside,
        // so 2 rows go; the cache row at 10:03 is untouched.
        Dialog confirm = range(history, 10, 0, 10, 5);
        assertEquals("确定要删除 2023-11-14 10:00:00 至 2023-11-14 10:05:59 的所有记录吗?", message(confirm));
        press(confirm, "删除");
        toast("已删除 2 条记录");
        // After the delete, the history dialog is rebuilt as a new instance.
        AlertDialog reopened = await(true);
        assertNotSame(history, reopened);
        assertFalse(history.isShowing());
        assertEquals(2, infos(reopened).size());
        List<ImageEntity> left = rows(main.database);
        // The remaining rows come back newest first: `d` and then `a`.
        assertEquals("/x/d", left.get(0).path);
        assertEquals("/x/a", left.get(1).path);
        assertEquals(1, rows(main.secondDatabase).size());
    }

    @Test
    public void deleteAllEmptiesThatDatabaseOnly() throws Exception {
        main = openMain();
        put(main.database, "/x/1.jpg", at(9, 0, 0), "A01", "/x/2.jpg", at(9, 1, 0), "A01");
        put(main.secondDatabase, "/y/1.jpg", at(9, 0, 0), "A01");
        AlertDialog history = open(R.id.btnHistory);
        press(history, "全部删除");
        assertEquals("确定要删除全部历史记录吗？", message(latest()));
        press(latest(), "删除");
        toast("已删除所有记录");
        assertTrue(rows(main.database).isEmpty());
        assertEquals(1, rows(main.secondDatabase).size());
        assertFalse(history.isShowing());
        history = open(R.id.btnHistory);
        // The emptied history shows its placeholder text once.
        assertEquals(1, find(history, TextView.class).stream().filter(t -> "暂无历史记录".equals(t.getText().toString())).count());
    }
}
