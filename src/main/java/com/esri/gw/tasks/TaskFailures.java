package com.esri.gw.tasks;

public enum TaskFailures {
    CONNECTION_REFUSED, TOO_MANY_REQUESTS;
}
