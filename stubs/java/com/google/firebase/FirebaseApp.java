// Stand-in for com.google.firebase.FirebaseApp (Firebase core). There is no Firebase project
// here: initializeApp creates the one default app for the application context and returns it;
// later calls return the same app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Always returns an app, while the library's initializeApp(Context) returns null when the
     * resources hold no Firebase options.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null)
            defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }
}
