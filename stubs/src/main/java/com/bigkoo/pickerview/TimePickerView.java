// Stand-in for Android-PickerView 3.x's TimePickerView: shows the given layout in a dialog with a
// platform DatePicker and TimePicker (spinners) put into its "timepicker" view, the date limited to
// the range and starting at the given date; returnData() hands the chosen date to the listener.
// The wheel styling settings (text size and colours, divider, labels, spacing, offsets) have no
// counterpart on the platform pickers and are accepted and unused.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;

/**
 * The pickers are made once, when build runs, from the builder's settings. returnData writes their
 * values onto the builder's date, or onto the current time if there is none, before calling the
 * listener.
 */
public class TimePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder builder;
    private final View view;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final Dialog dialog;

    private TimePickerView(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        view = LayoutInflater.from(context).inflate(builder.layoutRes, null, false);
        if (builder.customListener != null) {
            builder.customListener.customLayout(view);
        }
        if (builder.bgColor != null) {
            view.setBackgroundColor(builder.bgColor);
        }

        // Year, month and day show together if any of their flags is set, and hours and minutes do
        // the same, while the library shows one wheel per true flag. The seconds flag, type[5],
        // shows nothing here.
        boolean showDate = builder.type[0] || builder.type[1] || builder.type[2];
        boolean showTime = builder.type[3] || builder.type[4];
        Calendar start = builder.date != null ? builder.date : Calendar.getInstance();

        ViewGroup container = pickerContainer();
        if (showDate) {
            datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
            if (builder.rangeStart != null) {
                datePicker.setMinDate(builder.rangeStart.getTimeInMillis());
            }
            if (builder.rangeEnd != null) {
                datePicker.setMaxDate(builder.rangeEnd.getTimeInMillis());
            }
            datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
            container.addView(datePicker);
        } else {
            datePicker = null;
        }
        if (showTime) {
            // Holo's time picker style is the spinner one.
            timePicker = new TimePicker(new android.view.ContextThemeWrapper(context, android.R.style.Theme_Holo_Light));
            timePicker.setIs24HourView(true);
            timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(start.get(Calendar.MINUTE));
            container.addView(timePicker);
        } else {
            timePicker = null;
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The layout's "timepicker" view, else the layout itself. */
    private ViewGroup pickerContainer() {
        Context context = builder.context;
        int id = context.getResources().getIdentifier("timepicker", "id", context.getPackageName());
        View found = id != 0 ? view.findViewById(id) : null;
        ViewGroup container = found instanceof ViewGroup ? (ViewGroup) found : (ViewGroup) view;
        if (container instanceof LinearLayout) {
            ((LinearLayout) container).setGravity(Gravity.CENTER);
        }
        return container;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Hands the date of the pickers (seconds zeroed) to the listener. */
    public void returnData() {
        Calendar chosen = Calendar.getInstance();
        if (builder.date != null) {
            chosen.setTimeInMillis(builder.date.getTimeInMillis());
        }
        if (datePicker != null) {
            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        if (timePicker != null) {
            chosen.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            chosen.set(Calendar.MINUTE, timePicker.getMinute());
        }
        // Seconds are always zeroed, whereas the library takes them from its seconds wheel when
        // type[5] is set.
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);
        if (builder.listener != null) {
            // The listener gets the inflated layout, whereas the library passes the view given to
            // show(View), which this stub lacks.
            builder.listener.onTimeSelect(chosen.getTime(), view);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private boolean[] type = {true, true, true, false, false, false};
        private Calendar date;
        private Calendar rangeStart;
        private Calendar rangeEnd;
        private Integer bgColor;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        /** Shown: year, month, day, hours, minutes, seconds. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.rangeStart = startDate;
            this.rangeEnd = endDate;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setTextXOffset(int year, int month, int day, int hours, int mins, int seconds) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
