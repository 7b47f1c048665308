/*
 * Told whether a needed permission was granted or is still missing.
 */
package callback;

public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionMissing();
}
