package com.game.train;

// an item in a schedule.
public class ScheduleItem
{
    public int caveid;
    public int ticks;

    public ScheduleItem()
    {
    }

    /**
     * Pairs a cave id with a tick count; the no-arg constructor leaves both zero.
     */
    public ScheduleItem(int aCaveID, int aTicks)
    {
        caveid = aCaveID;
        ticks = aTicks;
    }
}
