/*
 * Stand-in for the GCM client, which no registry here serves, and there is no push service to
 * reach. Registering keeps a registration id for this device in the app's own preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    public static String getRegistrationId(Context context) {
        return store(context).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        store(context).edit().putString("regId", senderIds[0] + ":" + UUID.randomUUID()).apply();
    }
}
