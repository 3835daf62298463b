/*
 * Stand-in for the GoodAd ad SDK's SimpleCallBack (com.jalrenor.goodad), which no registry serves.
 */
package com.jalrenor.goodad;

import android.app.Activity;

public interface SimpleCallBack {
    void execute(Activity activity);
}
