/*
 * Lays out five wheels for year, month, day, hour and minute, each backed by an integer-range
 * adapter, and keeps the selected moment between a minimum and a maximum time. setTime stores the
 * bounds, sets the year range, moves every wheel and then calls adjustWheels. After that, a change
 * on any wheel fires the shared listener, which re-runs adjustWheels to narrow each lower wheel's
 * range from the wheels above it, with the updating flag blocking nested runs. getTime reads the
 * wheels back into milliseconds, and getBpInterval widens that moment to a year, month or day
 * according to the static flags set by setType.
 */
package com.zalderia.blueprint.uibase.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zalderia.blueprint.framework.R;

import java.util.Calendar;

public class DatePickerView extends FrameLayout {
    /**
     * Static, so a setType call on one picker changes it for every instance; getBpInterval reads
     * it, and 0 there means no interval.
     */
    public static int typeFlags;
    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;
    public WheelView hourWheel;
    public WheelView minuteWheel;

    public MyAdapter yearAdapter = new MyAdapter();
    public MyAdapter monthAdapter = new MyAdapter();
    public MyAdapter dayAdapter = new MyAdapter();
    public MyAdapter hourAdapter = new MyAdapter();
    public MyAdapter minuteAdapter = new MyAdapter();

    /**
     * Bounds in epoch milliseconds, stored by setTime and handed by the listener to adjustWheels;
     * both stay 0 until setTime runs.
     */
    public long minTime;
    public long maxTime;

    /**
     * True while adjustWheels or setTime is moving wheels, so listener calls fired by those moves
     * return at once instead of recursing.
     */
    public boolean updating = false;

