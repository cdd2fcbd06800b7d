/*
 * Opens the tapped file in another app. The tap position indexes files, which must follow the
 * adapter's order. The file is exposed through a FileProvider content URI with a guessed MIME type
 * and read permission. A missing file or a missing viewer is reported through showStatusMessage.
 */
package com.example.myapplication;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public final class FileOpenListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;
    public final List files;

    public FileOpenListener(MainActivity mainActivity, List list) {
        this.activity = mainActivity;
        this.files = list;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        MainActivity mainActivity = this.activity;
        File file = (File) this.files.get(position);
        if (file == null || !file.exists()) {
            mainActivity.showStatusMessage("文件不存在或创建失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus .provider and must match a provider declared in
        // the manifest; getUriForFile throws for files outside that provider's configured paths.
        intent.setDataAndType(FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".provider", file), MainActivity.guessMimeType(file.getAbsolutePath()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mainActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            mainActivity.showStatusMessage("没有找到可以打开该文件的应用");
            mainActivity.mainHandler.post(new MainTaskRunnable(mainActivity, 12));
        }
    }
}
