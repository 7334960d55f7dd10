package com.esri.gw.tasks.validators;

import com.esri.gw.account.GWAccounts;
import com.esri.gw.data.GWServer;

import java.util.List;
import java.util.Locale;

/**
 * Finds where a notebook task runs: the organization's federated notebook server in a portal, the
 * notebook services URL of the organization online.
 */
public class NotebookValidator {
    private static final String NOTEBOOK_SERVER_FUNCTION = "notebookserver";

    protected GWAccounts accounts;
    protected String agolNotebookServicesUrl;

    /** The online notebook services URL (the same for every organization). */
    public String findAGOLNotebookServicesURL(String accountId) {
        return agolNotebookServicesUrl;
    }

    /** The organization's federated server whose function is notebook server; null if it has none. */
    public GWServer findEnterpriseNotebookServer(String orgId) {
        List<GWServer> servers = accounts.getServers(orgId);
        if (servers != null) {
            for (GWServer server : servers) {
                String function = server.getServerFunction();
                if (function != null && function.toLowerCase(Locale.ENGLISH).contains(NOTEBOOK_SERVER_FUNCTION)) {
                    return server;
                }
            }
        }
        return null;
    }

    public void setAccounts(GWAccounts accounts) {
        this.accounts = accounts;
    }

    public void setAgolNotebookServicesUrl(String agolNotebookServicesUrl) {
        this.agolNotebookServicesUrl = agolNotebookServicesUrl;
    }
}
