/*
 * Reacts to phone-state broadcasts. When a call is ringing and its number is blocked, it ends the
 * call, records the block in BlockStatus and then shows it. The record is written before the
 * service or activity starts, so the block screen can read the message and number from
 * BlockStatus.
 */
package app.usagelimit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.oblarix.protecthor.DeviceSyncManager;
import com.oblarix.protecthor.R;
import com.oblarix.protecthor.ui.BlockingService;
import com.oblarix.protecthor.ui.activity.BlockedEventActivity;

import app.system.DeviceUtils;
import app.util.CallBlocker;

/**
 * Ends incoming calls that CallBlocker blocks and shows the block: as an overlay when the app may
 * draw one, else as an activity.
 */
public class CallEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The number can be null when the broadcast carries none; CallBlocker decides what a null
        // number means.
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
                || !CallBlocker.isCallBlocked(number)) {
            return;
        }
        try {
            ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
        } catch (SecurityException e) {
            DeviceSyncManager.getInstance().logError("CallEventReceiver", "onReceive", e);
        }
        BlockStatus.getInstance().setStatus(BlockStatus.Status.CALL_BLOCKED, R.string.call_blocked_message, number);
        if (DeviceUtils.hasOverlayPermission(context)) {
            context.startService(new Intent(context, BlockingService.class));
        } else {
            context.startActivity(new Intent(context, BlockedEventActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
