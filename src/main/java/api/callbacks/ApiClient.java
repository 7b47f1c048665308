/*
 * Relays call outcomes to ResultCallbacks by posting runnables to the given Handler, so the work
 * runs on that handler's thread instead of the caller's. dispatchResponse and getCallbacks are
 * static and package-private, and they take the owning client as an explicit argument.
 */
package api.callbacks;

import android.os.Handler;

import java.util.Set;

import common.ConnectionStatus;
import response.CallResponse;

/**
 * Hands the responses of a connection to its ResultCallbacks on the handler's thread.
 */
public class ApiClient {
    private final ResultCallbacks callbacks;
    private final Set labels;
    private final Handler handler;

    public ApiClient(ResultCallbacks callbacks, Set labels, Handler handler) {
        this.callbacks = callbacks;
        this.labels = labels;
        this.handler = handler;
    }

    public void onResponse(CallResponse response) {
        handler.post(new DispatchRunnable(this, response));
    }

    public void onSignInRequired() {
        handler.post(new ReportStatusRunnable(this));
    }

    /**
     * A successful status passes the response's access handle and this client's labels to
     * onResult. Any other status goes to onStatus alone, with no handle.
     */
    static void dispatchResponse(ApiClient owner, CallResponse response) {
        ConnectionStatus status = response.getStatus();
        if (status.isSuccess()) {
            owner.callbacks.onResult(response.getAccessHandle(), owner.labels);
        } else {
            owner.callbacks.onStatus(status);
        }
    }

    static ResultCallbacks getCallbacks(ApiClient owner) {
        return owner.callbacks;
    }
}
