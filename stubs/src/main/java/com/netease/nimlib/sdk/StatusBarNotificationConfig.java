// Stand-in for the NetEase IM SDK's StatusBarNotificationConfig, which the Qiyu options carry:
// the app sets none of its settings, so it holds none.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
}
