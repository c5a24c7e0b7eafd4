// Stand-in for the Qiyu customer-service SDK's Unicorn entry point: init keeps the settings;
// openServiceActivity has no service to open, so it shows the title that was asked for and starts
// nothing.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.widget.Toast;

public final class Unicorn {
    private static String appKey;
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;

    private Unicorn() {
    }

    public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        Unicorn.appKey = appKey;
        Unicorn.options = options;
        Unicorn.imageLoader = imageLoader;
        return true;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
    }
}
