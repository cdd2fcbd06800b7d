/*
 * Holds a project's id and name as they come from the project list. toString joins them into one
 * label; for example, name 华北风电场 and id P001 give "华北风电场 (P001)".
 */
package com.example.myapplication.model;

public class Project {
    private String projectId;
    private String projectName;

    public Project(String projectId, String projectName) {
        this.projectId = projectId;
        this.projectName = projectName;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * "name (id)", the form LoginActivity.parseProjectInput reads back.
     */
    @Override
    public String toString() {
        return projectName + " (" + projectId + ")";
    }
}
