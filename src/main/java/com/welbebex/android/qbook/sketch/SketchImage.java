package com.welbebex.android.qbook.sketch;

/**
 * A sketch that a SketchController can show.
 */
public class SketchImage {

}
