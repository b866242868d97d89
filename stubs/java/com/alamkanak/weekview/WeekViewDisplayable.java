// Stand-in for the WeekView library's WeekViewDisplayable (com.alamkanak.weekview), which no
// registry here serves: an object the WeekView can show, turned into a WeekViewEvent on submit.
package com.alamkanak.weekview;

public interface WeekViewDisplayable<T> {
    WeekViewEvent<T> toWeekViewEvent();
}