    public DatePickerView(Context context) {
        super(context);
        initView();
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the wheel layout and wires each of the five wheels to its own non-cyclic adapter;
     * until setTime runs, every adapter has the one-item range 0..0.
     */
    public final void initView() {
        View view = FrameLayout.inflate(getContext(), R.layout.bp_wheel_view, null);
        yearWheel = (WheelView) view.findViewById(R.id.bp_wheel_view_wv1);
        setupWheel(yearWheel, yearAdapter, false);
        monthWheel = (WheelView) view.findViewById(R.id.bp_wheel_view_wv2);
        setupWheel(monthWheel, monthAdapter, false);
        dayWheel = (WheelView) view.findViewById(R.id.bp_wheel_view_wv3);
        setupWheel(dayWheel, dayAdapter, false);
        hourWheel = (WheelView) view.findViewById(R.id.bp_wheel_view_wv4);
        setupWheel(hourWheel, hourAdapter, false);
        minuteWheel = (WheelView) view.findViewById(R.id.bp_wheel_view_wv5);
        setupWheel(minuteWheel, minuteAdapter, false);
        addView(view);
    }

    /**
     * Every wheel gets the same listener, so moving any one of them re-clamps all of them.
     */
    public final void setupWheel(WheelView wheel, WheelAdapter adapter, boolean cyclic) {
        wheel.addChangingListener(wheelChangedListener);
        wheel.setAdapter(adapter);
        wheel.refresh();
        wheel.setCyclic(cyclic);
    }

    public OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Re-clamp every wheel whenever one of them moves
            adjustWheels(minTime, maxTime);
        }
    };

    /**
     * 调整滚轮，使得日期合法。
     */
    public final void adjustWheels(long minTime, long maxTime) {
        if (updating) {
            return;
        }
        updating = true;
        Calendar latest = Calendar.getInstance();
        latest.setTimeInMillis(maxTime);
        Calendar earliest = Calendar.getInstance();
        earliest.setTimeInMillis(minTime);

        int minYear = earliest.get(Calendar.YEAR);
        int minMonth = earliest.get(Calendar.MONTH) + 1;
        int minDay = earliest.get(Calendar.DATE);
        int minHour = earliest.get(Calendar.HOUR_OF_DAY);
        int minMinute = earliest.get(Calendar.MINUTE);
        int maxYear = latest.get(Calendar.YEAR);
        int maxMonth = latest.get(Calendar.MONTH) + 1;
        int maxDay = latest.get(Calendar.DATE);
        int maxHour = latest.get(Calendar.HOUR_OF_DAY);
        int maxMinute = latest.get(Calendar.MINUTE);

        // getValue returns -1 for an index outside the range, and the clamps below lift such a
        // month, day, hour or minute to its minimum.
        int year = yearAdapter.getValue(yearWheel.getCurrentItem());
        int month = monthAdapter.getValue(monthWheel.getCurrentItem());
        int day = dayAdapter.getValue(dayWheel.getCurrentItem());
        int hour = hourAdapter.getValue(hourWheel.getCurrentItem());
        int minute = minuteAdapter.getValue(minuteWheel.getCurrentItem());

        // Each level keeps a bound only while every level above equals that bound's own value,
        // e.g. with maxTime in March 2024, months run up to 12 when 2023 is selected but stop at 3
        // in 2024.
        if (year != maxYear) {
            maxMonth = 12;
        }
        if (year != minYear) {
            minMonth = 1;
        }
        if (month < minMonth) {
            month = minMonth;
        } else if (month > maxMonth) {
            month = maxMonth;
        }

        // Unless the year and month are the maximum ones, the day limit is the selected month's
        // length, e.g. 29 for February 2024.
        if (year != maxYear || month != maxMonth) {
            // The day is set to 1 first, so the current date cannot roll MONTH forward past the
            // target month's length.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month - 1);
            maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        if (year != minYear || month != minMonth) {
            minDay = 1;
        }
        if (day < minDay) {
            day = minDay;
        } else if (day > maxDay) {
            day = maxDay;
        }
        // Hours and then minutes follow the same cascade, opening to 0..23 and 0..59 once any
        // level above differs from its bound.
        if (year != maxYear || month != maxMonth || day != maxDay) {
            maxHour = 23;
        }
        if (year != minYear || month != minMonth || day != minDay) {
            minHour = 0;
        }
        if (hour < minHour) {
            hour = minHour;
        } else if (hour > maxHour) {
            hour = maxHour;
        }

        if (year != maxYear || month != maxMonth || day != maxDay || hour != maxHour) {
            maxMinute = 59;
        }
        if (year != minYear || month != minMonth || day != minDay || hour != minHour) {
            minMinute = 0;
        }
        if (minute < minMinute) {
            minute = minMinute;
        } else if (minute > maxMinute) {
            minute = maxMinute;
        }

        // An adapter is reset only when its range changed; the wheel is then moved by index, so
        // the clamped value always lies inside the new range.
        if (minMonth != monthAdapter.minValue || maxMonth != monthAdapter.maxValue) {
            monthAdapter.setRange(minMonth, maxMonth);
            monthWheel.setAdapter(monthAdapter);
        }
        monthWheel.setCurrentItem(monthAdapter.getIndex(month));

        if (minDay != dayAdapter.minValue || maxDay != dayAdapter.maxValue) {
            dayAdapter.setRange(minDay, maxDay);
            dayWheel.setAdapter(dayAdapter);
        }
        dayWheel.setCurrentItem(dayAdapter.getIndex(day));

        if (minHour != hourAdapter.minValue || maxHour != hourAdapter.maxValue) {
            hourAdapter.setRange(minHour, maxHour);
            hourWheel.setAdapter(hourAdapter);
        }
        hourWheel.setCurrentItem(hourAdapter.getIndex(hour));

        if (minMinute != minuteAdapter.minValue || maxMinute != minuteAdapter.maxValue) {
            minuteAdapter.setRange(minMinute, maxMinute);
            minuteWheel.setAdapter(minuteAdapter);
        }
        minuteWheel.setCurrentItem(minuteAdapter.getIndex(minute));
        updating = false;
    }

    /**
     * Shows time on the wheels, limited to minTime..maxTime: the year wheel spans their years,
     * adjustWheels then narrows the lower wheels.
     */
    public void setTime(long time, long minTime, long maxTime) {
        this.minTime = minTime;
        this.maxTime = maxTime;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(minTime);
        int minYear = c.get(Calendar.YEAR);
        c.setTimeInMillis(maxTime);
        yearAdapter.setRange(minYear, c.get(Calendar.YEAR));
        yearWheel.setAdapter(yearAdapter);
        c.setTimeInMillis(time);
        // The lower wheels start at their full ranges, with the day wheel sized to the month of
        // time, so getIndex can find each field of time before adjustWheels narrows them.
        monthAdapter.setRange(1, 12);
        monthWheel.setAdapter(monthAdapter);
        dayAdapter.setRange(1, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayWheel.setAdapter(dayAdapter);
        hourAdapter.setRange(0, 23);
        hourWheel.setAdapter(hourAdapter);
        minuteAdapter.setRange(0, 59);
        minuteWheel.setAdapter(minuteAdapter);
        // The wheels are set without the listener re-clamping between two of them.
        updating = true;
        yearWheel.setCurrentItem(yearAdapter.getIndex(c.get(Calendar.YEAR)));
        monthWheel.setCurrentItem(monthAdapter.getIndex(c.get(Calendar.MONTH) + 1));
        dayWheel.setCurrentItem(dayAdapter.getIndex(c.get(Calendar.DATE)));
        hourWheel.setCurrentItem(hourAdapter.getIndex(c.get(Calendar.HOUR_OF_DAY)));
        minuteWheel.setCurrentItem(minuteAdapter.getIndex(c.get(Calendar.MINUTE)));
        updating = false;
        // Runs after updating is cleared, because with the flag still set its guard would return
        // before any clamping.
        adjustWheels(minTime, maxTime);
    }

    /**
     * The five-field Calendar.set leaves SECOND and MILLISECOND untouched, so those keep the
     * values of the clock reading taken by getInstance.
     */
    public long getTime() {
        int year = yearAdapter.getValue(yearWheel.getCurrentItem());
        int month = monthAdapter.getValue(monthWheel.getCurrentItem());
        int day = dayAdapter.getValue(dayWheel.getCurrentItem());
        int hour = hourAdapter.getValue(hourWheel.getCurrentItem());
        int minute = minuteAdapter.getValue(minuteWheel.getCurrentItem());
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    /**
     * Only the exact flag values 1, 3 and 7 build a range; 0 returns null, and any other value
     * returns an interval whose start, middle and end are all 0.
     */
    public BpInterval getBpInterval() {
        if (typeFlags == 0 ) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getTime());
        BpInterval interval = new BpInterval();
        long start = 0;
        long end = 0;
        switch (typeFlags) {
            // Year span from the start of the selected year to the start of the next one, e.g.
            // 2024 gives 1 Jan 2024 00:00 to 1 Jan 2025 00:00; clear() zeroes the remaining fields
            // before each set.
            case 1: {
                int year = c.get(Calendar.YEAR);
                c.clear();
                c.set(Calendar.YEAR, year);
                start = c.getTimeInMillis();
                interval.setStartTime(start);
                c.clear();
                c.set(Calendar.YEAR, year + 1);
                end = c.getTimeInMillis();
                interval.setEndTime(end);
                break;
            }
            // Month span from the first day at 00:00:00 to the last day at 23:59:59; MILLISECOND
            // is not reset here and keeps the value carried over from getTime.
            case 3: {
                int minDay = c.getActualMinimum(Calendar.DAY_OF_MONTH);
                int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), minDay, 0, 0, 0);
                start = c.getTimeInMillis();
                interval.setStartTime(start);
                c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), maxDay, 23, 59, 59);
                end = c.getTimeInMillis();
                interval.setEndTime(end);
                break;
            }
            // Day span from 00:00:00 to 23:59:59 of the selected date, with MILLISECOND handled
            // the same way as in the month case.
            case 7: {
                // 精确到日
                c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
                start = c.getTimeInMillis();
                interval.setStartTime(start);

                c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 23, 59, 59);
                end = c.getTimeInMillis();
                interval.setEndTime(end);
                break;
            }
            default:

                break;
        }
        // Midpoint of the span, e.g. roughly mid-year in the year case and 0 in the default case.
        interval.setMiddleTime((start + end)/2);
        return interval;
    }

    public static boolean hasFlag(int typeFlag, int flag) {
        // True only when every bit of flag is set in typeFlag, e.g. 7 contains 1, 2 and 4, so the
        // year, month and day wheels show.
        return (typeFlag & flag) == flag;
    }

    /**
     * Bits 1, 2, 4, 8 and 16 show the year, month, day, hour and minute wheels; hidden wheels are
     * GONE but still hold the values that getTime reads.
     */
    public void setType(int typeFlag) {
        DatePickerView.typeFlags = typeFlag;
        yearWheel.setVisibility(hasFlag(typeFlag, 1) ? View.VISIBLE : View.GONE);
        monthWheel.setVisibility(hasFlag(typeFlag, 2) ? View.VISIBLE : View.GONE);
        dayWheel.setVisibility(hasFlag(typeFlag, 4) ? View.VISIBLE : View.GONE);
        hourWheel.setVisibility(hasFlag(typeFlag, 8) ? View.VISIBLE : View.GONE);
        minuteWheel.setVisibility(hasFlag(typeFlag, 16) ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps wheel indexes to the consecutive integers minValue..maxValue; the private constructor
     * leaves creation to DatePickerView.
     */
    public static class MyAdapter implements WheelAdapter {
        public int minValue;
        public int maxValue;

        private MyAdapter() {}

        @Override
        public int getItemCount() {
            // Inclusive count, e.g. the range 1..12 gives 12 items.
            return maxValue - minValue + 1;
        }

        @Override
        public String getItem(int index) {
            if (index >= 0 && index < getItemCount()) {
                int item = minValue + index;
                return String.valueOf(item);
            }
            return null;
        }

        @Override
        public int getTextLength() {

            // Width from log10 of maxValue rounded up, e.g. 59 gives 2 and 2024 gives 4.
            return (int) Math.ceil(Math.log10(maxValue));
        }

        public int getValue(int index) {
            if (index >= 0 && index < getItemCount()) {
                return minValue + index;
            }
            // -1 marks an index outside the range; getIndex uses the same value for an
            // out-of-range value.
            return -1;
        }

        public int getIndex(int value) {
            if (value >= minValue && value <= maxValue) {
                return value - minValue;
            }
            return -1;
        }

        /**
         * Bounds given in reverse order are swapped, so setRange(5, 3) stores 3..5.
         */
        public void setRange(int min, int max) {
            if (min > max) {
                int temp = max;
                max = min;
                min = temp;
            }
            minValue = min;
            maxValue = max;
        }
    }

    /**
     * Holds the millisecond start, middle and end of the span built by getBpInterval.
     */
    public static class BpInterval {

        public long startTime;
        public long middleTime;
        public long endTime;

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setMiddleTime(long middleTime) {
            this.middleTime = middleTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public String toString() {
            return "BpDuration{" +
                    "startTime=" + startTime +
                    ", middleTime=" + middleTime +
                    ", endTime=" + endTime +
                    '}';
        }
    }
}
