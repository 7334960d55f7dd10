/*
 * Performs the same refresh as GroupRefreshJob under another class name: a Runnable that asks the
 * handler's identity provider to refresh the membership of the group titled titleForGroup.
 */
package com.esri.gw.community;

import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;

class GroupRefreshTask implements Runnable {

    final CommunityRequestHandler handler;
    final String titleForGroup;

    GroupRefreshTask(CommunityRequestHandler handler, String titleForGroup) {
        this.handler = handler;
        this.titleForGroup = titleForGroup;
    }

    @Override
    public void run() {
        try {
            if (handler.identityProvider == null) {
                return;
            }

            // invoke job to refresh group membership by group
            if (handler.identityProvider.isGroupsProviderConfigured()) {
                // The provider takes an array of titles, so a one-element array limits the refresh
                // to this group. The INFO line is logged only if this call returns normally.
                handler.identityProvider.refreshGroupMembership(new String[]{titleForGroup});
                PortalLogger.log(Level.INFO, GWLogCode.GROUP_MEMBERSHIPS_REFRESHED.params(titleForGroup));
            }
        } catch (Exception ex) {
            // Any Exception ends the task with a warning instead of propagating to the thread that
            // runs it.
            PortalLogger.debug(ex);
            PortalLogger.log(Level.WARNING, GWLogCode.FAILED_TO_REFRESH_MEMBERSHIPS_FOR_GROUP.params(
                    titleForGroup, ex.getLocalizedMessage()));
        }
    }
}
