/*
 * Builds the settings screen from the preferences XML and attaches a listener to each entry found
 * by its key. The theme entry logs the chosen value and applies it at once. The social entries
 * open their page, preferring an installed app and falling back to a browser address, and most of
 * them first log an analytics event. Two entries start a mail compose with different subjects. The
 * rate entry opens a star dialog; the chosen value closes it after a short delay, is logged, sends
 * ratings of 3 and above to the store listing, and records that a rating was given.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.ratingbar.RotationRatingBar;

import app.network.AnalyticsTracker;
import app.network.ThemeHelper;
import rating.RatingBarView;
import app.storage.AlarmPreferences;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Written only by the delayed runnable in showRatingDialog and read right after it is set.
     */
    private float rating;
    /**
     * getPackageInfo throws when the package is not installed, so the catch returns the web
     * address instead of the in-app deep link.
     */
    private static Intent facebookIntent(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1234567890"));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleTuner"));
        }
    }

    /**
     * Same installed-app check as facebookIntent: the deep link if the package exists, otherwise
     * the web address.
     */
    private static Intent twitterIntent(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1234567890"));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleTuner"));
        }
    }


    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // Each key must match preferences.xml. Every lookup is null-checked, so an entry missing
        // from the XML simply gets no listener.
        ListPreference themePreference = (ListPreference) findPreference("themePref");
        if (themePreference != null) {
            themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // ListPreference values are strings, so the cast holds for this entry.
                    String  theme = (String) newValue;
                    AnalyticsTracker tracker=null;
                    try {
                        tracker=  AnalyticsTracker.getInstance();
                        tracker.logTheme(theme);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The theme is applied even when logging fails. Returning true lets the
                    // preference store the new value.
                    ThemeHelper.applyTheme(theme);
                    return true;
                }
            });
        }

        Preference ratePreference = findPreference("ratePref");
        if (ratePreference != null) {
            ratePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsFragment.this.showRatingDialog();

                    return true;
                }
            });
        }


        Preference facebookPreference = findPreference("facebook");

        if (facebookPreference != null) {
            facebookPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        AnalyticsTracker.getInstance().logFacebookOpen("1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Two fallbacks: facebookIntent covers an app that is not installed, and this
                    // catch covers an installed app that has no activity for the deep link.
                    try {
                        SettingsFragment.this.startActivity(SettingsFragment.facebookIntent(SettingsFragment.this.getActivity()));
                    } catch (ActivityNotFoundException e) {
                        SettingsFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleTuner")));

                    }
                    return true;
                }
            });
        }

        Preference twitterPreference = findPreference("twitter");

        if (twitterPreference != null) {
            twitterPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        AnalyticsTracker.getInstance().logTwitterEvent("1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Same two-step fallback as the Facebook entry: the helper checks
                    // installation, and this catch handles a deep link that no activity accepts.
                    try {
                        SettingsFragment.this.startActivity(SettingsFragment.twitterIntent(SettingsFragment.this.getActivity()));
                    } catch (ActivityNotFoundException e) {
                        SettingsFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleTuner")));

                    }
                    return true;
                }
            });
        }

        Preference instagramPreference = findPreference("instagram");

        if (instagramPreference != null) {
            instagramPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // This entry logs no event, and any failure to open the page is ignored
                    // without a message.
                    try {
                        Uri uri = Uri.parse("https://www.instagram.com/exampletuner/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        SettingsFragment.this.startActivity(intent);
                    } catch (Exception e) {

                    }


                    return true;
                }
            });
        }

        Preference reddit = findPreference("reddit");

        if (reddit != null) {
            reddit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        AnalyticsTracker.getInstance().logRedditEvent("1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // If no app can handle the web address, the exception is only printed.
                        SettingsFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.reddit.com/user/ExampleTuner/")));
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }


                    return true;
                }
            });
        }
        Preference youtube = findPreference("pinterest");

        if (youtube != null) {
            youtube.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        // setPackage limits the view intent to the video app. If that app is
                        // missing, ActivityNotFoundException sends the same address through an
                        // intent with no package, so any handler can open it.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage("com.google.android.youtube");
                        intent.setData(Uri.parse("https://www.youtube.com/exampletuner"));
                        SettingsFragment.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.youtube.com/exampletuner"));
                        SettingsFragment.this.startActivity(intent);
                    }
                    return true;
                }
            });
        }


        Preference add = findPreference("addPref");
        if (add != null) {
            add.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        // A mailto view intent carrying a subject extra; if no app handles it, the
                        // user gets a toast instead.
                        final Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@exampletuner.example"));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Add Stations");
                        SettingsFragment.this.startActivity(emailIntent);
                    } catch (Exception e) {
                        Toast.makeText(SettingsFragment.this.getActivity(), "Sorry...You don't have any mail app", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }


        Preference request = findPreference("requestPref");
        if (request != null) {
            request.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        // Same mail intent as the add-stations entry, but with a Feedback subject.
                        final Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@exampletuner.example"));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                        SettingsFragment.this.startActivity(emailIntent);
                    } catch (Exception e) {
                        Toast.makeText(SettingsFragment.this.getActivity(), "Sorry...You don't have any mail app", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }


    }

    /**
     * Inflates the rating layout into an AlertDialog and reacts to star changes. If inflating or
     * building fails, the exception is printed and no dialog appears.
     */
    public void showRatingDialog() {
        try {
            View ratingDialogView = getLayoutInflater().inflate(R.layout.layout_rating_dialog, null, false);
            RotationRatingBar ratingBar = (RotationRatingBar) ratingDialogView.findViewById(R.id.id_rate_now_rating_bar);
            Button ratingSubmit = (Button) ratingDialogView.findViewById(R.id.id_rating_submit);
            EditText feedbackEditText = (EditText) ratingDialogView.findViewById(R.id.id_feedback_edt);
            final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(ratingDialogView).create();
            ratingBar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });



            final Handler handler = new Handler();
            ratingBar.setOnRatingChangeListener(new RatingBarView.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(RatingBarView ratingBar, float rating, boolean fromUser) {
                    try {
                        // Copied into a final local so the delayed Runnable can capture it.
                        final float chosenRating = rating;
                        // A newer rating within the 400 ms replaces the one still pending.
                        handler.removeCallbacksAndMessages(null);
                        // The 400 ms delay leaves the chosen stars visible before the dialog
                        // closes. Handler() binds to the current looper, here the UI thread that
                        // shows the dialog.
                        handler.postDelayed(new Runnable() {

                            public void run() {

                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                }
                                SettingsFragment.this.rating = chosenRating;
                                try {
                                    AnalyticsTracker.getInstance().logRating(String.valueOf(SettingsFragment.this.rating));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The threshold is inclusive: a rating of 3 or 4 goes to the store
                                // listing, and 2 gets the thank-you toast.
                                if (SettingsFragment.this.rating >= 3) {
                                    try {
                                        try {
                                            AnalyticsTracker.getInstance().logRatingGooglePlay(String.valueOf(SettingsFragment.this.rating));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The market URI with setPackage targets the store app
                                        // only. If that fails, the catch logs a browser rating and
                                        // opens the web listing instead.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenvotor.fmradio.radiotuner.radiostation.amradio")); //NOI18N
                                        intent.setPackage("com.android.vending");
                                        SettingsFragment.this.startActivity(intent);
                                        Toast.makeText(SettingsFragment.this.getContext(), R.string.rate_now_toast_message, Toast.LENGTH_LONG).show();
                                    } catch (Exception e2) {
                                        try {
                                            AnalyticsTracker.getInstance().logRatingOnBrowser(String.valueOf(SettingsFragment.this.rating));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zenvotor.fmradio.radiotuner.radiostation.amradio")); //NOI18N
                                        // FLAG_ACTIVITY_NEW_TASK starts the browser in its own
                                        // task.
                                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        SettingsFragment.this.startActivity(browserIntent);
                                        Toast.makeText(SettingsFragment.this.getContext(), R.string.rate_now_toast_message, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(SettingsFragment.this.getContext(), "Thank you for taking the time to provide a rating", Toast.LENGTH_LONG).show();
                                }

                                // Any nonzero rating sets ratingPromptDismissed; a rating of 0 leaves it
                                // unchanged.
                                if (SettingsFragment.this.rating > 0) {
                                    AppApplication.getInstance().ratingPromptDismissed=true;

                                }

                                // Saved for every rating that reaches this runnable, including
                                // ratings below 3.
                                AlarmPreferences.saveRatingState(SettingsFragment.this.getContext(), 1);
                            }
                        }, 400);

                    } catch (Exception e) {
                    }
                }
            });

            // Tapping outside does not close the dialog, so choosing stars is the way it closes
            // itself after the delay.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
