/*
 * The calls a screen makes on a segmented recorder; only finishing can fail, and its IOException
 * reaches the caller.
 */
package com.welbebex.android.qbook;

import java.io.IOException;

/**
 * Controls a recorder that records in segments and joins them on finish.
 */
public interface RecordingCallback {

	public void startRecording();

	public void stopRecording();

	public void nextSegment();

	public void finishRecording() throws IOException;
}
