/*
 * Receives either an access handle with labels or a connection status.
 */
package api.callbacks;

import java.util.Set;

import access.AccessHandle;

import common.ConnectionStatus;

public interface ResultCallbacks {
    void onResult(AccessHandle accessHandle, Set labels);

    void onStatus(ConnectionStatus status);
}
