// Stand-in for ExoPlayer's player view, which no registry here serves: the app only holds a field
// of this type and calls none of its members.
package com.google.android.exoplayer2.ui;

/**
 * Empty and not a View here, unlike ExoPlayer's PlayerView, a FrameLayout.
 */
public class PlayerView {

}
