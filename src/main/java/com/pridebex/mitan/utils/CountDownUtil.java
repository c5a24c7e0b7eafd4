/*
 * Runs one shared one-second countdown and reports the time left as days, hours, minutes and
 * seconds to a callback. Both start methods cancel the running timer through onDestroy and build a
 * new one with getTimer. Each then either starts it or calls onFinish at once when the end time
 * has passed. onDestroy also lets callers stop the timer when their screen goes away.
 */
package com.pridebex.mitan.utils;

import android.os.CountDownTimer;

/**
 * Only the latest timer is kept in mTimer: each start cancels the one before, so onDestroy stops
 * the one that runs.
 */
public class CountDownUtil {
    private static CountDownTimer mTimer;
    /**
     * Tick period in milliseconds, so onProcess is called about once per second.
     */
    private static final int interval = 1000;

    /**
     * Counts down to an absolute end time in epoch milliseconds. An end 5,000 ms ahead gives a
     * 5,000 ms timer; an end already past calls onFinish at once and never starts the timer.
     */
    public static void start(long endTimestamp, OnCountDownCallBack callBack) {
        long currentTime = System.currentTimeMillis();
        // Cancelling first keeps an older timer from calling its callback alongside the new one.
        onDestroy();
        mTimer = getTimer(endTimestamp - currentTime, interval, callBack);
        if (endTimestamp < currentTime) {
            if (callBack != null)
                callBack.onFinish();
        } else
            mTimer.start();
    }

    /**
     * Counts down timeLimit minutes from startTimestamp. A 13-digit value is taken as
     * milliseconds, and any other length as seconds, which is multiplied by 1000.
     */
    public static void start(long startTimestamp, int timeLimit, OnCountDownCallBack callBack) {//timeLimit单位--分钟
        // Converts minutes to milliseconds, e.g. 30 gives 1,800,000.
        long timeDiff = timeLimit * 60 * 1000;
        long length = String.valueOf(startTimestamp).length();
        if (length != 13) {//设定为毫秒
            startTimestamp = startTimestamp * 1000;
        }
        long endTimestamp = startTimestamp + timeDiff;
        long currentTime = System.currentTimeMillis();
        onDestroy();
        mTimer = getTimer(endTimestamp - currentTime, interval, callBack);

        // Finishes at once when now is more than timeLimit away from the start in either
        // direction, so a start further in the future than the limit also counts as expired. With
        // a 30-minute limit and a start 31 minutes ago, it ends immediately.
        if (Math.abs(currentTime - startTimestamp) > timeDiff) {
            if (callBack != null) {
                callBack.onFinish();
            }
        } else
            mTimer.start();
    }

    /**
     * Builds a timer without starting it and routes its ticks to callBack. countDownInterval is
     * also the divisor that turns remaining milliseconds into seconds, so it must stay 1000 for
     * the fields to be real seconds.
     */
    private static CountDownTimer getTimer(long millisInFuture, long countDownInterval, OnCountDownCallBack callBack) {
        return new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // minute receives whole minutes and second the leftover seconds. E.g. 3,725,000
                // ms gives 3725 s, so 62 and 5; the next step turns that into hour 1, minute 2.
                int minute = (int) (millisUntilFinished / countDownInterval / 60);
                int second = (int) (millisUntilFinished / countDownInterval % 60);
                int hour = 0;
                int day = 0;
                if (minute >= 60) {
                    hour = minute / 60;
                    minute = minute % 60;
                }
                // Hours past a day roll into day the same way, e.g. 50 hours give day 2, hour 2.
                if (hour >= 24) {
                    day = hour / 24;
                    hour = hour % 24;
                }
                if (callBack != null) {
                    callBack.onProcess(day, hour, minute, second);
                }
            }

            @Override
            public void onFinish() {
                if (callBack != null) {
                    callBack.onFinish();
                }
            }
        };
    }

    /**
     * onProcess gets day, hour, minute and second.
     */
    public interface OnCountDownCallBack {
        void onProcess(int day, int hour, int minute, int second);

        void onFinish();
    }


    /**
     * Cancels and drops the current timer; with no timer running, it does nothing.
     */
    public static void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
