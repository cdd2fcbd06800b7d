/*
 * Runs one of eight follow-up jobs chosen by the mode, casting owner and payload to what that mode
 * expects. Mode 0 groups the selected image records by day and unit, asks the report helper for
 * one report per unit into a per-day JSON file, then starts a thread per day to convert it. Modes
 * 1 and 2 report write and video-upload outcomes, mode 3 removes a view from its parent, mode 4
 * shows the soft keyboard, mode 5 handles a password-change reply, mode 6 sets a bitmap, and any
 * other mode uploads a queued audio record and deletes it.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.myapplication.Tool.BackgroundToast;
import com.example.myapplication.Tool.ReportGeneratorHelper;
import com.example.myapplication.model.ApiResponse;
import com.example.myapplication.model.AudioEntity;
import com.example.myapplication.model.ImageEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class BackgroundTaskRunnable implements Runnable {
    /**
     * Typed as Object because each mode needs a different owner (activity, callback or view) and a
     * different payload.
     */
    public final Object owner;
    public final Object payload;
    public final int mode;

    public BackgroundTaskRunnable(int mode, Object owner, Object payload) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) owner;
                ArrayList entities = (ArrayList) payload;
                // With nothing selected, the status line and a toast both say the chosen period
                // has no data, and no files are touched.
                if (entities.isEmpty()) {
                    mainActivity.setStatus("所选时间段内没有数据");
                    Toast.makeText(mainActivity, "所选时间段内没有数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                mainActivity.setStatus("正在生成报告...");
                // Both labels are read once and passed unchanged into every report generated in
                // this run.
                String startLabel = mainActivity.startLabel;
                String endLabel = mainActivity.endLabel;
                // Only this file's directory is used: each day's units are written to that day's
                // own file in it, which the day's conversion later reads.
                File file = new File(mainActivity.getExternalFilesDir(null), "output.json");
                // Creates the directory that will hold the per-day files when it does not exist
                // yet.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // Groups records by calendar day in the default locale and time zone; for example,
                // records taken at 23:50 and at 00:10 the next night land under two different day
                // keys.
                HashMap entitiesByDay = new HashMap();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Iterator iterator = entities.iterator();
                while (iterator.hasNext()) {
                    ImageEntity imageEntity = (ImageEntity) iterator.next();
                    String day = simpleDateFormat.format(new Date(imageEntity.time));
                    if (!entitiesByDay.containsKey(day)) {
                        entitiesByDay.put(day, new ArrayList());
                    }
                    ((List) entitiesByDay.get(day)).add(imageEntity);
                }
                // Unit names are collected across all records and null names are skipped, so a
                // record with no unit name goes into no report.
                HashSet unitNames = new HashSet();
                Iterator unitIterator = entities.iterator();
                while (unitIterator.hasNext()) {
                    String name = ((ImageEntity) unitIterator.next()).unitName;
                    if (name != null) {
                        unitNames.add(name);
                    }
                }
                // HashSet order is unspecified, so units are reported in no fixed order; a unit
                // with no records on a given day is skipped for that day.
                ArrayList unitNameList = new ArrayList(unitNames);
                int size = unitNameList.size();
                for (Map.Entry entry : (Set<Map.Entry>) entitiesByDay.entrySet()) {
                    String date = (String) entry.getKey();
                    List dayEntities = (List) entry.getValue();
                    // For day key D the reports go to "outputD.json" beside output.json, the same
                    // name MessageRunnable mode 1 later reads back.
                    File dayFile = new File(file.getParentFile(), "output" + date + ".json");
                    // Reset for each day, so the template is loaded for the first unit that has
                    // records on that day.
                    boolean firstReportOfDay = true;
                    for (int unitIndex = 0; unitIndex < size; unitIndex++) {
                        String unitName = (String) unitNameList.get(unitIndex);
                        ArrayList unitEntities = new ArrayList();
                        Iterator entityIterator = dayEntities.iterator();
                        while (entityIterator.hasNext()) {
                            ImageEntity candidate = (ImageEntity) entityIterator.next();
                            if (unitName.equals(candidate.unitName)) {
                                unitEntities.add(candidate);
                            }
                        }
                        if (!unitEntities.isEmpty()) {
                            ArrayList images = new ArrayList();
                            Iterator imageIterator = unitEntities.iterator();
                            while (imageIterator.hasNext()) {
                                images.add(new ReportGeneratorHelper.ImageData(((ImageEntity) imageIterator.next()).path, "0.6"));
                            }
                            // Weather, temperature and humidity for the unit's report come from
                            // its first record of the day, with "0" in place of any null value.
                            ImageEntity first = (ImageEntity) unitEntities.get(0);
                            String rawWeather = first.weather;
                            String defaultValue = "0";
                            String weather = rawWeather != null ? rawWeather : "0";
                            String rawTemperature = first.temperature;
                            String temperature = rawTemperature != null ? rawTemperature : "0";
                            String rawHumidity = first.humidity;
                            String humidity = rawHumidity != null ? rawHumidity : defaultValue;
                            // Only the day's first report starts from the bundled template JSON
                            String json = null;
                            if (firstReportOfDay) {
                                firstReportOfDay = false;
                                try {
                                    // The template asset is read line by line and joined without
                                    // newlines; if reading fails, the error goes to
                                    // showStatusMessage, json stays null, and generateReport is
                                    // still called.
                                    InputStream stream = mainActivity.getAssets().open("testjson/input.json");
                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
                                    StringBuilder sb = new StringBuilder();
                                    while (true) {
                                        String line = bufferedReader.readLine();
                                        if (line == null) {
                                            break;
                                        }
                                        sb.append(line);
                                    }
                                    bufferedReader.close();
                                    json = sb.toString();
                                } catch (IOException e) {
                                    mainActivity.showStatusMessage("读取JSON文件错误: " + e.getMessage());
                                }
                            }
                            // Later reports of the same day pass null as json; the unit name is
                            // prefixed with "#", and ReportCallback receives the outcome.
                            mainActivity.reportHelper.generateReport(json, dayFile.getAbsolutePath(), "#" + unitName, date, images, weather, temperature, humidity, startLabel, endLabel, new MainActivity.ReportCallback(mainActivity));
                        }
                    }
                    // One conversion thread is started per day, after that day's generateReport
                    // calls have been issued, with the date as the file-name part.
                    new Thread(new MessageRunnable(mainActivity, date, 1)).start();
                }
                return;
            case 1:
                MainActivity.ReportCallback reportCallback = (MainActivity.ReportCallback) owner;
                Activity activity = reportCallback.activity;
                // Posts the write-failure title and the payload text to the UI thread through
                // DisplayTaskRunnable mode 3.
                activity.runOnUiThread(new DisplayTaskRunnable(activity, "Json写入失败", (String) payload, 3));
                return;
            case 2:
                MainActivity.VideoUploadCallback uploadCallback = (MainActivity.VideoUploadCallback) owner;
                Response uploadResponse = (Response) payload;
                // Only the HTTP status decides the message, and the response body is not read;
                // both toasts include the status code.
                boolean successful = uploadResponse.isSuccessful();
                MainActivity mainActivity2 = uploadCallback.activity;
                int code = uploadResponse.code();
                if (successful) {
                    BackgroundToast.show(mainActivity2, "视频上传成功: " + code);
                    return;
                } else {
                    BackgroundToast.show(mainActivity2, "视频上传失败: " + code);
                    return;
                }
            case 3:
                int defaultErrorCode = LoginActivity.DEFAULT_ERROR_CODE;
                ((ViewGroup) owner).removeView((LinearLayout) payload);
                return;
            case 4:
                // Does nothing when the activity holds no InputMethodManager; flag 1 is
                // InputMethodManager.SHOW_IMPLICIT.
                InputMethodManager inputMethodManager = ((MainActivity) owner).inputMethodManager;
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput((View) payload, 1);
                    return;
                }
                return;
            case 5:
                MainActivity mainActivity3 = (MainActivity) owner;
                retrofit2.Response response = (retrofit2.Response) payload;
                // A non-2xx status or an empty body counts as failure; the error body text is
                // appended when it can be read, otherwise a fixed could-not-read message is shown.
                if (!response.isSuccessful() || response.body() == null) {
                    String message = "修改密码失败: ";
                    if (response.errorBody() != null) {
                        try {
                            message = "修改密码失败: " + ((ResponseBody) response.errorBody()).string();
                        } catch (IOException exception) {
                            message = "修改密码失败: 无法读取错误详情";
                        }
                    }
                    Toast.makeText(mainActivity3, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // On success the user must log in again: LoginActivity starts and this activity
                // finishes, so Back does not return to it.
                if (((ApiResponse) response.body()).isSuccess()) {
                    Toast.makeText(mainActivity3, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
                    mainActivity3.startActivity(new Intent(mainActivity3, LoginActivity.class));
                    mainActivity3.finish();
                    return;
                }
                // A 2xx reply whose ApiResponse reports no success shows that ApiResponse's
                // toString in the toast.
                Toast.makeText(mainActivity3, "密码修改失败: " + ((ApiResponse) response.body()).toString(), Toast.LENGTH_SHORT).show();
                return;
            case 6:
                ((ImageView) owner).setImageBitmap((Bitmap) payload);
                return;
            default:
                MainActivity mainActivity4 = (MainActivity) owner;
                AudioEntity audioEntity = (AudioEntity) payload;
                // Uploads the queued record's image and audio with its time, then deletes the
                // AudioDao row keyed by the audio path as soon as the call returns.
                mainActivity4.uploadAudio(audioEntity.ImagePath, audioEntity.AudioPath, audioEntity.time);
                mainActivity4.database.AudioDao().deleteByPath(audioEntity.AudioPath);
                return;
        }
    }
}
