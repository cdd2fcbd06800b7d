package com.example.myapplication.Tool;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.chaquo.python.PyObject;
import com.chaquo.python.Python;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DocxHelper {
    private static final String TAG = "DocxHelper";

    /**
     * 将 JSON 文件转换为 DOCX 文件
     * @param context 上下文
     * @param jsonAssetName assets 中的 JSON 文件名
     * @param docxFileName 输出的 DOCX 文件名
     * @return 输出的 DOCX 文件，读取 JSON 或转换失败时为 null
     */
    public static File convertJsonToDocx(Context context, String jsonAssetName, String docxFileName) {
        // 读取 JSON 文件内容
        String jsonContent = readJsonFromAssets(context, jsonAssetName);
        // A missing or unreadable asset stops here with null, and no DOCX is attempted.
        if (jsonContent == null) {
            Toast.makeText(context, "Failed to read JSON from assets", Toast.LENGTH_SHORT).show();
            return null;
        }

        // 获取外部文件目录
        File externalDir = context.getExternalFilesDir(null);
        File docxFile = new File(externalDir, docxFileName);

        String docxPath = docxFile.getAbsolutePath();

        try {
            // 调用 Python 模块 test 中生成 DOCX 的方法
            Python py = Python.getInstance();
            PyObject module = py.getModule("test");
            module.callAttr("json_to_docx", jsonContent, docxPath);

            Toast.makeText(context, "DOCX file generated at:" + docxPath, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Python errors are logged, and null tells the caller that no DOCX was written.
            Log.e(TAG, "Python processing failed", e);
            return null;
        }
        return docxFile;

    }

    /**
     * 从 assets 中读取 JSON 文件内容
     * @param context 上下文
     * @param assetName 文件名
     * @return 文件内容字符串
     */
    private static String readJsonFromAssets(Context context, String assetName) {
        try {
            InputStream is = context.getAssets().open(assetName);
            // No charset is given, so the platform default is used, which is UTF-8 on Android.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder jsonString = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so lines are joined with no separator. For example,
                // "{\n"a":1\n}" becomes {"a":1}. JSON stays valid unless a string literal spans
                // lines.
                jsonString.append(line);
            }
            reader.close();
            return jsonString.toString();
        } catch (IOException e) {
            Toast.makeText(context, "Error reading JSON file" + e.getMessage(), Toast.LENGTH_SHORT).show();
            return null;
        }
    }
}
