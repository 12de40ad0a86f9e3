package com.welbebex.android.qbook.events;

/**
 * Posted on the tracker bus when a recording's time runs out.
 */
public class RecordingFinishedEvent {

}
