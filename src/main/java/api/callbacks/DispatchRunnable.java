package api.callbacks;

import response.CallResponse;

final class DispatchRunnable implements Runnable {
    final ApiClient owner;
    final CallResponse response;

    DispatchRunnable(ApiClient owner, CallResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public final void run() {
        // Hands the response back to the owner on whichever thread runs this runnable.
        ApiClient.dispatchResponse(this.owner, this.response);
    }
}
