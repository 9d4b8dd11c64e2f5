// Stand-in for com.squareup.timessquare.CalendarPickerView of the customised times-square calendar
// fork (written from this project's callers).
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.WeekFields;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/** A ListView with one month grid per row, from the month of the min date to that of the max date. */
public class CalendarPickerView extends ListView {
    public interface OnDateSelectedListener {
        void onDateSelected(LocalDate date);

        void onDateUnselected(LocalDate date);
    }

    public interface OnTodayScrollListener {
        void onTodayPositionChanged(int newPosition);
    }

    public class FluentInitializer {
        public FluentInitializer withSelectedDate(LocalDate date) {
            selectDate(date);
            return this;
        }
    }

    private LocalDate minDate;
    private LocalDate maxDate;
    private YearMonth minMonth;
    private LocalDate selectedDate;
    private Map<String, Integer> workedMap = Collections.emptyMap();
    private OnDateSelectedListener dateListener;
    private OnTodayScrollListener todayListener;
    private Integer lastTodayPosition;
    private final MonthAdapter adapter = new MonthAdapter();
    private final float density;

    public CalendarPickerView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.WHITE);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                if (todayListener == null || minMonth == null) {
                    return;
                }
                int today = (int) ChronoUnit.MONTHS.between(minMonth, YearMonth.now());
                int position = today >= first && today < first + visibleCount ? 0 : today - first;
                if (lastTodayPosition == null || lastTodayPosition != position) {
                    lastTodayPosition = position;
                    todayListener.onTodayPositionChanged(position);
                }
            }
        });
    }

    /** The container shows the calendar whose function mode is set; the mode needs nothing else. */
    public void setFunctionMode(FunctionModes.Type mode) {
        setVisibility(VISIBLE);
    }

    public FluentInitializer init(LocalDate min, LocalDate max) {
        minDate = min;
        maxDate = max;
        minMonth = YearMonth.from(min);
        setAdapter(adapter);
        return new FluentInitializer();
    }

    /**
     * Selects the date and scrolls to its month once the list is laid out (a selection made before
     * the first layout is lost); false when it lies outside the range.
     */
    public boolean selectDate(LocalDate date) {
        // A date outside the range gives false here, while times-square's selectDate throws
        // IllegalArgumentException for a date outside the min and max dates.
        if (!inRange(date)) {
            return false;
        }
        selectedDate = date;
        adapter.notifyDataSetChanged();
        int month = (int) ChronoUnit.MONTHS.between(minMonth, YearMonth.from(date));
        post(() -> setSelection(month));
        return true;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnTodayScrollListener(OnTodayScrollListener listener) {
        todayListener = listener;
    }

    /** Day states by "yyyy-MM-dd": 0 enough, 1 overtime, -1 not enough, 2 nothing, 3 not editable. */
    public void setWorkedMap(Map<String, Integer> map) {
        workedMap = map == null ? Collections.<String, Integer>emptyMap() : map;
        adapter.notifyDataSetChanged();
    }

    private boolean inRange(LocalDate date) {
        // Both ends count as in range, so the max date itself can be shown as selectable and
        // chosen, whereas times-square's init treats its max date as exclusive.
        return minDate != null && !date.isBefore(minDate) && !date.isAfter(maxDate);
    }

    private void onDayTapped(LocalDate date) {
        LocalDate previous = selectedDate;
        selectedDate = date;
        adapter.notifyDataSetChanged();
        if (dateListener != null) {
            if (previous != null && !previous.equals(date)) {
                dateListener.onDateUnselected(previous);
            }
            dateListener.onDateSelected(date);
        }
    }

    private static int stateColor(Integer state) {
        if (state == null) {
            return Color.TRANSPARENT;
        }
        switch (state) {
            case 0: return 0xFF81C784;  // enough: green
            case 1: return 0xFF64B5F6;  // overtime: blue
            case -1: return 0xFFFFB74D; // not enough: orange
            case 2: return 0xFFE57373;  // nothing: red
            case 3: return 0xFFE0E0E0;  // not editable: grey
            default: return Color.TRANSPARENT;
        }
    }

    private class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return minMonth == null ? 0 : (int) ChronoUnit.MONTHS.between(minMonth, YearMonth.from(maxDate)) + 1;
        }

        @Override
        public Object getItem(int position) {
            return minMonth.plusMonths(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthView view = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(getContext());
            view.setMonth(minMonth.plusMonths(position));
            return view;
        }
    }

    /** Draws the month title, the weekday initials and one coloured cell per day. */
    private class MonthView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float titleHeight = 40 * density;
        private final float headerHeight = 24 * density;
        private final float cellHeight = 44 * density;
        private final DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
        private YearMonth month;
        private int offset;
        private int rows;

        MonthView(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        void setMonth(YearMonth value) {
            month = value;
            offset = (month.atDay(1).getDayOfWeek().getValue() - firstDayOfWeek.getValue() + 7) % 7;
            rows = (offset + month.lengthOfMonth() + 6) / 7;
            requestLayout();
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    (int) (titleHeight + headerHeight + rows * cellHeight));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellWidth = getWidth() / 7f;
            paint.setColor(Color.BLACK);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(18 * density);
            canvas.drawText(month.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + month.getYear(),
                    getWidth() / 2f, titleHeight * 0.7f, paint);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextSize(12 * density);
            paint.setColor(Color.DKGRAY);
            for (int col = 0; col < 7; col++) {
                canvas.drawText(firstDayOfWeek.plus(col).getDisplayName(TextStyle.SHORT, Locale.getDefault()),
                        (col + 0.5f) * cellWidth, titleHeight + headerHeight * 0.7f, paint);
            }
            paint.setTextSize(16 * density);
            LocalDate today = LocalDate.now();
            for (int day = 1; day <= month.lengthOfMonth(); day++) {
                LocalDate date = month.atDay(day);
                int cell = offset + day - 1;
                float left = (cell % 7) * cellWidth;
                float top = titleHeight + headerHeight + (cell / 7) * cellHeight;
                int background = stateColor(workedMap.get(date.toString()));
                if (background != Color.TRANSPARENT) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(background);
                    canvas.drawRect(left + density, top + density, left + cellWidth - density, top + cellHeight - density, paint);
                }
                if (date.equals(selectedDate)) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2 * density);
                    paint.setColor(Color.BLACK);
                    canvas.drawRect(left + 2 * density, top + 2 * density, left + cellWidth - 2 * density, top + cellHeight - 2 * density, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(inRange(date) ? Color.BLACK : Color.LTGRAY);
                paint.setTypeface(date.equals(today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                canvas.drawText(String.valueOf(day), left + cellWidth / 2, top + cellHeight * 0.62f, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float gridTop = titleHeight + headerHeight;
                int col = (int) (event.getX() / (getWidth() / 7f));
                int row = (int) ((event.getY() - gridTop) / cellHeight);
                int day = row * 7 + col - offset + 1;
                if (event.getY() >= gridTop && col < 7 && day >= 1 && day <= month.lengthOfMonth()
                        && inRange(month.atDay(day))) {
                    onDayTapped(month.atDay(day));
                }
            }
            return true;
        }
    }
}
