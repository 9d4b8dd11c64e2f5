// Stand-in for com.squareup.timessquare.CalendarContainerView of the customised times-square calendar
// fork (written from this project's callers).
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * Holds the task, absence and expense calendars. All three start GONE; the caller picks one by
 * calling {@link CalendarPickerView#setFunctionMode} on it, which makes that one visible.
 */
public class CalendarContainerView extends FrameLayout {
    private final CalendarPickerView calendar;
    private final CalendarPickerView absencesCalendar;
    private final CalendarPickerView expensesCalendar;

    public CalendarContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendar = addCalendar(context);
        absencesCalendar = addCalendar(context);
        expensesCalendar = addCalendar(context);
    }

    private CalendarPickerView addCalendar(Context context) {
        CalendarPickerView view = new CalendarPickerView(context);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public CalendarPickerView getCalendar() {
        return calendar;
    }

    public CalendarPickerView getAbsencesCalendar() {
        return absencesCalendar;
    }

    public CalendarPickerView getExpensesCalendar() {
        return expensesCalendar;
    }

    /** Day states by "yyyy-MM-dd"; passed to all three calendars, which redraw. */
    public void setWorkedMap(HashMap<String, Integer> workedMap) {
        calendar.setWorkedMap(workedMap);
        absencesCalendar.setWorkedMap(workedMap);
        expensesCalendar.setWorkedMap(workedMap);
    }
}
