/*
 * Room queries on the images table: inserts; deletes by entity, by id list, by time range or of
 * every row; and reads of all rows newest first or of one time range oldest first.
 */
package com.example.myapplication.DataBase;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.myapplication.model.ImageEntity;

import java.util.List;

@Dao
public interface ImageDao {
    @Insert
    void insert(ImageEntity image);

    @Delete
    void delete(ImageEntity image);

    @Query("SELECT * FROM images ORDER BY time DESC")
    List<ImageEntity> getAll();

    /**
     * BETWEEN includes both ends, so a row whose time equals endTime is returned.
     */
    @Query("SELECT * FROM images WHERE time BETWEEN :startTime AND :endTime ORDER BY time")
    List<ImageEntity> getImagesByTimeRange(long startTime, long endTime);

    @Query("DELETE FROM images WHERE id IN (:ids)")
    void deleteByIds(List<Integer> ids);

    @Query("DELETE FROM images WHERE time BETWEEN :startTime AND :endTime")
    int deleteByTimeRange(long startTime, long endTime);

    @Query("DELETE FROM images")
    void deleteAll();
}
