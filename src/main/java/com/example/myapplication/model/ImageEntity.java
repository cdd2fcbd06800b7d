/*
 * Room entity for the images table: one row per image, holding its file path, time, coordinates,
 * user, audio path, project, unit, blade, a flag and weather readings.
 */
package com.example.myapplication.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "images")
public class ImageEntity {
    /**
     * Room treats an id of 0 as unset and assigns a new key on insert; the constructor never sets
     * id, so new objects get their key from the database.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String path;
    public long time;
    public double latitude;
    public double longitude;
    public double altitude;
    public String user;
    public String audioPath;
    public String project;
    public String unit;
    public int blade;
    public boolean flag;
    public String weather;
    public String temperature;
    public String humidity;
    public String unitName;

    /**
     * Parameter order differs from field order: unitName, temperature, humidity and weather come
     * last, in that order. Positional callers must follow this list, not the field declarations.
     */
    public ImageEntity(String path, long time, double latitude, double longitude, double altitude, String user, String audioPath, String project, String unit,  int blade, boolean flag,  String unitName, String temperature,String humidity,String weather) {
        this.path = path;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.user = user;
        this.audioPath = audioPath;
        this.project = project;
        this.unit = unit;
        this.blade = blade;
        this.flag = flag;
        this.weather = weather;
        this.temperature = temperature;
        this.humidity = humidity;
        this.unitName = unitName;
    }
}
