package com.example.myapplication.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One voice note: the recording is the key, with the photo it belongs to and when it was sent.
 */
@Entity(tableName = "audios")
public class AudioEntity {
    public String ImagePath;
    @PrimaryKey
    @NonNull
    public String AudioPath;
    public String time;

    public AudioEntity(String ImagePath, @NonNull String AudioPath, String time) {
        this.ImagePath = ImagePath;
        this.AudioPath = AudioPath;
        this.time = time;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public String getAudioPath() {
        return AudioPath;
    }

    public String getTime() {
        return time;
    }
}
