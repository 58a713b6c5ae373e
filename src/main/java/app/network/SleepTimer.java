/*
 * Sleep timer driven by CountDownTimer ticks. Each tick marks the timer running and reports the
 * remaining time to the listener as hours : minutes : seconds. On finish it clears the running
 * flag, broadcasts the stop action to this app's own package, then tells the listener.
 */
package app.network;

import android.content.Intent;
import android.os.CountDownTimer;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

public class SleepTimer extends CountDownTimer {
    private TimerListener listener;
    private boolean running = false;

    private void sendStopBroadcast() {
        Intent intent = new Intent("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_STOP");
        // Setting the package limits delivery of the stop action to receivers in this app.
        intent.setPackage(AppApplication.getInstance().getPackageName());
        AppApplication.getInstance().sendBroadcast(intent);
    }

    public boolean isRunning() {
        return this.running;
    }

    public interface TimerListener {
        void onTimeChanged(String time);

        void onTimerFinished();
    }

    public SleepTimer(long totalTime, long interval) {
        super(totalTime, interval);
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        // running only becomes true when the first tick arrives. isRunning is therefore false
        // between start and that tick, and after onFinish; cancel does not reset it.
        this.running = false;
        sendStopBroadcast();
        TimerListener timerListener = this.listener;
        if (timerListener != null) {
            timerListener.onTimerFinished();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.running = true;
        long totalSeconds = millisUntilFinished / 1000;
        // Example: 3725000 ms gives 3725 s, so 1 hour, 2 minutes and 5 seconds, shown as 1 : 02 :
        // 05. Minutes and seconds are padded to two digits; hours are not.
        long minutes = (totalSeconds % 3600) / 60;
        long realSeconds = totalSeconds % 60;
        String strMinutes = Long.toString(minutes);
        if (strMinutes.length() == 1) {
            strMinutes = "0" + strMinutes;
        }
        String strSeconds = Long.toString(realSeconds);
        if (strSeconds.length() == 1) {
            strSeconds = "0" + strSeconds;
        }
        TimerListener timerListener = this.listener;
        if (timerListener != null) {
            timerListener.onTimeChanged((totalSeconds / 3600) + " : " + strMinutes + " : " + strSeconds);
        }
    }
}
