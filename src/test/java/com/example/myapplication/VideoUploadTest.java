/*
 * Checks MainActivity's video upload in Robolectric. Four videos are put in the media store on one
 * day and the upload button is pressed. Start and end are each answered with a date picker and
 * then a time picker, and the resulting dialog is accepted, rejected, cancelled or restarted. The
 * helpers act on ShadowDialog's latest dialog, and the click helper idles the main looper after
 * each click, so steps must run in the order the app shows its dialogs. The outcome is read from
 * toasts, the range label and the JSON files written to the videos subfolder of the upload folder.
 */
package com.example.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.app.*;
import android.provider.MediaStore;
import android.widget.*;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

public class VideoUploadTest extends AppTestBase {
    /** Presses android.R.id.button1 (positive), 2 (negative) or 3 (neutral) of the dialog. */
    static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Idling the main looper runs whatever the click posted to the main thread, so the dialog
        // it leads to exists before the caller asks ShadowDialog for the latest one.
        ShadowLooper.idleMainLooper();
    }

    /** Answers the date picker with 2024-05-10, then its time picker. */
    static void pick(int hour, int minute) {
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 4, 10);
        // DatePickerDialog months count from 0, so 4 is May; after this positive click the app
        // must show a TimePickerDialog, or the cast on the next line fails.
        click(ShadowDialog.getLatestDialog(), android.R.id.button1);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        // After this click the latest dialog is whatever the app shows next, such as the end-time
        // date picker or the range confirmation.
        click(ShadowDialog.getLatestDialog(), android.R.id.button1);
    }

    /**
     * Gives "" when the latest dialog has no message view, so polling conditions can call
     * startsWith without a null check.
     */
    static String message() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return text == null ? "" : "" + text.getText();
    }

    /** Videos on 2024-05-10 at 09:59, 10:30, 11:59 and 12:01. */
    MainActivity openWithVideos() throws Exception {
        MediaStoreProvider media = mediaStore();
        // Each t is HHMM: t / 100 is the hour and t % 100 the minute, so 1030 gives 10:30 and 959
        // gives 9:59 in the default time zone; GregorianCalendar's month 4 is May.
        for (int t : new int[]{959, 1030, 1159, 1201}) {
            long time = new GregorianCalendar(2024, 4, 10, t / 100, t % 100).getTimeInMillis();
            media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data", mediaFile("v" + t + ".mp4").getPath(), "datetaken", time, "duration", 5000);
        }
        return openMain();
    }

    /** The uploaded videos as originalName:qualified. */
    String uploaded() {
        // A TreeSet makes the result independent of listing order and sorts by string, so
        // v1030.mp4 comes before v959.mp4 because '1' sorts before '9'.
        TreeSet<String> out = new TreeSet<>();
        // listFiles returns null while the videos folder doesn't exist, which the loop below
        // treats as no uploads.
        File[] files = new File(uploads, "videos").listFiles((dir, name) -> name.endsWith(".json"));
        try {
            // The pattern matches only when qualified is a one-character string directly followed
            // by originalName; text ending "qualified":"1","originalName":"v1030.mp4"} yields
            // v1030.mp4:1, and any other layout keeps the whole JSON so the comparison fails.
            for (File f : files == null ? new File[0] : files) out.add(new String(Files.readAllBytes(f.toPath()), "UTF-8").replaceAll(".*\"qualified\":\"(.)\",\"originalName\":\"(.*)\".*", "$2:$1"));
        } catch (Exception e) {
            // The exception text never equals an expected list, so a failed read just fails this
            // check instead of throwing out of the condition.
            return e.toString();
        }
        return out.toString();
    }

    @Test
    public void videosOfTheChosenRangeAreReviewedAndUploaded() throws Exception {
        MainActivity main = openWithVideos();
        main.findViewById(R.id.btnVideoUpload).performClick();
        // A start of 10:00 on its own only leads to the prompt for the end time.
        pick(10, 0);
        assertEquals("请选择视频结束时间", ShadowToast.getTextOfLatestToast());
        // An end of 9:00 lies before the 10:00 start, so it is refused and the end time is asked
        // for again.
        pick(9, 0);
        assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
        // The 11:00 end is accepted; the neutral button of the confirmation then restarts from the
        // start time, as the next two picks show.
        pick(11, 0);
        click(ShadowDialog.getLatestDialog(), android.R.id.button3); // 重新选择
        pick(10, 0);
        pick(12, 0);
        assertEquals("时间段: 2024-05-10 10:00 至 2024-05-10 12:00", main.timeRangeText.getText().toString());
        click(ShadowDialog.getLatestDialog(), android.R.id.button2);
        assertEquals("已取消视频查询", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.btnVideoUpload).performClick();
        pick(10, 0);
        pick(12, 0);
        // READ_MEDIA_VIDEO is not granted yet in this test, so confirming requests it with code
        // 1005 instead of querying.
        click(ShadowDialog.getLatestDialog(), android.R.id.button1);
        assertEquals(1005, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // Robolectric does not answer the request itself, so the test grants the permission and
        // delivers the callback; 0 is PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(1005, new String[]{Manifest.permission.READ_MEDIA_VIDEO}, new int[]{0});
        // The range 10:00 to 12:00 holds the 10:30 and 11:59 videos, while 9:59 and 12:01 fall
        // outside it.
        waitFor("review", () -> message().startsWith("找到 2 个视频 (2024-05-10 10:00 到 2024-05-10 12:00)"));
        click(ShadowDialog.getLatestDialog(), android.R.id.button1); // 合格
        // Accepting the review stores qualified 1 for both uploads.
        waitFor("uploads", () -> uploaded().equals("[v1030.mp4:1, v1159.mp4:1]"));
        waitFor("toast", () -> ShadowToast.showedToast("视频上传成功: 200"));
    }

    @Test
    public void emptyRangeAndUnqualifiedVideos() throws Exception {
        // Granting before the first click lets confirmation go straight to the query, with no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity main = openWithVideos();
        main.findViewById(R.id.btnVideoUpload).performClick();
        pick(12, 30);
        pick(14, 0);
        click(ShadowDialog.getLatestDialog(), android.R.id.button1);
        // No video lies between 12:30 and 14:00 (the latest is 12:01), so the result is a long
        // toast instead of a review dialog.
        waitFor("none", () -> "找到 0 个视频 (2024-05-10 12:30 到 2024-05-10 14:00)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        main.findViewById(R.id.btnVideoUpload).performClick();
        pick(9, 0);
        // The range 9:00 to 10:40 holds the 9:59 and 10:30 videos.
        pick(10, 40);
        click(ShadowDialog.getLatestDialog(), android.R.id.button1);
        waitFor("review", () -> message().startsWith("找到 2 个视频"));
        click(ShadowDialog.getLatestDialog(), android.R.id.button2); // 不合格
        // Rejecting stores qualified 0, and v1030 sorts before v959 in the TreeSet.
        waitFor("uploads", () -> uploaded().equals("[v1030.mp4:0, v959.mp4:0]"));
    }
}
