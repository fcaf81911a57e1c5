/*
 * Supplies the single AlarmManagerUtil instance, built lazily on the first getInstance_ call from
 * the application context rather than the context passed in.
 */
package com.bradatra.growup.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlarmManagerUtil_
    extends AlarmManagerUtil
{

    private static AlarmManagerUtil_ instance_;
    private Context context_;

    private AlarmManagerUtil_(Context context) {
        context_ = context;
    }

    public static AlarmManagerUtil_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the instance is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AlarmManagerUtil_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Copies the context into the injected field before init, which needs it to fetch the
     * AlarmManager.
     */
    private void init_() {
        context = context_;
        init();
    }

}
