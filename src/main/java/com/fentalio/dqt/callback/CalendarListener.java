package com.fentalio.dqt.callback;

/**
 * 日历事件添加结果监听
 */
public interface CalendarListener {

    /**
     * 日历事件添加成功
     *
     * @param eventId 新增事件的id
     */
    void onCalendarAddSuccess(Long eventId);

    /**
     * 日历事件添加失败
     */
    void onCalendarAddFailed();
}
