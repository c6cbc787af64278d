/*
 * Shows a dialog with a date picker stacked above a 24-hour time picker, both seeded by parsing
 * the given text with the shared pattern. The positive button rebuilds a Calendar from both
 * pickers and writes it, formatted with that same pattern, into the target EditText. The negative
 * button only closes the dialog.
 */
package com.example.znxk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择弹框：以 "yyyy年MM月dd日 HH:mm" 的文本打开，选定后以同样格式写回输入框
 */
public class DateTimePickDialogUtil {
    private final Activity activity;
    private final String initDateTime;
    /**
     * SimpleDateFormat keeps internal state and is not thread-safe. Here it is used in the
     * constructor's caller thread and in the button callback on the main thread.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public AlertDialog dateTimePicKDialog(final EditText inputDate) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Only ParseException is caught, so a null initDateTime throws from parse instead of
            // falling back to the current time.
            calendar.setTime(format.parse(initDateTime));
        } catch (ParseException e) {
            // 文本无法解析时以当前时间打开
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        DatePicker datePicker = new DatePicker(activity);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        return new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(layout)
                .setPositiveButton("设置", (dialog, which) -> {
                    // A fresh Calendar keeps the current seconds and milliseconds, but the pattern
                    // drops them, so the written text shows whole minutes only.
                    Calendar chosen = Calendar.getInstance();
                    chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getHour(), timePicker.getMinute());
                    inputDate.setText(format.format(chosen.getTime()));
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
