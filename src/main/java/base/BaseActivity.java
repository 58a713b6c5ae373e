package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of AlarmActivity; adds nothing to AppCompatActivity.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
