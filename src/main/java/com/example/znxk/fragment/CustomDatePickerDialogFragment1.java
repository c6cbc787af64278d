/*
 * Reuses the parent's bounded picker but sends the confirmed date to onSelectedDate1, so one
 * object implementing both callbacks can tell which dialog answered.
 */
package com.example.znxk.fragment;

/**
 * 结束日期的选择弹框，确定后回调 onSelectedDate1
 */
public class CustomDatePickerDialogFragment1 extends CustomDatePickerDialogFragment {

    public interface OnSelectedDateListener extends CustomDatePickerDialogFragment.OnSelectedDateListener {
        void onSelectedDate1(int year, int month, int day);
    }

    public void setOnSelectedDateListener(OnSelectedDateListener listener) {
        this.listener = listener;
    }

    /**
     * Requires a listener stored through this class's overload; one stored through the parent's
     * setter would fail this cast.
     */
    @Override
    protected void onDateSet(int year, int month, int day) {
        ((OnSelectedDateListener) listener).onSelectedDate1(year, month, day);
    }
}
