/*
 * Room row for one turbine of a project, with turbineId as its non-null primary key.
 */
package com.example.myapplication.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "turbines")
public class Turbine {
    @PrimaryKey
    @NonNull
    public String turbineId = "";
    public String turbineName;
    public String projectId;
}
