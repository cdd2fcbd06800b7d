package com.example.myapplication.Service;

import com.example.myapplication.model.Turbine;

import java.util.ArrayList;
import java.util.List;

/**
 * Off the UI thread: the project's saved turbines whose id or name contains the typed text, then
 * offered in the dropdown on the UI thread.
 */
public final class FloatingWindowFilterTask implements Runnable {
    public final FloatingWindowService service;
    public final String keyword;
    public final List<String> names = new ArrayList<>();

    public FloatingWindowFilterTask(FloatingWindowService service, String keyword) {
        this.service = service;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        for (Turbine turbine : service.turbineDao.searchTurbines(service.projectId, "%" + keyword + "%")) {
            names.add(turbine.turbineName);
        }
        service.mainHandler.post(new FloatingWindowTaskRunnable(this, 2));
    }

    public static void forwardShowDropDownFromFilter(FloatingWindowFilterTask task) {
        task.service.showTurbines(task.names);
        FloatingWindowService.forwardShowDropDown(task.service);
    }
}
