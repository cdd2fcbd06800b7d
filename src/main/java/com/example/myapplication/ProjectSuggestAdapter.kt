package com.example.myapplication

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import com.example.myapplication.model.Project

/**
 * The project dropdown of the login screen. It shows the activity's projectList itself, so the
 * list that ProjectListUpdater fills is the one on screen; typing filters through ProjectFilter.
 */
class ProjectSuggestAdapter(
    context: Context,
    val activity: LoginActivity,
    projects: MutableList<Project>
) : ArrayAdapter<Project>(context, android.R.layout.simple_dropdown_item_1line, projects) {
    override fun getFilter(): Filter = ProjectFilter(this)
}
