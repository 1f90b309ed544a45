/*
 * Reports through ConnectivityManager whether the system has an active network, using the Context
 * it is given.
 */
package com.renlara.mathquiz;

import android.content.Context;
import android.net.ConnectivityManager;

public class UtilClass {

    Context context;

    public UtilClass(Context context) {
        this.context = context;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts as connected; internet reachability is not checked.
        return cm.getActiveNetworkInfo() != null;
    }
}
