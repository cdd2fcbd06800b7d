package com.example.myapplication.DataBase;

import com.example.myapplication.model.Turbine;

import java.util.List;

/**
 * Implemented by TurbineDao_Impl over the turbines table of AppDatabase.
 */
public interface TurbineDao {
    void insertAll(List<Turbine> turbines);

    void deleteByProjectId(String projectId);

    List<Turbine> getTurbinesByProject(String projectId);

    List<Turbine> searchTurbines(String projectId, String keyword);
}
