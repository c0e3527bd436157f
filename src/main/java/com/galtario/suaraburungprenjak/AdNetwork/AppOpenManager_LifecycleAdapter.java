/*
 * Routes process lifecycle events to AppOpenManager. The onAny pass is ignored, and only ON_START
 * calls onStart. When a MethodCallsLogger is given, approveCall ensures onStart runs only once per
 * event.
 */
package com.galtario.suaraburungprenjak.AdNetwork;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

    public final AppOpenManager mReceiver;



    public AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {

        mReceiver = receiver;

    }



    @Override

    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,

                            MethodCallsLogger logger) {

        boolean hasLogger = logger != null;

        if (onAny) {

            return;

        }

        if (event == Lifecycle.Event.ON_START) {

            if (!hasLogger || logger.approveCall("onStart", 1)) {

                mReceiver.onStart();

            }

        }

    }

}
