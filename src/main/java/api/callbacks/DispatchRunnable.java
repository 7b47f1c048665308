package api.callbacks;

import response.CallResponse;

final class DispatchRunnable implements Runnable {
    final ApiClient owner;
    final CallResponse listener;

    DispatchRunnable(ApiClient owner, CallResponse listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Hands the listener's response back to the owner on whichever thread runs this runnable.
        ApiClient.dispatchResponse(this.owner, this.listener);
    }
}
