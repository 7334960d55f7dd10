/*
 * Enumerates the node agent's log codes, each pairing a fixed number with a message template that
 * holds one {0} placeholder. value() and message() return the number and the raw template. params
 * formats the template once with MessageFormat and wraps the result in a new LogCode that keeps
 * the same number, so the enum constant itself never changes.
 */
package com.esri.arcgis.portal;

import com.esri.arcgis.discovery.logging.LogCode;

import java.text.MessageFormat;

/**
 * Log codes and messages of the portal's node agent and its plugins.
 */
public enum NodeAgentLogCode implements LogCode {
    /**
     * Numbers rise by one per constant in declaration order, from 8000 here to 8035 on the last;
     * every template ends in a single {0} for params to fill.
     */
    UNINSTALLING_NODE_AGENT(8000, "Uninstalling node agent. {0}"),
    PERFORMING_UNINSTALL_FOR_UPGRADE(8001, "Performing uninstall for upgrade. {0}"),
    STARTING_PROCESS_MONITOR(8002, "Starting process monitor. {0}"),
    PROCESS_MON_FAILED_TO_START(8003, "Process mon failed to start. {0}"),
    STOPPING_PROCESS_MON(8004, "Stopping process mon. {0}"),
    STOPPING_WEB_SERVER(8005, "Stopping web server. {0}"),
    STOPPING_DATABASE(8006, "Stopping database. {0}"),
    STOP_ELASTIC_INSTANCE(8007, "Stop elastic instance. {0}"),
    STOPPED_ELASTIC_INSTANCE(8008, "Stopped elastic instance. {0}"),
    ALL_PROCESSES_HAVE_BEEN_STOPPED(8009, "All processes have been stopped. {0}"),
    PROCESS_MON_FAILED_TO_STOP(8010, "Process mon failed to stop. {0}"),
    STARTING_WEB_SERVER(8011, "Starting web server. {0}"),
    STARTED_WEBSERVER(8012, "Started webserver. {0}"),
    PAUSING_PROCESS_MONITOR_PLUGIN(8013, "Pausing process monitor plugin. {0}"),
    RESUMING_PROCESS_MONITOR_PLUGIN(8014, "Resuming process monitor plugin. {0}"),
    STARTING_WATCHDOG_THREAD_RUN(8015, "Starting watchdog thread run. {0}"),
    KILLING_PROCESSES_MARKED_FOR_TERMINATION(8016, "Killing processes marked for termination. {0}"),
    KILLING_PROCESS(8017, "Killing process. {0}"),
    KILLED_ALL_PROCESSES_MARKED_FOR_TERMINATION(8018, "Killed all processes marked for termination. {0}"),
    ERROR_DURING_KILL_ROUTINE(8019, "Error during kill routine. {0}"),
    DB_SERVER_FOUND_STOPPED(8020, "Db server found stopped. {0}"),
    UPDATING_TOKEN_SHARED_KEY_IN_SHARING_API_TO_MATCH_TOKEN_CONFIGURATION(8021, "Updating token shared key in sharing api to match token configuration. {0}"),
    WAL_EXCEEDED_MAX_SIZE(8022, "Wal exceeded max size. {0}"),
    ERROR_CHECKING_DB_STATUS(8023, "Error checking db status. {0}"),
    SKIPPING_DB_CHECK(8024, "Skipping db check. {0}"),
    WEB_SEVER_FOUND_STOPPED(8025, "Web sever found stopped. {0}"),
    ERROR_CHECKING_WEB_SERVER_STATUS(8026, "Error checking web server status. {0}"),
    STOPPING_WATCHDOG_THREAD(8027, "Stopping watchdog thread. {0}"),
    NODE_AGENT_OUT_OF_MEM(8028, "Node agent out of mem. {0}"),
    PROC_MONITOR_WATCHDOG_THREAD_ERROR(8029, "Proc monitor watchdog thread error. {0}"),
    START_ELASTIC_INSTANCE(8030, "Start elastic instance. {0}"),
    STARTED_ELASTIC_INSTANCE(8031, "Started elastic instance. {0}"),
    ELASTIC_CONNECTION_FAILURE(8032, "Elastic connection failure. {0}"),
    ELASTIC_CONNECTION_SUCCESS(8033, "Elastic connection success. {0}"),
    ELASTIC_INDEX_TEST_FAILURE(8034, "Elastic index test failure. {0}"),
    ELASTIC_INDEX_TEST_SUCCESS(8035, "Elastic index test success. {0}");

    private final int code;
    private final String text;

    NodeAgentLogCode(int code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public int value() {
        return code;
    }

    @Override
    public String message() {
        return text;
    }

    /**
     * This code with its message's placeholder filled from the arguments.
     */
    public LogCode params(final Object... args) {
        // Formatted now, by MessageFormat rules: STARTING_WEB_SERVER.params("port 80") gives
        // "Starting web server. port 80". With no arguments {0} stays in the text literally, extra
        // arguments are dropped, and a single quote added to a template would need doubling, or it
        // starts a quoted section.
        final String formatted = MessageFormat.format(text, args);
        // The result is a fresh anonymous LogCode, not an enum constant, so an identity check
        // against a constant fails; compare value() instead.
        return new LogCode() {
            @Override
            public int value() {
                return code;
            }

            @Override
            public String message() {
                return formatted;
            }
        };
    }
}
