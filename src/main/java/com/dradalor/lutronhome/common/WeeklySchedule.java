/*
 * Operations to add, remove and read the selected days of a week.
 */
package com.dradalor.lutronhome.common;

public interface WeeklySchedule
{
    public void addDay(DradalorConstant.DAYS_OF_THE_WEEK day);
    public void removeDay(DradalorConstant.DAYS_OF_THE_WEEK day);
    public boolean[] getSelectedDays();
}
