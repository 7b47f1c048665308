package common;

public class ConnectionStatus {
    private final int code;

    public ConnectionStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
