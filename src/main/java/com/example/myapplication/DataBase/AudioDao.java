/*
 * Room data-access interface for the audios table: insert with replace, delete by entity or by
 * AudioPath, and a full listing. Room generates the implementation.
 */
package com.example.myapplication.DataBase;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.example.myapplication.model.AudioEntity;

import java.util.List;

@Dao
public interface AudioDao {
    /**
     * A recording that fails again replaces its earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AudioEntity audio);

    @Delete
    void delete(AudioEntity audio);

    @Query("SELECT * FROM audios")
    List<AudioEntity> getAllAudios();

    @Query("DELETE FROM audios WHERE AudioPath = :audioPath")
    void deleteByPath(String audioPath);
}
