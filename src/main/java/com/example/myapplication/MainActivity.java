/*
 * Runs the main screen after login. onCreate reads the user and project from the intent and
 * LoginPrefs, builds the HTTP client and two Room databases, and wires seventeen buttons to
 * ActivityClickListener modes 2 to 18. It then starts GPS updates and permission requests and
 * begins watching the media store. When GalleryObserver sees a new camera photo, it passes it to
 * InsertLocationTask if a network is up or to InsertImageTask otherwise, on the shared executor.
 * The upload helpers build multipart OkHttp requests whose callbacks pass results to mode-switched
 * runnables. Location, unit, blade, time ranges, dialogs, upload flags and the recorder are public
 * fields shared with those classes.
 */
package com.example.myapplication;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.room.Room;

import com.chaquo.python.Python;
import com.example.myapplication.DataBase.AppDatabase;
import com.example.myapplication.Tool.BackgroundToast;
import com.example.myapplication.Tool.PermissionUtils;
import com.example.myapplication.Tool.ReportGeneratorHelper;
import com.example.myapplication.Tool.RetrofitClient;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The main screen after login: every camera photo is uploaded with location, project, unit and
 * blade (or queued), and from here the records, reports, videos, voice notes and the floating
 * window are reached. The work itself is done by the mode-switched Runnables and listeners.
 */
