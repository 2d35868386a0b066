// Stand-in for HMS's push token service (HMS is not served here): fails unless HMS Core is
// installed on the device; otherwise gives each app id and scope a random token, kept on the
// device so that later calls get the same one.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public final class HmsInstanceId {
    /** This stand-in's own status code for "HMS Core is not installed". */
    public static final int HMS_CORE_NOT_INSTALLED = 1;

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        try {
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new ApiException(HMS_CORE_NOT_INSTALLED);
        }
        SharedPreferences tokens = context.getSharedPreferences("hms_tokens", Context.MODE_PRIVATE);
        String key = appId + "/" + scope;
        String token = tokens.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.edit().putString(key, token).apply();
        }
        return token;
    }
}
