/*
 * Handles expiring item provisions: for each configured day count the content service processes
 * trial provisions, then for each purchase day count it processes purchase provisions. The job
 * message is not read, and nothing is caught, so an exception stops the remaining calls.
 */
package com.esri.gw.async.processors;

import com.esri.gw.async.JobMessage;
import com.esri.gw.async.JobProcessor;
import com.esri.gw.content.GWContent;

public class HandleExpiringItemProvisionsProcessor implements JobProcessor {
    private int[] trialExpirationEmailDays;
    private int[] purchaseExpirationEmailDays;
    private GWContent content;

    public HandleExpiringItemProvisionsProcessor() {
        // Defaults give two trial calls, with 2 then 1, and three purchase calls, with 3, 2, 1;
        // the setters replace these arrays, and an empty array skips that kind.
        trialExpirationEmailDays = new int[]{ 2, 1 };
        purchaseExpirationEmailDays = new int[]{ 3, 2, 1 };
    }

    @Override
    public void execute(JobMessage message) {
        for (int i = 0; i < trialExpirationEmailDays.length; i++) {
            // One call per array entry, in array order, each with null as the second argument.
            content.handleExpiringTrialItemProvisions(trialExpirationEmailDays[i], null);
        }

        for (int i = 0; i < purchaseExpirationEmailDays.length; i++) {
            content.handleExpiringPurchaseItemProvisions(purchaseExpirationEmailDays[i], null);
        }
    }

    public void setTrialExpirationEmailDays(int[] trialExpirationDays) {
        this.trialExpirationEmailDays = trialExpirationDays;
    }

    public void setPurchaseExpirationEmailDays(int[] purchaseExpirationDays) {
        this.purchaseExpirationEmailDays = purchaseExpirationDays;
    }

    public GWContent getContent() {
        return content;
    }

    public void setContent(GWContent content) {
        this.content = content;
    }
}