public class MainActivity extends AppCompatActivity implements LocationListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /** The floating window writes the picked turbine here; the typed unit goes the same way. */
    public static final String UNIT_PREFS = "UnitPrefs";
    /**
     * Request codes tell the app-wide permission batch (100) apart from the video query (1005) in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_APP_PERMISSIONS = 100;
    public static final int REQUEST_VIDEO_PERMISSION = 1005;
    public static final String[] APP_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS};

    /**
     * Static, so the recording state is shared by every instance in the process.
     * ActivityClickListener mode 13 toggles it.
     */
    public static boolean isRecording;

    /** Uploaded photos (history) and voice notes that failed to upload. */
    public AppDatabase database;
    /** Photos waiting for upload (the cache queue) and voice notes that were uploaded. */
    public AppDatabase secondDatabase;
    /**
     * Tasks here run off the UI thread, so any view change from them has to go through mainHandler
     * or runOnUiThread.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Bound to the main looper, so a post from any thread runs on the UI thread. GalleryObserver
     * also delivers onChange here.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Object imageLock = new Object();
    public InputMethodManager inputMethodManager;
    public OkHttpClient httpClient;
    public SharedPreferences unitPrefs;

    public String userName;
    public String loggedInName;
    public String authToken;
    public String projectId;
    public String projectName;
    /**
     * unit and unitName are both set to the same preference value. unit travels with each upload
     * as its own field, while unitName is read from the activity when the request is built.
     */
    public String unit = "";
    public String unitName = "";
    public int blade = 1;

    public Location lastLocation;
    public LocationManager locationManager;
    public TextView locationText;
    public TextView statusText;
    public TextView timeRangeText;
    public EditText unitInput;
    public Spinner bladeSpinner;

    /**
     * The video range in epoch milliseconds, set through the date pickers. updateTimeLabels shows
     * the end only when it is later than the start.
     */
    public long startTime;
    public long endTime;
    /**
     * queryRecordsByDate treats these as UTC midnights and shifts them to local-day bounds.
     */
    public long startDay;
    public long endDay;
    public String startLabel;
    public String endLabel;
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public ReportGeneratorHelper reportHelper;
    public AlertDialog reportDialog;
    public AlertDialog recordDialog;
    public AlertDialog database1Dialog;
    public AlertDialog database2Dialog;

    /**
     * volatile, so a change made on the UI thread is seen by pool and timer threads without
     * locking.
     */
    public volatile boolean uploading;
    public volatile boolean timedUploadRunning;
    public ScheduledExecutorService uploadTimer;
    public Button uploadQueueButton;
    public Button stopUploadButton;
    public Button timedUploadButton;
    public Button recordButton;
    public MediaRecorder recorder;
    public GalleryObserver galleryObserver;

    public String lastImagePath;
    public String recordingFileName;
    public long lastImageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        userName = getIntent().getStringExtra("username");
        projectId = getIntent().getStringExtra("projectId");
        projectName = getIntent().getStringExtra("projectName");
        SharedPreferences loginPrefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        // -1 is the default when no name is saved; GalleryObserver then uses userName instead.
        loggedInName = loginPrefs.getString("name", "-1");
        authToken = loginPrefs.getString("auth_token", "");
        httpClient = RetrofitClient.getHttpClient(authToken);
        // Same schema, separate files. Which database a task receives decides whether its rows
        // count as history or cache.
        database = Room.databaseBuilder(this, AppDatabase.class, "history.db").build();
        secondDatabase = Room.databaseBuilder(this, AppDatabase.class, "cache.db").build();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        reportHelper = new ReportGeneratorHelper(this);

        statusText = findViewById(R.id.tvStatus);
        locationText = findViewById(R.id.tvLocation);
        timeRangeText = findViewById(R.id.tvTimeRange);
        ((TextView) findViewById(R.id.tvUserInfo)).setText("用户: " + userName + "    项目: " + projectName + " (" + projectId + ")");
        unitInput = findViewById(R.id.etUnit);
        unitInput.setOnFocusChangeListener(new FocusRequestListener(this));
        bladeSpinner = findViewById(R.id.spBlade);
        uploadQueueButton = findViewById(R.id.btnUploadQueue);
        stopUploadButton = findViewById(R.id.btnStopUpload);
        // Stop starts disabled. refreshUploadState restores this pair when a queue upload ends.
        stopUploadButton.setEnabled(false);
        timedUploadButton = findViewById(R.id.btnTimedUpload);
        recordButton = findViewById(R.id.btnRecord);
        // Button i gets ActivityClickListener mode i + 2; modes 0 and 1 belong to other screens.
        int[] buttons = {R.id.btnSetUnit, R.id.btnWatchGallery, R.id.btnScanPhotos, R.id.btnUploadQueue,
                R.id.btnStopUpload, R.id.btnTimedUpload, R.id.btnHistory, R.id.btnCache, R.id.btnReport,
                R.id.btnReportList, R.id.btnVideoUpload, R.id.btnRecord, R.id.btnFailedAudio,
                R.id.btnSuccessAudio, R.id.btnFloatingWindow, R.id.btnChangePassword, R.id.btnUsers};
        for (int i = 0; i < buttons.length; i++) {
            // Each button gets its own listener with mode i + 2, so reordering the array changes
            // the action each button triggers.
            findViewById(buttons[i]).setOnClickListener(new ActivityClickListener(this, i + 2));
        }
        unitPrefs = getSharedPreferences(UNIT_PREFS, MODE_PRIVATE);
        // Removed again in onDestroy. Unit changes from any writer, including the floating window,
        // arrive in onSharedPreferenceChanged.
        unitPrefs.registerOnSharedPreferenceChangeListener(this);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        startLocationUpdates();
        // When PermissionUtils returns true, the app-wide batch is requested now. Otherwise
        // onRequestPermissionsResult requests it once a result with another code arrives.
        if (PermissionUtils.checkAndRequestPermissions(this)) {
            new PermissionRequestTask(this, APP_PERMISSIONS, 0).run();
        }
        // Called at startup, so photos taken from now on are picked up without pressing the watch
        // button.
        watchGallery();
    }

    @Override
    protected void onDestroy() {
        // Each registration made in onCreate and watchGallery is undone, and the timer is stopped,
        // so none of them calls back into a destroyed activity.
        unitPrefs.unregisterOnSharedPreferenceChangeListener(this);
        locationManager.removeUpdates(this);
        if (galleryObserver != null) {
            getContentResolver().unregisterContentObserver(galleryObserver);
        }
        if (uploadTimer != null) {
            uploadTimer.shutdownNow();
        }
        uploading = false;
        super.onDestroy();
    }

    /**
     * Watches the media store for new photos, from the newest one present now.
     */
    public void watchGallery() {
        // The observer is created only once. Later calls only run the mode -1 runnable.
        if (galleryObserver == null) {
            // The highest _id present now becomes the baseline, so only photos added later are
            // past lastImageId.
            try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id"}, null, null, "_id DESC")) {
                if (cursor != null && cursor.moveToFirst()) {
                    lastImageId = cursor.getLong(0);
                }
            } catch (SecurityException e) {
                // without the media permission every photo counts as new
            }
            galleryObserver = new GalleryObserver(this);
            // true also reports changes to individual image URIs below the collection.
            getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, galleryObserver);
        }
        // Mode -1 runs synchronously on the caller's thread on every call, including the first one
        // from onCreate.
        new MainTaskRunnable(this, -1).run();
    }

    public void startLocationUpdates() {
        // Without fine location, the task runs with a null location and mode 1, and no updates are
        // requested.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            new LocationUpdateTask(this, null, 1).run();
            return;
        }
        // A cached GPS fix, if any, is used at once. lastLocation keeps its old value when there
        // is none.
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            lastLocation = last;
        }
        new LocationUpdateTask(this, last, 1).run();
        // GPS updates come at most every 5000 ms and only after a move of at least 1 m. Without a
        // Looper argument they arrive on this thread's looper, here the UI thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 1, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        // Mode 0 is the live-update path; mode 1 in startLocationUpdates is the startup path.
        new LocationUpdateTask(this, location, 0).run();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Other keys in UnitPrefs are ignored.
        if ("unit".equals(key)) {
            unit = prefs.getString(key, "");
            unitName = unit;
            // The text is set only when it differs, so text that already matches, as after mode 2,
            // is not set again.
            if (!unitInput.getText().toString().equals(unit)) {
                unitInput.setText(unit);
            }
            setStatus("当前机组: " + unit + "  叶片: " + blade);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted only when the array is non-empty and every entry is PERMISSION_GRANTED. Example:
        // [GRANTED, DENIED] gives false, and an empty array, as after an interrupted request, also
        // gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // A granted video request starts the media query with mode 0 on its own single-thread
        // executor and skips the rest.
        if (requestCode == REQUEST_VIDEO_PERMISSION && granted) {
            ExecutorService service = Executors.newSingleThreadExecutor();
            service.execute(new MediaQueryTask(this, service, 0));
            return;
        }
        // A denial of any request, including 1005, offers the app settings screen through
        // DialogActionListener mode 3.
        if (!granted) {
            new AlertDialog.Builder(this).setTitle("权限被拒绝")
                    .setMessage("部分功能需要这些权限，可以在应用设置中开启")
                    .setPositiveButton("去设置", new DialogActionListener(this, 3))
                    .setNegativeButton("取消", null).show();
        }
        // After the app batch, location is tried again whatever the outcome, because
        // startLocationUpdates checks the permission itself.
        if (requestCode == REQUEST_APP_PERMISSIONS) {
            startLocationUpdates();
        } else if (requestCode != REQUEST_VIDEO_PERMISSION) {
            // the media request of PermissionUtils came first; the others follow it
            new PermissionRequestTask(this, APP_PERMISSIONS, 0).run();
        }
    }

    /**
     * The request runs only if the user confirms. Mode 5 falls to DialogActionListener's default
     * branch, which casts target to Runnable and runs it.
     */
    public void showPermissionRationale(Runnable request) {
        new AlertDialog.Builder(this).setTitle("需要权限")
                .setMessage("定位、录音、读取照片和通知需要这些权限，请在接下来的对话框中允许")
                .setPositiveButton("确定", new DialogActionListener(request, 5))
                .setNegativeButton("取消", null).show();
    }

    /**
     * Touches a view, so it must run on the UI thread. Worker threads use showStatusMessage.
     */
    public void setStatus(String text) {
        statusText.setText(text);
    }

    /** A short toast from any thread. */
    public void showStatusMessage(String text) {
        // MessageRunnable mode 0 runs on the main looper, whatever thread posts it.
        mainHandler.post(new MessageRunnable(this, text, 0));
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null capabilities result, as with no active network, gives false. Transports other
        // than Wi-Fi, cellular and Ethernet also give false.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // the same test as the login button: Wi-Fi, cellular or Ethernet
        return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    /**
     * Returns the queue buttons to idle. The status says a timed upload is still running when its
     * flag is set.
     */
    public static void refreshUploadState(MainActivity activity) {
        activity.uploadQueueButton.setEnabled(true);
        activity.stopUploadButton.setEnabled(false);
        activity.statusText.setText(activity.timedUploadRunning ? "定时上传运行中" : "缓存队列上传结束");
    }

    /**
     * Opens the history or the cache dialog of that database afresh.
     */
    public void refreshRecords(AppDatabase db) {
        // Dismissing first leaves at most one open dialog per database. The title, button label
        // and confirmation text then go to LoadImagesTask on the pool.
        dismissDatabaseDialog(db);
        // Identity comparison: only the database field itself counts as history, and any other
        // instance gets the cache texts.
        boolean history = db == database;
        executor.execute(new LoadImagesTask(this, db, history ? "历史记录" : "缓存记录", "全部删除",
                history ? "确定要删除全部历史记录吗？" : "确定要删除全部缓存记录吗？"));
    }

    public void dismissDatabaseDialog(AppDatabase db) {
        AlertDialog dialog = db == database ? database1Dialog : database2Dialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Adds the Integer tag of every checked CheckBox under the group. */
    public static void collectCheckedItems(ViewGroup group, ArrayList items) {
        // Recurses into nested groups, so checkboxes at any depth are found. Items are appended in
        // layout order, and the list is not cleared first.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CheckBox) {
                if (((CheckBox) child).isChecked()) {
                    // The tag is added as it is, so a checked CheckBox without a tag adds null.
                    items.add(child.getTag());
                }
            } else if (child instanceof ViewGroup) {
                collectCheckedItems((ViewGroup) child, items);
            }
        }
    }

    /** Records from the first chosen day to the end of the last one. */
    public void queryRecordsByDate() {
        // the picker gives UTC midnights; the records are grouped by local day
        TimeZone zone = TimeZone.getDefault();
        // Example at UTC+8: startDay minus the eight-hour offset is local midnight of that date,
        // and endDay gets the same shift plus one day minus 1 ms, ending at 23:59:59.999 local
        // time on the last day. getOffset is taken at each instant separately.
        executor.execute(new QueryTimeRangeTask(this, startDay - zone.getOffset(startDay), endDay - zone.getOffset(endDay) + 24L * 60 * 60 * 1000 - 1));
    }

    public void showReportList() {
        if (reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
        }
        // listFiles returns null when the directory cannot be read, and that case becomes an empty
        // list.
        File[] found = getExternalFilesDir(null).listFiles(new DocxFileFilter());
        List<File> files = new ArrayList<>(Arrays.asList(found == null ? new File[0] : found));
        files.sort(new FileNameComparator());
        if (files.isEmpty()) {
            Toast.makeText(this, "暂无报告", Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView listView = new ListView(this);
        // Names are built in the order of files, so list position i refers to files.get(i) in
        // every listener given the same list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new FileOpenListener(this, files));
        listView.setOnItemLongClickListener(new ToggleItemLongClickListener(listView, adapter));
        LinearLayout buttons = new LinearLayout(this);
        String[] labels = {"删除选中", "分享", "全部删除"};
        // Delete and share are ReportActionListener modes 0 and 1. Delete-all is
        // ActionClickListener mode 1 over the whole file list.
        View.OnClickListener[] actions = {new ReportActionListener(this, listView, files, 0),
                new ReportActionListener(this, listView, files, 1), new ActionClickListener(1, this, files)};
        for (int i = 0; i < labels.length; i++) {
            Button button = new Button(this);
            button.setText(labels[i]);
            button.setOnClickListener(actions[i]);
            buttons.addView(button);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(buttons);
        layout.addView(listView);
        // Kept in reportDialog so the next call can dismiss it first.
        reportDialog = new AlertDialog.Builder(this).setTitle("报告列表（长按选择）").setView(layout)
                .setPositiveButton("关闭", null).show();
    }

    public static String guessMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "*/*";
    }

    /** Turns the report JSON into docxName in the app's files; throws what Python raises. */
    public void convertJsonToDocx(Context context, String docxName, File jsonFile) throws IOException {
        // The whole JSON file is read into memory as UTF-8 and passed as a string, with the target
        // path, to json_to_docx in Python module test. The docx goes to the directory that
        // showReportList lists.
        String json = new String(Files.readAllBytes(jsonFile.toPath()), StandardCharsets.UTF_8);
        File docx = new File(context.getExternalFilesDir(null), docxName);
        Python.getInstance().getModule("test").callAttr("json_to_docx", json, docx.getAbsolutePath());
    }

    public void pickVideoStartDate() {
        pickVideoDate(0, System.currentTimeMillis(), "选择视频开始日期");
    }

    public void pickVideoEndDate() {
        // The end picker opens on the chosen start date.
        pickVideoDate(1, startTime, "选择视频结束日期");
    }

    private void pickVideoDate(int kind, long millis, String title) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the date of the given instant in the default time zone.
        // DateSetListener gets the same Calendar and kind 0 for start or 1 for end.
        calendar.setTimeInMillis(millis);
        DatePickerDialog dialog = new DatePickerDialog(this, new DateSetListener(this, calendar, kind),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
    }

    public void updateTimeLabels() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Until an end later than the start is chosen, the not-selected text is shown in its
        // place.
        timeRangeText.setText("时间段: " + format.format(new Date(startTime)) + " 至 "
                + (endTime > startTime ? format.format(new Date(endTime)) : "未选择"));
    }

    /** A multipart POST of the file and the name/value pairs to the backend path. */
    private Call newUpload(String path, File file, String... fields) {
        // Every request has a part named file with the file's name and the MIME type from
        // guessMimeType, followed by the text fields.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(guessMimeType(file.getPath())), file));
        // fields is read as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // at the last name, and a null value is sent as the text null.
        for (int i = 0; i < fields.length; i += 2) {
            form.addFormDataPart(fields[i], String.valueOf(fields[i + 1]));
        }
        // path is appended as it is to RetrofitClient.getBaseUrl().
        Request request = new Request.Builder().url(RetrofitClient.getBaseUrl() + path).post(form.build()).build();
        // This only builds the call; the caller chooses enqueue or execute.
        return httpClient.newCall(request);
    }

    public void uploadSelectedItems(ArrayList videos, int flag) {
        // Each video is a separate asynchronous request with its own callback. flag is sent as
        // qualified: 1 from the accept button and 0 from the reject button.
        for (Object item : videos) {
            VideoInfo video = (VideoInfo) item;
            newUpload("video/upload", new File(video.path), "shootingTime", String.valueOf(video.shootingTime),
                    "duration", String.valueOf(video.duration), "projectId", projectId, "user", userName,
                    "qualified", String.valueOf(flag)).enqueue(new VideoUploadCallback(this));
        }
    }

    public void uploadImage(String path, long time, Location location, String user, String audioPath, String projectId, String unit, int blade) {
        // The callback builds the call and also receives its result, so the upload's values live
        // only in the callback.
        ImageUploadCallback callback = new ImageUploadCallback(this, path, time, location, user, audioPath, projectId, unit, blade);
        callback.newCall().enqueue(callback);
    }

    /** The same upload, finished before it returns (the queue loop deletes the row afterwards). */
    public void uploadImageNow(String path, long time, Location location, String user, String audioPath, String projectId, String unit, int blade) {
        ImageUploadCallback callback = new ImageUploadCallback(this, path, time, location, user, audioPath, projectId, unit, blade);
        Call call = callback.newCall();
        try {
            // execute blocks the calling thread, so this has to run off the UI thread. The
            // response goes through the same onResponse as the asynchronous path, and an
            // IOException goes through onFailure, which stores the photo with InsertImageRunnable.
            callback.onResponse(call, call.execute());
        } catch (IOException e) {
            callback.onFailure(call, e);
        }
    }

    public void uploadAudio(String imagePath, String audioPath, String name) {
        // The voice-note file is the uploaded part, and imagePath links it to its photo.
        newUpload("audio/upload", new File(audioPath), "imagePath", imagePath, "user", name)
                .enqueue(new AudioUploadCallback(this, imagePath, audioPath));
    }

    /** The same AES as LoginActivity.encryptPassword: the middle of the key's MD5 as key, ECB, Base64. */
    public static String encryptPayload(String key, String plainText) throws Exception {
        // The key is characters 8 to 23 of the 32-character hex MD5, which gives 16 bytes, a
        // 128-bit AES key. getBytes uses the platform charset.
        SecretKeySpec keySpec = new SecretKeySpec(LoginActivity.md5Hex(key).substring(8, 24).getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        // Base64.DEFAULT breaks long output into lines; trim removes only leading and trailing
        // whitespace.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes()), Base64.DEFAULT).trim();
    }

    /** A new photo in the media store: the newest camera photo past lastImageId is uploaded or queued. */
    public static final class GalleryObserver extends ContentObserver {
        public final MainActivity activity;

        public GalleryObserver(MainActivity activity) {
            // Passing mainHandler makes onChange, and so the cursor query in it, run on the UI
            // thread.
            super(activity.mainHandler);
            this.activity = activity;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Only rows with an _id above lastImageId and a path containing DCIM or Camera folders
            // count. _id DESC puts the newest first.
            try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "_data", "datetaken"}, "_id > ? AND (_data LIKE '%/DCIM/%' OR _data LIKE '%/Camera/%')",
                    new String[]{String.valueOf(activity.lastImageId)}, "_id DESC")) {
                if (cursor == null || !cursor.moveToFirst()) {
                    return;
                }
                // Only the newest match is handled. lastImageId moves to it, and the next query
                // starts above it.
                activity.lastImageId = cursor.getLong(0);
                activity.lastImagePath = cursor.getString(1);
                long time = cursor.getLong(2);
                // loggedInName is -1 when LoginPrefs had no name, and then the intent's userName
                // is used.
                String user = "-1".equals(activity.loggedInName) ? activity.userName : activity.loggedInName;
                // Online, InsertLocationTask gets the photo without coordinates. Offline,
                // InsertImageTask gets the last GPS fix, or 0, 0, 0 from an empty Location when
                // none has been seen. Both get 0 as the last argument.
                if (activity.isNetworkAvailable()) {
                    activity.executor.execute(new InsertLocationTask(activity, activity.lastImagePath, time, user, "0"));
                } else {
                    Location location = activity.lastLocation != null ? activity.lastLocation : new Location("");
                    activity.executor.execute(new InsertImageTask(activity, activity.lastImagePath, time, location.getLatitude(),
                            location.getLongitude(), location.getAltitude(), user, "0"));
                }
            }
        }
    }

    /**
     * One photo upload. Its values are handed on in the order UploadResultRunnable and
     * InsertImageRunnable take them, which stores them as user, audioPath, project, unit and blade.
     */
    public static final class ImageUploadCallback implements Callback {
        public final MainActivity activity;
        public final String path;
        public final long time;
        public final double latitude;
        public final double longitude;
        public final double altitude;
        public final String user;
        public final String audioPath;
        public final String projectId;
        public final String unit;
        public final int blade;

        public ImageUploadCallback(MainActivity activity, String path, long time, Location location, String user, String audioPath, String projectId, String unit, int blade) {
            this.activity = activity;
            this.path = path;
            this.time = time;
            // A null location gives 0 for all three coordinates.
            this.latitude = location != null ? location.getLatitude() : 0;
            this.longitude = location != null ? location.getLongitude() : 0;
            this.altitude = location != null ? location.getAltitude() : 0;
            this.user = user;
            this.audioPath = audioPath;
            this.projectId = projectId;
            this.unit = unit;
            this.blade = blade;
        }

        public Call newCall() {
            return activity.newUpload("image/upload", new File(path), "time", String.valueOf(time),
                    "latitude", String.valueOf(latitude), "longitude", String.valueOf(longitude),
                    "altitude", String.valueOf(altitude), "user", user, "audioPath", audioPath, "projectId", projectId,
                    "unit", unit, "blade", String.valueOf(blade), "unitName", activity.unitName);
        }

        @Override
        public void onResponse(Call call, Response response) {
            // UploadResultRunnable runs synchronously, on OkHttp's callback thread or the caller's
            // thread in uploadImageNow, and finishes before the response is closed.
            new UploadResultRunnable(this, response, path, time, latitude, longitude, altitude, user, audioPath, projectId, unit, blade).run();
            response.close();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            BackgroundToast.show(activity, "上传失败: " + e.getMessage() + "，已存入缓冲队列");
            // The photo is stored with mode 0 on the pool. The toast goes through BackgroundToast
            // because this runs off the UI thread.
            activity.executor.execute(new InsertImageRunnable(this, path, time, latitude, longitude, altitude, user, audioPath, projectId, unit, blade, 0));
        }
    }

    public static final class VideoUploadCallback implements Callback {
        public final MainActivity activity;

        public VideoUploadCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Call call, Response response) {
            // BackgroundTaskRunnable mode 2 gets the response and finishes before it is closed.
            new BackgroundTaskRunnable(2, this, response).run();
            response.close();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            BackgroundToast.show(activity, "视频上传失败: " + e.getMessage());
        }
    }

    /**
     * One voice-note upload: a success moves it to the successful list, a failure keeps it in the
     * failed list, each with the time of this attempt.
     */
    public static final class AudioUploadCallback implements Callback {
        public final MainActivity activity;
        public final String imagePath;
        public final String audioPath;

        public AudioUploadCallback(MainActivity activity, String imagePath, String audioPath) {
            this.activity = activity;
            this.imagePath = imagePath;
            this.audioPath = audioPath;
        }

        private String now() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        }

        @Override
        public void onResponse(Call call, Response response) {
            // One timestamp is shared by every AudioTask of this response.
            String time = now();
            if (response.isSuccessful()) {
                // A 2xx status runs modes 1 and 2 in that order on this thread. Any other status
                // runs mode 3, and a network failure runs mode 0.
                new AudioTask(imagePath, audioPath, time, 1, this).run();
                new AudioTask(imagePath, audioPath, time, 2, this).run();
            } else {
                new AudioTask(imagePath, audioPath, time, 3, this).run();
            }
            response.close();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            new AudioTask(imagePath, audioPath, now(), 0, this).run();
        }
    }

    public static final class ReportCallback implements ReportGeneratorHelper.ReportGenerationCallback {
        public final MainActivity activity;

        public ReportCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String outputPath) {
            // A finished report triggers LoadProjectsRunnable mode 0.
            new LoadProjectsRunnable(this, 0).run();
        }

        @Override
        public void onError(String errorMessage) {
            // The error text goes to BackgroundTaskRunnable mode 1.
            new BackgroundTaskRunnable(1, this, errorMessage).run();
        }
    }

    /**
     * Plain holder for one video. shootingTime and duration are sent as decimal text in the upload
     * form.
     */
    public static final class VideoInfo {
        public String path;
        public long shootingTime;
        public long duration;
    }
}
