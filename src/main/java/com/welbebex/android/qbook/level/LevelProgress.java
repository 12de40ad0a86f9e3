package com.welbebex.android.qbook.level;

/**
 * The player's progress through the levels; levels themselves are stored by QBookApplication.
 */
public class LevelProgress {

}
