/*
 * Plain data holder whose public fields are set in constructor argument order: an index, two
 * day-of-month flags, a day label, and empty and selected flags. All fields stay public and
 * mutable after construction.
 */
package com.ixvivex.kl.widget.chatrecord;

public class ScaleBean
{
    public int index;
    public boolean isFirstDayOfMonth;
    public boolean isMiddleDayOfMonth;
    public String dayString;
    public boolean empty;
    public boolean selected;

    public ScaleBean(int index,boolean isFirstDayOfMonth,boolean isMiddleDayOfMonth,String dayString,boolean empty,boolean selected)
    {
        this.index=index;
        this.isFirstDayOfMonth = isFirstDayOfMonth;
        this.isMiddleDayOfMonth=isMiddleDayOfMonth;
        this.dayString = dayString;
        this.empty = empty;
        this.selected=selected;
    }
}
