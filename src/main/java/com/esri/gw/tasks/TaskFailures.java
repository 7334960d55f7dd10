package com.esri.gw.tasks;

/**
 * The failures of a task run that are retried later rather than counted against the task, by the
 * text they show in the error message.
 */
public enum TaskFailures {
    CONNECTION_REFUSED("Connection refused"),
    TOO_MANY_REQUESTS("Too Many Requests");

    private final String message;

    TaskFailures(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
