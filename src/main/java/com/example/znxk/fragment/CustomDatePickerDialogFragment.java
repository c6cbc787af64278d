/*
 * Builds a date-picker dialog from three Calendar values in the fragment arguments: the opening
 * date, the lowest selectable date and the highest selectable date. On the positive button, the
 * picked year, zero-based month and day go through the overridable onDateSet hook, but only when a
 * listener is set. A subclass replaces that hook to send the result to a different callback.
 */
package com.example.znxk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * 日期选择弹框：打开于 datepicker_current_date，可选范围 datepicker_start_date 至 datepicker_end_date，
 * 确定后回调 onSelectedDate(年, 从 0 起的月, 日)
 */
public class CustomDatePickerDialogFragment extends DialogFragment {

    public interface OnSelectedDateListener {
        void onSelectedDate(int year, int month, int day);
    }

    /**
     * Protected so a subclass can store its own listener subtype here. It is read only when the
     * positive button fires.
     */
    protected OnSelectedDateListener listener;

    public void setOnSelectedDateListener(OnSelectedDateListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // All three keys must hold Calendar values. A missing key yields null, and the
        // getTimeInMillis or get calls below then throw.
        Calendar current = (Calendar) args.getSerializable("datepicker_current_date");
        Calendar start = (Calendar) args.getSerializable("datepicker_start_date");
        Calendar end = (Calendar) args.getSerializable("datepicker_end_date");
        DatePicker datePicker = new DatePicker(requireContext());
        datePicker.setMinDate(start.getTimeInMillis());
        datePicker.setMaxDate(end.getTimeInMillis());
        datePicker.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        return new AlertDialog.Builder(requireContext())
                .setView(datePicker)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (listener != null) {
                        onDateSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    protected void onDateSet(int year, int month, int day) {
        listener.onSelectedDate(year, month, day);
    }
}
