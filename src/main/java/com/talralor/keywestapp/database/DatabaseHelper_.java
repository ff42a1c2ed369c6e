/*
 * Produces the one shared DatabaseHelper instance that injection hands out, creating it lazily on
 * first request.
 */
package com.talralor.keywestapp.database;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DatabaseHelper_
    extends DatabaseHelper
{

    private Context context_;
    private static DatabaseHelper_ instance_;

    private DatabaseHelper_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * The helper is built from the application context, so the singleton never keeps an activity
     * alive. The view notifier is cleared during setup and then restored.
     */
    public static DatabaseHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DatabaseHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
