// Stand-in for AppsFlyer's licence-verification library (com.appsflyer:lvl, not served here), which the AppsFlyer
// SDK calls when it is present. A licence check stand-in: it always refuses.
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("licence check refused"));
    }
}
