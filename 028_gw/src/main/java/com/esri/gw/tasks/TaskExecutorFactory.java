/*
 * Picks which of two optional TaskExecutor instances should run a given GWTaskRun by asking each
 * whether it supports the run. Both are supplied through setters and kept in mutable protected
 * fields that every lookup reads afresh.
 */
package com.esri.gw.tasks;

import com.esri.gw.data.GWTaskRun;

public class TaskExecutorFactory {

    protected TaskExecutor executeNotebookTaskExecutor = null;
    protected TaskExecutor updateInsightsWorkbookTaskExecutor = null;


    /**
     * The notebook executor is asked first, so it wins when both accept a run. An unset executor
     * is skipped, and a run neither accepts yields null, which callers must handle.
     */
    public TaskExecutor getTaskExecutor(GWTaskRun taskRun) {
        if (executeNotebookTaskExecutor != null && executeNotebookTaskExecutor.supportsTask(taskRun)) {
            return executeNotebookTaskExecutor;
        } else if (updateInsightsWorkbookTaskExecutor != null && updateInsightsWorkbookTaskExecutor.supportsTask(taskRun)) {
            return updateInsightsWorkbookTaskExecutor;
        }
        return null;
    }


    public TaskExecutor getExecuteNotebookTaskExecutor() {
        return executeNotebookTaskExecutor;
    }


    public void setExecuteNotebookTaskExecutor(TaskExecutor executeNotebookTaskExecutor) {
        this.executeNotebookTaskExecutor = executeNotebookTaskExecutor;
    }


    public TaskExecutor getUpdateInsightsWorkbookTaskExecutor() {
        return updateInsightsWorkbookTaskExecutor;
    }


    public void setUpdateInsightsWorkbookTaskExecutor(TaskExecutor updateInsightsWorkbookTaskExecutor) {
        this.updateInsightsWorkbookTaskExecutor = updateInsightsWorkbookTaskExecutor;
    }

}
