package response;

import access.AccessHandle;

import common.ConnectionStatus;

public class CallResponse {
    private final ConnectionStatus status;
    private final AccessHandle accessHandle;

    public CallResponse(ConnectionStatus status, AccessHandle accessHandle) {
        this.status = status;
        this.accessHandle = accessHandle;
    }

    public ConnectionStatus getStatus() {
        return status;
    }

    public AccessHandle getAccessHandle() {
        return accessHandle;
    }
}
