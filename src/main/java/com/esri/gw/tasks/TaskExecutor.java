package com.esri.gw.tasks;

public class TaskExecutor {
}
