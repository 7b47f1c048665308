/*
 * Runnable that reports a ConnectionStatus built with code 4 to the owner's callbacks.
 */
package api.callbacks;

import common.ConnectionStatus;

final class ReportStatusRunnable implements Runnable {
    final ApiClient owner;

    ReportStatusRunnable(ApiClient owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ApiClient.getCallbacks(this.owner).onStatus(new ConnectionStatus(4));
    }
}
