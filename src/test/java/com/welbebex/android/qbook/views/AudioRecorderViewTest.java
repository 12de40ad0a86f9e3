/*
 * Robolectric tests of AudioRecorderView: joining segment files when a recording finishes, the
 * failure path, the recording time limit and the surface lifecycle. The join tests put MP4
 * segments from test resources into the view's recording folder and measure durations with
 * mp4parser. The timer test subscribes to the application's tracker bus and advances the main
 * looper past the limit. The surface tests check that surfaceDestroyed is harmless before any
 * recording and that a later recording gets a fresh MediaRecorder.
 */
package com.welbebex.android.qbook.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaRecorder;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.squareup.otto.Subscribe;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.events.RecordingFinishedEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderViewTest {

    private AudioRecorderView recorderView;
    private File recordingDirectory;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With id 7, the tests expect the joined file to be recording_en_7.mp4 and segment N to be
        // recording_en_7_N.mp4, in the recording folder under the external files directory.
        recorderView = new AudioRecorderView(activity, 7, false, 0);
        recordingDirectory = new File(activity.getExternalFilesDir(null), "recording");
    }

    @Test
    public void finishRecordingJoinsSegmentsAndRemovesThem() throws Exception {
        recordingDirectory.mkdirs();
        File first = copySegment("segment1.mp4", "recording_en_7_1.mp4");
        File second = copySegment("segment2.mp4", "recording_en_7_2.mp4");
        // The joined file must last exactly as long as the two segments put together.
        double segmentsLength = seconds(first) + seconds(second);
        // A longer recording made earlier under the same id
        File joined = new File(recordingDirectory, "recording_en_7.mp4");
        // A 64 KB file already sits under the joined name; it must be replaced rather than added
        // to, so afterwards it is smaller and lasts only as long as the segments.
        Files.write(joined.toPath(), new byte[64 * 1024]);

        recorderView.finishRecording();

        assertTrue(joined.length() < 64 * 1024);
        // The 0.001 s tolerance absorbs rounding in the durations.
        assertEquals(segmentsLength, seconds(joined), 0.001);
        // Segments are deleted only after a successful join.
        assertFalse(first.exists());
        assertFalse(second.exists());
    }

    @Test
    public void failedJoinReachesTheCallerAndKeepsTheSegments() throws Exception {
        recordingDirectory.mkdirs();
        File first = copySegment("segment1.mp4", "recording_en_7_1.mp4");
        // The joined file can't be written where a folder has its name.
        new File(recordingDirectory, "recording_en_7.mp4").mkdir();

        // The IOException reaches the test, and the segment stays on disk.
        assertThrows(IOException.class, recorderView::finishRecording);
        assertTrue(first.exists());
    }

    @Test
    public void timerRunningOutPostsRecordingFinished() {
        List<RecordingFinishedEvent> events = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void onRecordingFinished(RecordingFinishedEvent event) {
                events.add(event);
            }
        };
        // The tracker is shared by the whole application, so the subscriber is unregistered at the
        // end of the test.
        QBookApplication.getTracker().register(subscriber);

        recorderView.startRecording();
        // No event after 29 s and exactly one after 31 s, so the limit lies between the two and
        // fires only once.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertTrue(events.isEmpty());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, events.size());
        QBookApplication.getTracker().unregister(subscriber);
    }

    @Test
    public void surfaceDestroyedBeforeRecordingDoesNotThrow() {
        // Passes if no exception is thrown when nothing has been recorded.
        recorderView.surfaceDestroyed(recorderView.getHolder());
    }

    @Test
    public void recordingAfterSurfaceIsDestroyedUsesNewRecorder() {
        recorderView.startRecording();
        // The test reads recorder directly, so it relies on package access to that field.
        MediaRecorder released = recorderView.recorder;
        // The screen is left twice, the second time without a recording in between.
        recorderView.surfaceDestroyed(recorderView.getHolder());
        recorderView.surfaceDestroyed(recorderView.getHolder());

        recorderView.startRecording();
        assertNotNull(recorderView.recorder);
        // The next start creates a new recorder rather than reusing the released one.
        assertNotSame(released, recorderView.recorder);
    }

    private File copySegment(String resource, String name) throws Exception {
        File file = new File(recordingDirectory, name);
        try (InputStream in = getClass().getResourceAsStream("/recording/" + resource)) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /**
     * Duration of the first track in seconds: its units divided by its timescale; for example,
     * 88200 units at 44100 per second gives 2.0.
     */
    private static double seconds(File file) throws Exception {
        Movie movie = MovieCreator.build(file.getPath());
        Track track = movie.getTracks().get(0);
        return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }
}
