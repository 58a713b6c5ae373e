/*
 * Lets the user pick a sleep-timer length or cancel the timer. The timer itself lives in
 * AppApplication, so it keeps running after the dialog closes. While the dialog's view exists, the
 * dialog registers as the timer listener and shows each tick. In onDestroyView it unregisters, so
 * ticks arriving later are dropped.
 */
package app.recommended;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import app.network.AnalyticsTracker;
import app.network.SleepTimer;

/**
 * Starts or cancels the application's sleep timer and shows the time left while it runs.
 */
public class SleepTimerDialog extends DialogFragment implements View.OnClickListener, SleepTimer.TimerListener {

    /**
     * Works in parallel with MINUTES: the button at index i starts a timer of MINUTES[i]. Both
     * arrays must keep the same length and order.
     */
    private static final int[] BUTTON_IDS = {R.id.sleep_timer_15, R.id.sleep_timer_30, R.id.sleep_timer_45,
            R.id.sleep_timer_60, R.id.sleep_timer_90, R.id.sleep_timer_120};
    /**
     * For example, a click on sleep_timer_45 matches index 2 and starts a 45-minute timer.
     */
    private static final int[] MINUTES = {15, 30, 45, 60, 90, 120};

    private TextView countdownText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sleep_timer, container, false);
        countdownText = view.findViewById(R.id.sleep_timer_countdown);
        for (int id : BUTTON_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.sleep_timer_cancel).setOnClickListener(this);
        // A timer started earlier reports its ticks here while the dialog is open.
        if (AppApplication.getInstance().isTimerRunning()) {
            AppApplication.getInstance().setSleepTimerListener(this);
        } else {
            // With no timer running there are no ticks to wait for, so the "off" text is shown at
            // once.
            countdownText.setText(R.string.sleep_timer_off);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dialog wraps its content by default, which wraps every button label letter by letter.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroyView() {
        // This detaches the dialog from the application-wide timer so it stops calling into this
        // view. Clearing countdownText makes any tick already on its way a no-op.
        AppApplication.getInstance().setSleepTimerListener(null);
        countdownText = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Cancelling updates the text directly because no onTimerFinished is relied on to follow.
        if (view.getId() == R.id.sleep_timer_cancel) {
            AppApplication.getInstance().cancelSleepTimer();
            countdownText.setText(R.string.sleep_timer_off);
            return;
        }
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            if (view.getId() == BUTTON_IDS[i]) {
                // Passing this as listener makes the new timer's ticks reach the countdown text;
                // the minutes are logged as text, for example "90".
                AppApplication.getInstance().startSleepTimer(MINUTES[i], this);
                AnalyticsTracker.getInstance().logTimer(String.valueOf(MINUTES[i]));
            }
        }
    }

    @Override
    public void onTimeChanged(String time) {
        // Ticks can arrive after onDestroyView has cleared the view reference.
        if (countdownText != null) {
            countdownText.setText(time);
        }
    }

    @Override
    public void onTimerFinished() {
        if (countdownText != null) {
            countdownText.setText(R.string.sleep_timer_off);
        }
    }
}
