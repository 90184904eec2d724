// Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework): a year/month/day wheel dialog.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年、月、日三个滚轮的日期对话框，只能选范围内的日期。
 * 选中的值是字符串：年四位，月、日补零到两位（如 1990、01、01）。
 */
public class DatePicker {
    private final Activity activity;
    private final NumberPicker yearView, monthView, dayView;
    private AlertDialog dialog;
    private boolean canceledOnTouchOutside = true;
    private boolean useWeight;
    private boolean resetWhileWheel = true;
    private int startYear = 1900, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    private int year = 1900, month = 1, day = 1;
    private OnYearMonthDayPickListener pickListener;
    private OnWheelListener wheelListener;

    /** 点确定时回调 */
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    /** 滚动任一滚轮时回调，index 是在该滚轮里的位置 */
    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    public DatePicker(Activity activity) {
        this.activity = activity;
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return pad(value);
            }
        };
        yearView = new NumberPicker(activity);
        monthView = new NumberPicker(activity);
        monthView.setFormatter(twoDigits);
        dayView = new NumberPicker(activity);
        dayView.setFormatter(twoDigits);
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                wheeled(picker, newVal);
            }
        };
        yearView.setOnValueChangedListener(changeListener);
        monthView.setOnValueChangedListener(changeListener);
        dayView.setOnValueChangedListener(changeListener);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    /** true 时三个滚轮平分宽度 */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** true 时滚动年（月）后，月、日（日）回到最前 */
    public void setResetWhileWheel(boolean reset) {
        resetWhileWheel = reset;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        pickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        wheelListener = listener;
    }

    public void setTitleText(CharSequence title) {
        // A title set before the first show() is lost here, because the dialog is only built in
        // show(), which then titles it with the selected date. AndroidPicker instead keeps such a
        // title and puts it on its header when the view is made.
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    public String getSelectedYear() {
        return String.valueOf(year);
    }

    public String getSelectedMonth() {
        return pad(month);
    }

    public String getSelectedDay() {
        return pad(day);
    }

    public void show() {
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            for (NumberPicker view : new NumberPicker[]{yearView, monthView, dayView}) {
                layout.addView(view, useWeight
                        ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1)
                        : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            applyRanges();
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(getSelectedYear() + "-" + getSelectedMonth() + "-" + getSelectedDay())
                    .setView(layout)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (pickListener != null) {
                                pickListener.onDatePicked(getSelectedYear(), getSelectedMonth(),
                                        getSelectedDay());
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
        }
        applyRanges();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    private void wheeled(NumberPicker picker, int value) {
        if (picker == yearView) {
            year = value;
            if (resetWhileWheel) {
                month = 1;
                day = 1;
            }
        } else if (picker == monthView) {
            month = value;
            if (resetWhileWheel) {
                day = 1;
            }
        } else {
            day = value;
        }
        applyRanges();
        if (wheelListener == null) {
            return;
        }
        int index = value - picker.getMinValue();
        if (picker == yearView) {
            wheelListener.onYearWheeled(index, getSelectedYear());
        } else if (picker == monthView) {
            wheelListener.onMonthWheeled(index, getSelectedMonth());
        } else {
            wheelListener.onDayWheeled(index, getSelectedDay());
        }
    }

    /** 按范围设定三个滚轮的上下限，选中值超出时收回到范围内 */
    private void applyRanges() {
        year = setRange(yearView, startYear, endYear, year);
        month = setRange(monthView, year == startYear ? startMonth : 1,
                year == endYear ? endMonth : 12, month);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = setRange(dayView, year == startYear && month == startMonth ? startDay : 1,
                year == endYear && month == endMonth ? Math.min(endDay, last) : last, day);
    }

    private static int setRange(NumberPicker view, int min, int max, int value) {
        view.setMinValue(min);
        view.setMaxValue(max);
        // 滚轮可循环时 setValue 会绕回，先收进范围
        view.setValue(Math.max(min, Math.min(max, value)));
        return view.getValue();
    }

    private static String pad(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
