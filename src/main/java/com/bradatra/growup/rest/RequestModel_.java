/*
 * Lazily builds the single RequestModel instance and fills its injected fields with the
 * application object and the application context, so the long-lived singleton never keeps the
 * caller's context. The view-change notifier is detached while the instance is built and restored
 * afterwards.
 */
package com.bradatra.growup.rest;

import android.content.Context;

import com.bradatra.growup.MyApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RequestModel_
    extends RequestModel
{

    private static RequestModel_ instance_;
    private Context context_;

    private RequestModel_(Context context) {
        context_ = context;
    }

    public static RequestModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RequestModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = MyApplication_.getInstance();
        context = context_;
    }

}
