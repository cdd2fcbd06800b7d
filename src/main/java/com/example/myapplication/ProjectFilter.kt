/*
 * Filters the project suggestions. performFiltering runs on a worker thread and builds the list,
 * and publishResults swaps it into the adapter on the UI thread.
 */
package com.example.myapplication

import android.widget.Filter
import com.example.myapplication.DataBase.DatabaseHelper
import com.example.myapplication.model.Project
import java.util.Locale

class ProjectFilter(
    private val adapter: ProjectSuggestAdapter
) : Filter() {
    override fun performFiltering(constraint: CharSequence?): FilterResults {
        val results = FilterResults()
        val filteredList = mutableListOf<Project>() // 使用 Project 对象

        // Non-empty text is lowercased and trimmed before the database search, so "  " still
        // searches, using an empty pattern. Null or empty text returns the whole projectList.
        if (constraint != null && constraint.isNotEmpty()) {
            val filterPattern = constraint.toString().lowercase(Locale.getDefault()).trim()
            // 从数据库查询匹配项目
            val dbHelper = DatabaseHelper(adapter.activity)
            filteredList.addAll(dbHelper.searchProjects(filterPattern))
        } else {
            // 无输入时显示全部
            filteredList.addAll(adapter.activity.projectList)
        }

        results.values = filteredList
        results.count = filteredList.size
        return results
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        adapter.clear()
        results?.values?.let {
            adapter.addAll(it as List<Project>)
        }
        adapter.notifyDataSetChanged()
    }
}
