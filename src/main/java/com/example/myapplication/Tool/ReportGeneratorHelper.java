/*
 * Generates a report by packing the report fields and image path/resistance pairs into one JSON
 * string. That string is passed to generate_report_from_java in the Python module report_generator
 * through Chaquopy. The constructor starts the Python runtime if no earlier code has, because
 * Python.getInstance needs a running runtime. The call is synchronous, so the callback fires on
 * the calling thread: onSuccess after Python returns, or onError with the exception message.
 */
package com.example.myapplication.Tool;

import android.content.Context;

import com.chaquo.python.Python;
import com.chaquo.python.android.AndroidPlatform;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportGeneratorHelper {

    private Context context;

    public ReportGeneratorHelper(Context context) {
        this.context = context;
        // 初始化Python环境
        if (!Python.isStarted()) {
            Python.start(new AndroidPlatform(context));
        }
    }
    /**
     * 生成报告（支持模板内容注入）
     */
    public void generateReport(
            String templateContent,
            String outputPath,
            String turbineId,
            String testDate,
            List<ImageData> images,
            String weather,
            String temperature,
            String humidity,
            String startTime,
            String endTime,
            ReportGenerationCallback callback
    ) {
        try {
            Python py = Python.getInstance();

            // 转换 ImageData 列表为 List<List<String>>
            List<List<String>> imageDataList = new ArrayList<>();
            // A null images list throws NullPointerException here, and the catch below reports it
            // through onError.
            for (ImageData img : images) {
                List<String> imgData = new ArrayList<>();
                // Each image becomes a two-element list, path then resistance, which Gson writes
                // as a JSON array such as ["/a.jpg","12.5"].
                imgData.add(img.getImagePath());
                imgData.add(img.getResistance());
                imageDataList.add(imgData);
            }

            // 构建参数映射
            Map<String, Object> params = new HashMap<>();
            params.put("template_content", templateContent);  // 模板内容
            params.put("output_path", outputPath);
            params.put("turbine_id", turbineId);
            params.put("test_date", testDate);
            params.put("image_data", imageDataList);
            params.put("weather", weather);
            params.put("temperature", temperature);
            params.put("humidity", humidity);
            // The start_date and end_date keys carry startTime and endTime; key names must match
            // what the Python side reads.
            params.put("start_date", startTime);
            params.put("end_date", endTime);

            // 将参数映射转换为JSON字符串
            Gson gson = new Gson();
            String jsonParams = gson.toJson(params);

            // 调用 Python 方法
            py.getModule("report_generator").callAttr("generate_report_from_java", jsonParams);

            // outputPath is passed back exactly as received once the Python call returns without
            // raising.
            callback.onSuccess(outputPath);

        } catch (Exception e) {
            // getMessage can return null, so onError may receive null.
            callback.onError(e.getMessage());
        }
    }

    public interface ReportGenerationCallback {
        void onSuccess(String outputPath);
        void onError(String errorMessage);
    }

    public static class ImageData {
        private String imagePath;
        private String resistance;

        public ImageData(String imagePath, String resistance) {
            this.imagePath = imagePath;
            this.resistance = resistance;
        }

        public String getImagePath() { return imagePath; }
        public String getResistance() { return resistance; }
    }

}
