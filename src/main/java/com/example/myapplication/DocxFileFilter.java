/*
 * Accepts only names that start with "output" and end in ".docx"; the directory argument is not
 * read.
 */
package com.example.myapplication;

import java.io.File;
import java.io.FilenameFilter;

public final class DocxFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String filename) {
        // 检查文件名是否以 "output" 开头且以 ".docx" 结尾
        return filename.startsWith("output") && filename.endsWith(".docx");

    }
}
