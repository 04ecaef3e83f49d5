package com.garrefen.interpret.utility_classes;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * Marks the given days of a MaterialCalendarView with a dot of the given colour (used for the
 * days that have history).
 */
public class CalendarDecorator implements DayViewDecorator {

    private static final float DOT_RADIUS = 5f;

    private final int mColor;
    private final HashSet<CalendarDay> mDays;

    public CalendarDecorator(int color, Collection<CalendarDay> days) {
        mColor = color;
        // Copied into a set, so later changes to the caller's collection do not affect it,
        // duplicates collapse, and each day check is a hash lookup.
        mDays = new HashSet<>(days);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return mDays.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Every matched day gets the same dot; shouldDecorate alone decides which days.
        view.addSpan(new DotSpan(DOT_RADIUS, mColor));
    }
}
