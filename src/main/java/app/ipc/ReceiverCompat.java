package app.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.common.util.PlatformVersion;

public abstract class ReceiverCompat extends androidx.core.content.ContextCompat {

    // Registers the receiver as exported where the flags overload is supported, plainly otherwise.
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter){
        if (!PlatformVersion.isAtLeastT()) {
            return context.registerReceiver ( broadcastReceiver, intentFilter );
        } else {
            // isAtLeastT() already returned true in this branch, so unless a second call answers
            // differently the flag is RECEIVER_EXPORTED.
            return context.registerReceiver(broadcastReceiver, intentFilter, PlatformVersion.isAtLeastT()
                    ? Context.RECEIVER_EXPORTED
                    : 0);
        }
    }

}
