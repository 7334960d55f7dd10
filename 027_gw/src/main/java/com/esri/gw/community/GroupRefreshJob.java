/*
 * Refreshes one group's membership by its title through the handler's identity provider, as a
 * Runnable. The provider is read from the handler when run() executes, not when the job is built.
 */
package com.esri.gw.community;

import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;

class GroupRefreshJob implements Runnable {

    final CommunityRequestHandler handler;
    final String finalTitle;

    GroupRefreshJob(CommunityRequestHandler handler, String groupTitle) {
        this.handler = handler;
        this.finalTitle = groupTitle;
    }

    @Override
    public void run() {
        try {
            // With no identity provider there is nothing to refresh, so the job ends without
            // logging.
            if (handler.identityProvider == null) {
                return;
            }
            
            // invoke job to refresh group membership by group
            if (handler.identityProvider.isGroupsProviderConfigured()) {
                handler.identityProvider.refreshGroupMembership(new String[]{finalTitle});
                PortalLogger.log(Level.INFO, GWLogCode.GROUP_MEMBERSHIPS_REFRESHED.params(finalTitle));
            }
        } catch (Exception ex) {
            // Failures are caught here so nothing escapes run(). The stack trace goes to debug
            // output and a warning names the group.
            PortalLogger.debug(ex);
            PortalLogger.log(Level.WARNING, GWLogCode.FAILED_TO_REFRESH_MEMBERSHIPS_FOR_GROUP.params(
                    finalTitle, ex.getLocalizedMessage()));
        }
    }

}
