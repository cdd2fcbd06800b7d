/*
 * Scans the device's external media store for items whose capture time falls between the
 * activity's startTime and endTime, choosing videos or photos by the task type. Video rows are
 * collected into a list that is handed back to the UI thread. Photo rows are limited to camera
 * folders and each gets coordinates, an altitude and a bitmap decode check, and every photo that
 * decodes has an upload-or-queue task submitted to the same executor. Both paths shut the executor
 * down once the cursor is done, so tasks already submitted still run but no new ones are accepted,
 * and then post a result task to the UI thread.
 */
package com.example.myapplication;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.example.myapplication.model.ImageInfo;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Runnable for a single media scan, which reads and writes the activity's time range, location
 * state and form fields.
 */
public final class MediaQueryTask implements Runnable {
    /**
     * 0 selects the video scan, and any other value selects the photo scan.
     */
    public final int taskType;
    public final MainActivity activity;
    /**
     * Shut down at the end of either scan, after which it accepts no further tasks; in the photo
     * scan it also receives the per-photo upload tasks.
     */
    public final ExecutorService executor;

    public MediaQueryTask(MainActivity mainActivity, ExecutorService executorService, int taskType) {
        this.taskType = taskType;
        this.activity = mainActivity;
        this.executor = executorService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ExecutorService executorService = this.executor;
        switch (taskType) {
            case 0: {
                MainActivity mainActivity = this.activity;
                ArrayList<MainActivity.VideoInfo> videoList = new ArrayList<>();
                ContentResolver contentResolver = mainActivity.getContentResolver();
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {"_id", "_data", "datetaken", "duration"};
                // Both bounds are passed as strings and compared inclusively against datetaken,
                // with results ordered newest first.
                String[] selectionArgs = {String.valueOf(mainActivity.startTime), String.valueOf(mainActivity.endTime)};
                try (Cursor cursor = contentResolver.query(uri, projection, "datetaken >= ? AND datetaken <= ?", selectionArgs, "datetaken DESC")) {
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // Columns are read by position, so these indices must follow the
                            // projection order.
                            String path = cursor.getString(1);
                            long dateTaken = cursor.getLong(2);
                            long duration = cursor.getLong(3);
                            MainActivity.VideoInfo videoInfo = new MainActivity.VideoInfo();
                            videoInfo.path = path;
                            videoInfo.shootingTime = dateTaken;
                            videoInfo.duration = duration;
                            videoList.add(videoInfo);
                        }
                    }
                } catch (Exception e) {
                    Log.e("VideoQuery", "Error querying videos", e);
                } finally {
                    // Shutdown runs whether or not the query fails, and on failure the partial
                    // list gathered so far is still posted below.
                    executorService.shutdown();
                }
                int size = videoList.size();
                mainActivity.runOnUiThread(new CountResultTask(mainActivity, size, videoList, 2));
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                ContentResolver contentResolver = mainActivity.getContentResolver();
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {"_id", "_data", "datetaken", "latitude", "longitude"};
                String[] selectionArgs = {String.valueOf(mainActivity.startTime), String.valueOf(mainActivity.endTime)};
                int photoCount = 0;
                // Only photos taken in the time range and stored in camera folders
                try (Cursor cursor = contentResolver.query(uri, projection, "datetaken BETWEEN ? AND ? AND(_data LIKE '%/DCIM/%' OR _data LIKE '%/Camera/%')", selectionArgs, "datetaken DESC")) {
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            long imageId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            long dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow("datetaken"));
                            // getColumnIndex returns -1 instead of throwing, so a missing latitude
                            // or longitude column leaves both coordinates at 0.0.
                            int latitudeIndex = cursor.getColumnIndex("latitude");
                            int longitudeIndex = cursor.getColumnIndex("longitude");
                            double altitude = 0.0d;
                            double latitude = (latitudeIndex == -1 || longitudeIndex == -1) ? 0.0d : cursor.getDouble(latitudeIndex);
                            double longitude = (latitudeIndex == -1 || longitudeIndex == -1) ? 0.0d : cursor.getDouble(longitudeIndex);
                            try {
                                // Each row re-reads the last GPS fix when fine-location permission
                                // is held, stores it on the activity and posts it to the UI
                                // thread.
                                if (mainActivity.locationManager != null) {
                                    if (mainActivity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                                        Location lastKnownLocation = mainActivity.locationManager.getLastKnownLocation("gps");
                                        if (lastKnownLocation != null) {
                                            mainActivity.lastLocation = lastKnownLocation;
                                            mainActivity.runOnUiThread(new LocationUpdateTask(mainActivity, lastKnownLocation, 0));
                                        }
                                    }
                                }
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }
                            // A stored fix, whether from this row or an earlier one, replaces the
                            // media-store coordinates and supplies the altitude for this photo.
                            if (mainActivity.lastLocation != null) {
                                latitude = mainActivity.lastLocation.getLatitude();
                                longitude = mainActivity.lastLocation.getLongitude();
                                altitude = mainActivity.lastLocation.getAltitude();
                            }
                            try {
                                // EXIF altitude is a rational such as "1234/10", which gives 123.4
                                // and overrides the fix's altitude; any other shape keeps the
                                // previous value, and read errors are only logged.
                                String attribute = new ExifInterface(path).getAttribute("GPSAltitude");
                                if (attribute != null) {
                                    String[] split = attribute.split("/");
                                    if (split.length == 2) {
                                        // Double division does not throw, so a zero denominator
                                        // yields infinity or NaN here rather than reaching the
                                        // catch.
                                        altitude = Double.parseDouble(split[0]) / Double.parseDouble(split[1]);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String user = mainActivity.loggedInName;
                            // "-1" marks that there is no logged-in name, so the plain userName is
                            // used instead.
                            if ("-1".equals(user)) {
                                user = mainActivity.userName;
                            }
                            Log.d("PhotoQuery", "Processing photo for user: " + user);
                            Bitmap bitmap;
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // The first pass reads only the dimensions, so the image is never
                                // decoded at its original size.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(path, options);
                                int outHeight = options.outHeight;
                                int outWidth = options.outWidth;
                                // Power-of-two downsampling so the decoded bitmap stays near 200px
                                int sampleSize = 1;
                                if (outHeight > 200 || outWidth > 200) {
                                    int halfHeight = outHeight / 2;
                                    int halfWidth = outWidth / 2;
                                    // For a 4000x3000 photo the halves are 2000x1500, and the loop
                                    // doubles the size to 2, 4 and then 8, stopping once 1500/8 =
                                    // 187 drops below 200; that gives sampleSize 8 and a 500x375
                                    // bitmap.
                                    while (halfHeight / sampleSize >= 200 && halfWidth / sampleSize >= 200) {
                                        sampleSize *= 2;
                                    }
                                }
                                options.inSampleSize = sampleSize;
                                options.inJustDecodeBounds = false;
                                // decodeFile returns null for files it cannot decode, which skips
                                // the upload below without raising an exception.
                                bitmap = BitmapFactory.decodeFile(path, options);
                            } catch (Exception e) {
                                e.printStackTrace();
                                bitmap = null;
                            }
                            // The count is taken before the decode check, so the reported total
                            // includes photos whose bitmap failed.
                            photoCount++;
                            if (bitmap != null) {
                                new ImageInfo(path, dateTaken, bitmap, latitude, longitude, altitude, user, "0");
                                // Tracks the highest media-store id among the photos that decoded.
                                mainActivity.lastImageId = Math.max(mainActivity.lastImageId, imageId);
                                String projectId = mainActivity.projectId;
                                // An empty project ID or unit is replaced with a fixed placeholder
                                // label before being passed on.
                                if (projectId.isEmpty()) {
                                    projectId = "项目ID未填写";
                                }
                                String unit = mainActivity.unit;
                                if (unit.isEmpty()) {
                                    unit = "机组未填写";
                                }
                                // The insert is queued on this scan's executor, which runs it
                                // after the scan, and only for photos whose bitmap decoded.
                                executorService.execute(new UploadOrQueueImageTask(mainActivity, path, dateTaken, user, projectId, unit, mainActivity.blade, latitude, longitude, altitude));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("PhotoQuery", "Error querying photos", e);
                } finally {
                    executorService.shutdown();
                }
                // The count is posted right after shutdown, which does not wait, so queued uploads
                // may still be running when the UI receives it.
                mainActivity.runOnUiThread(new PhotoScanResultTask(mainActivity, photoCount, 1));
                return;
            }
        }
    }
}
