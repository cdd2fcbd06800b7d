/*
 * Sorts files in descending string order of the ten characters at name indexes 6 to 15. A name
 * shorter than 16 characters throws StringIndexOutOfBoundsException.
 */
package com.example.myapplication;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        File file1 = (File) obj;
        File file2 = (File) obj2;
        String date1 = file1.getName().substring(6, 16);
        String date2 = file2.getName().substring(6, 16);
        
        // 按文件名第 6 到 16 位倒序排列
        return date2.compareTo(date1);
    }
}
