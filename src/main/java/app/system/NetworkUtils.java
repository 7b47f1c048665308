package app.system;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.oblarix.protecthor.ProtectionManager;

public abstract class NetworkUtils {
    /**
     * The ISO country code of the mobile network, or null without one.
     */
    public static String getCountryCode() {
        TelephonyManager telephony = (TelephonyManager) ProtectionManager.getInstance().getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The code is lower-case and may be empty when no network is registered.
        return telephony == null ? null : telephony.getNetworkCountryIso();
    }
}
