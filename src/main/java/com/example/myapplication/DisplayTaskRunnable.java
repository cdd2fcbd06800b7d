/*
 * Runs one of three UI jobs, chosen by kind. Kind 2 pins a temporary error banner to a
 * LoginActivity's content view. Kind 3 shows an error dialog on MainActivity with a copy button.
 * Any other kind decodes an ImageEntity file into a thumbnail and hands it to the UI thread for an
 * ImageView.
 */
package com.example.myapplication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.myapplication.model.ImageEntity;
/**
 * The action is chosen by kind. owner, payload and extra must match the types that branch casts to.
 */
public final class DisplayTaskRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final Object extra;

    public DisplayTaskRunnable(Object owner, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                LoginActivity activity = (LoginActivity) owner;
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                LinearLayout banner = new LinearLayout(activity);
                // The title sits above the detail text.
                banner.setOrientation(LinearLayout.VERTICAL);
                banner.setBackgroundColor(0x33FF0000);
                // Padding is in pixels, not dp.
                banner.setPadding(32, 16, 32, 16);
                TextView titleView = new TextView(activity);
                titleView.setTextColor(Color.RED);
                titleView.setText((String) payload);
                TextView detailView = new TextView(activity);
                detailView.setText((String) extra);
                banner.addView(titleView);
                banner.addView(detailView);
                content.addView(banner);
                // The banner is removed again after five seconds
                new Handler().postDelayed(new BackgroundTaskRunnable(3, content, banner), 5000L);
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) owner;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle((String) payload);
                String message = (String) extra;
                builder.setMessage(message).setPositiveButton("确定", null)
                        .setNegativeButton("复制错误", new CopyAndClearListener(activity, message, 1)).show();
                return;
            }
            default: {
                ImageView imageView = (ImageView) payload;
                MainActivity activity = (MainActivity) owner;
                String path = ((ImageEntity) extra).path;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes a quarter of each side, which is a sixteenth of the pixels: a
                    // 4000x3000 photo becomes 1000x750 before scaling.
                    options.inSampleSize = 4;
                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                    // decodeFile returns null for a missing or undecodable file, and then the view
                    // is left untouched.
                    if (bitmap != null) {
                        // The fixed 200x200 size ignores aspect ratio, so 1000x750 is squeezed
                        // into a square.
                        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                        // The bitmap goes through runOnUiThread because views may only be changed
                        // on the UI thread.
                        activity.runOnUiThread(new BackgroundTaskRunnable(6, imageView, thumbnail));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
        }
    }
}
