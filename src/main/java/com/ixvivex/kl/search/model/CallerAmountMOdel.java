package com.ixvivex.kl.search.model;

/**
 * Plain holder for two counts. Both start at 0, so a count that was never set reads the same as a
 * real 0.
 */
public class CallerAmountMOdel {
    private int callerCount;
    private int todayCallerPersonCount;

    public int getCallerCount() {
        return callerCount;
    }

    public void setCallerCount(int callerCount) {
        this.callerCount = callerCount;
    }

    public int getTodayCallerPersonCount() {
        return todayCallerPersonCount;
    }

    public void setTodayCallerPersonCount(int todayCallerPersonCount) {
        this.todayCallerPersonCount = todayCallerPersonCount;
    }
}
