// Stand-in for the Qiyu customer-service SDK's Unicorn entry point: init keeps the settings;
// openServiceActivity starts an intent (action SERVICE_ACTION) carrying the title and the source.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class Unicorn {
    public static final String SERVICE_ACTION = "com.qiyukf.unicorn.SERVICE";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_SOURCE_TITLE = "source_title";
    public static final String EXTRA_FAQ_GROUP_ID = "faq_group_id";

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
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TITLE, title);
        if (source != null) {
            intent.putExtra(EXTRA_SOURCE, source.uri);
            intent.putExtra(EXTRA_SOURCE_TITLE, source.title);
            intent.putExtra(EXTRA_FAQ_GROUP_ID, source.faqGroupId);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
