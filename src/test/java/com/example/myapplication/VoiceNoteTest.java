/*
 * Checks MainActivity's voice notes in Robolectric. A recording made with the record button is
 * paired with the newest photo in the media store and uploaded. It lands in secondDatabase when
 * the upload succeeds and in database when it fails, and both lists are then uploaded or cleared
 * from their dialogs. The helpers build on Robolectric's shadow state: record clicks the button
 * twice around writing the audio file, open waits for a fresh dialog, press clicks one of its
 * buttons and waits for a toast, and rows reads a database's AudioDao through offMain.
 */
package com.example.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.content.pm.ServiceInfo;
import android.provider.MediaStore;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.example.myapplication.DataBase.AppDatabase;
import com.example.myapplication.Service.RecordingService;
import com.example.myapplication.Tool.RetrofitClient;
import com.example.myapplication.model.AudioEntity;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.File;
import java.nio.file.*;
import java.util.List;

public class VoiceNoteTest extends AppTestBase {
    static List<AudioEntity> rows(AppDatabase db) {
        try {
            // Checked failures from offMain are rethrown unchecked, so rows can be used inside the
            // condition lambdas given to waitFor.
            return offMain(() -> db.AudioDao().getAllAudios());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Start, write the file (Robolectric's recorder writes none), stop. */
    static String record(MainActivity main) throws Exception {
        main.findViewById(R.id.btnRecord).performClick();
        assertTrue(MainActivity.isRecording);
        // recordingFileName is read while recording is on, before the stop click.
        String path = main.recordingFileName;
        // Writing the path as the file's content lets a later check match the uploaded copy to
        // this very recording.
        Files.write(Paths.get(path), path.getBytes());
        // The second click stops recording, and the callers expect this to start the upload.
        main.findViewById(R.id.btnRecord).performClick();
        assertFalse(MainActivity.isRecording);
        return path;
    }

    static AlertDialog open(MainActivity main, int button) {
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(button).performClick();
        // The dialog may appear only after background work, so the helper waits for a dialog other
        // than the one shown before the click rather than returning a stale one.
        waitFor("list", () -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int which, String toast) {
        dialog.getButton(which).performClick();
        // ShadowToast.showedToast looks at every toast shown so far, not only the latest one.
        waitFor(toast, () -> ShadowToast.showedToast(toast));
    }

    @Test
    public void voiceNoteGoesUpWithTheLastPhoto() throws Exception {
        MediaStoreProvider media = mediaStore();
        MainActivity main = openMain();
        File photo = mediaFile("DCIM/Camera/p.jpg");
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", photo.getPath(), "datetaken", 1700000000000L);
        // The activity must take the new media store row as its last image before recording, or
        // the voice note would not pair with this photo.
        waitFor("photo", () -> photo.getPath().equals(main.lastImagePath));
        String path = record(main);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each call takes the next intent from the shadow's queue of started or stopped services,
        // so these two lines check that one recording started and then stopped RecordingService.
        assertEquals(RecordingService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(RecordingService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        waitFor("uploaded", () -> rows(main.secondDatabase).size() == 1);
        AudioEntity row = rows(main.secondDatabase).get(0);
        // Concatenating both sides checks ImagePath and AudioPath in one assert.
        assertEquals(photo + path, row.ImagePath + row.AudioPath);
        File json = new File(uploads, "audio").listFiles((dir, name) -> name.endsWith(".json"))[0];
        // The upload's text fields are saved as JSON, and this checks that imagePath comes first
        // with the user field right after it.
        assertTrue(new String(Files.readAllBytes(json.toPath()), "UTF-8").startsWith("{\"imagePath\":\"" + photo.getPath() + "\",\"user\":\"zhangsan\""));
        // The stored upload sits beside its .json under the same name without the suffix, and its
        // bytes are the path that record wrote.
        assertEquals(path, new String(Files.readAllBytes(Paths.get(json.getPath().replace(".json", "")))));

        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("recording_channel", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, service.getForegroundServiceType());

        // Pointing the server setting at missing/ sends the upload to a path the server doesn't
        // serve, so it answers 404 and the upload fails with an HTTP error.
        System.setProperty(RetrofitClient.SERVER_URL_SETTING, server.baseUrl() + "missing/");
        record(main);
        // A failed upload lands in database, the failed list, instead of secondDatabase.
        waitFor("HTTP error → failed list", () -> rows(main.database).size() == 1);
        // With the server stopped the connection itself fails, and that case must also go to the
        // failed list.
        server.stop();
        record(main);
        waitFor("server down → failed list", () -> rows(main.database).size() == 2);
        // Neither failure touched the successful list.
        assertEquals(1, rows(main.secondDatabase).size());
    }

    @Test
    public void failedAndSuccessfulLists() throws Exception {
        MainActivity main = openMain();
        for (String name : new String[]{"a.m4a", "b.m4a"}) {
            // Rows put straight into database show up as failed recordings, and their audio files
            // come from mediaFile.
            AudioEntity row = new AudioEntity("p.jpg", mediaFile(name).getPath(), "2024-03-01 10:00:00");
            offMain(() -> { main.database.AudioDao().insert(row); return null; });
        }
        AlertDialog failed = open(main, R.id.btnFailedAudio);
        assertEquals(2, failed.getListView().getCount());
        press(failed, Dialog.BUTTON_NEUTRAL, "录音手动上传成功"); // 一键上传
        // The manual upload moves both rows from database to secondDatabase once each upload
        // succeeds.
        waitFor("moved", () -> rows(main.database).isEmpty() && rows(main.secondDatabase).size() == 2);
        // Each upload leaves two files in the audio folder, the file and its .json, so two uploads
        // give 4.
        assertEquals(4, new File(uploads, "audio").list().length);

        AlertDialog done = open(main, R.id.btnSuccessAudio);
        assertEquals(2, done.getListView().getCount());
        press(done, Dialog.BUTTON_NEGATIVE, "已删除所有成功录音"); // 一键删除
        // No wait is needed here because press already waited for the delete toast.
        assertTrue(rows(main.secondDatabase).isEmpty());
        // With no rows left, the dialog shows a message instead of a list.
        assertEquals("没有上传成功的录音", "" + ((TextView) open(main, R.id.btnSuccessAudio).findViewById(android.R.id.message)).getText());

        AudioEntity row = new AudioEntity("p.jpg", mediaFile("c.m4a").getPath(), "2024-03-01 11:00:00");
        offMain(() -> { main.database.AudioDao().insert(row); return null; });
        // A single failed row is enough to check that delete-all empties database.
        press(open(main, R.id.btnFailedAudio), Dialog.BUTTON_NEGATIVE, "已删除所有失败录音");
        assertTrue(rows(main.database).isEmpty());
        assertEquals("没有上传失败的录音", "" + ((TextView) open(main, R.id.btnFailedAudio).findViewById(android.R.id.message)).getText());
    }
}
