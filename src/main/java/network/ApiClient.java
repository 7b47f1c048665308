package network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.oblarix.protecthor.DeviceSyncManager;
import com.oblarix.protecthor.ProtectionManager;
import com.oblarix.protecthor.R;
import com.oblarix.protecthor.repository.api.OnApiResponse;
import com.oblarix.protecthor.repository.api.request.ChildDeviceRequest;
import com.oblarix.protecthor.repository.api.request.ParentProfileRequest;
import com.oblarix.protecthor.repository.model.Assignment;
import com.oblarix.protecthor.repository.model.Assignments;
import com.oblarix.protecthor.repository.model.Device;
import com.oblarix.protecthor.repository.model.DeviceConfig;
import com.oblarix.protecthor.repository.model.ParentProfile;
import com.oblarix.protecthor.repository.model.SubscribeResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import storage.Preferences;

/**
 * The server's client: JSON requests on a background thread, answered through OnApiResponse.
 * Device requests carry the device's token.
 */
public class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();
    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }

    public void login(ParentProfileRequest request, OnApiResponse callback) {
        send("POST", "api/login", gson.toJson(request), null, ParentProfile.class, callback);
    }

    public void getChildDevice(ChildDeviceRequest request, String parentToken, OnApiResponse callback) {
        send("POST", "api/child-device", gson.toJson(request), parentToken, Device.class, callback);
    }

    public void subscribe(JsonObject request, OnApiResponse callback) {
        send("POST", "api/subscribe", request.toString(), null, SubscribeResponse.class, callback);
    }

    public void getDeviceConfig(OnApiResponse callback) {
        send("GET", "api/config", null, deviceToken(), DeviceConfig.class, callback);
    }

    public void getAssignments(OnApiResponse callback, String date) {
        send("GET", "api/assignments?date=" + date, null, deviceToken(), Assignments.class, callback);
    }

    public void getAssignment(OnApiResponse callback, int assignmentId) {
        send("GET", "api/assignments/" + assignmentId, null, deviceToken(), Assignment.class, callback);
    }

    public void sendDeviceInfo(JSONObject deviceInfo) {
        post("api/device-info", deviceInfo.toString(), new OnApiResponse() {
            @Override
            public void onResult(Object result) {
            }

            @Override
            public void onError(String errorMessage) {
                DeviceSyncManager.getInstance().logWarning("ApiClient", "sendDeviceInfo", errorMessage);
            }
        });
    }

    /**
     * Posts a device's data; the callback gets no result.
     */
    public void post(String path, String json, OnApiResponse callback) {
        send("POST", path, json, deviceToken(), null, callback);
    }

    private String deviceToken() {
        return Preferences.getInstance().getString("user_token");
    }

    private String baseUrl() {
        String url = Preferences.getInstance().getString("api_url");
        return url != null ? url : ProtectionManager.getInstance().getContext().getString(R.string.api_url);
    }

    private void send(String method, String path, String body, String token, Type resultType, OnApiResponse callback) {
        String url = baseUrl() + path;
        executor.execute(() -> {
            Object result = null;
            String error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (token != null) {
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                if (code / 100 == 2) {
                    result = resultType == null ? null : gson.fromJson(text, resultType);
                } else {
                    error = serverMessage(text, "HTTP " + code + " " + connection.getResponseMessage());
                }
            } catch (IOException | JsonParseException e) {
                error = e.getMessage();
            }
            if (error == null) {
                callback.onResult(result);
            } else {
                callback.onError(error);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * The "message" of an error body, else the status line.
     */
    private static String serverMessage(String body, String statusLine) {
        try {
            JsonElement message = JsonParser.parseString(body).getAsJsonObject().get("message");
            if (message != null && !message.isJsonNull()) {
                return message.getAsString();
            }
        } catch (RuntimeException notJson) {
            // the body has no message
        }
        return statusLine;
    }
}
