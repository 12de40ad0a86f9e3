/*
 * Records microphone audio as numbered MP4 segment files and draws a live level meter and an
 * elapsed-time bar on a translucent surface above the window. startRecording clears old segments
 * and starts segment 1 with a countdown timer whose 50 ms ticks sample the recorder's amplitude,
 * update the shared rectangles and wake the render thread. That thread, started from
 * surfaceCreated, redraws until the recording flag drops. stopRecording and nextSegment pause and
 * resume across segments using the time left on the timer, and finishRecording joins the segments
 * into one file and deletes them.
 */
package com.welbebex.android.qbook.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.welbebex.android.qbook.RecordingCallback;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.events.RecordingFinishedEvent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Only a code constructor exists, so the view can't be inflated from XML, and the passed context
 * must be an Activity because the constructor casts it.
 */
@SuppressLint("ViewConstructor")
public class AudioRecorderView extends SurfaceView implements RecordingCallback,
        SurfaceHolder.Callback, Runnable {
	
	/**
	 * The time span the progress bar covers: onTick turns the elapsed part of 30 000 ms into a
	 * share of barRect's width.
	 */
	private static int MAX_DURATION_MS = 30000 ;

    private final SurfaceHolder surfaceHolder;
    
	/**
	 * Created lazily, reused for every segment, and released and dropped when the surface is
	 * destroyed, so the next segment creates a new one.
	 */
	public MediaRecorder recorder;

    private CountDownTimer timer;

    /**
     * Keeps the render loop running; surfaceCreated sets it, and surfaceDestroyed, finishRecording
     * and the timer's onFinish clear it, while the render thread reads it.
     */
    private boolean recording = false;
    
    private Thread renderThread = null;
    
	/**
	 * Both stay zero until surfaceCreated, and run draws nothing while either is zero.
	 */
	private int surfaceHeight = 0;
	private int surfaceWidth = 0;
    
    private float smoothedLevel = 0;
    /**
     * Time left on the current timer at its last tick; nextSegment hands it to the new segment, so
     * all segments share one countdown.
     */
    private long remainingMillis = 0;
    
    /**
     * One-based number of the segment being written, appended to its file name; startRecording
     * resets it and nextSegment raises it.
     */
    private int segmentIndex = 1;
    
    /**
     * elapsedWidth is the progress length in pixels, timelineWidth the meter span and barWidth one
     * meter slot; updateLayout and run set them and onTick reads them.
     */
    private float elapsedWidth ;
    private float timelineWidth ;
    private float barWidth ;
	
	/**
	 * Together with the language and segment number this picks the file name, except in videoMode,
	 * where captureId is used instead.
	 */
	private final int recordingId;
	
	
    private Boolean videoMode = false;
    private int captureId = 0;

    /**
     * The green, orange and red tiers each have a bright and a darker fill, and gray marks slots
     * above the level.
     */
    private final Paint borderPaint;
    private final Paint strokePaint;
    private final Paint backgroundPaint;
    private final Paint greenPaint;
    private final Paint orangePaint;
    private final Paint redPaint;
    private final Paint lightGreenPaint;
    private final Paint darkOrangePaint;
    private final Paint darkRedPaint;
    private final Paint grayPaint;
    private final Paint tealPaint;
    private final Paint blackPaint;
    /**
     * barRect is the time track, progressRect its elapsed part, levelRect the smoothed level,
     * cutoffRect the one-slot slice ending at that level and peakRect the raw level; the timer
     * writes them and the render thread draws from them.
     */
    private final RectF barRect; 
    private final RectF progressRect;
    private final RectF cutoffRect;
    private final RectF levelRect;
    private final RectF peakRect;

    public AudioRecorderView(
    		Context context, 
    		int recordingId, 
    		Boolean videoMode, 
    		int captureId) {
        super(context);
        
        // Puts the surface above the window, and with the translucent format set below, cleared
        // pixels show what lies beneath.
        setZOrderOnTop(true);

        final Activity activity = (Activity) context;
        this.recordingId = recordingId;
        surfaceHolder = getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        
        // Registers for the surface callbacks that start and stop the render thread.
        surfaceHolder.addCallback(this);
        
        this.videoMode = videoMode;
        this.captureId = captureId;

        borderPaint = new Paint();
        strokePaint = new Paint();
        backgroundPaint = new Paint();
        greenPaint = new Paint();
        orangePaint = new Paint();
        redPaint = new Paint();
        lightGreenPaint = new Paint();
        darkOrangePaint = new Paint();
        darkRedPaint = new Paint();
        grayPaint = new Paint();
        tealPaint = new Paint();
        blackPaint = new Paint();
        
        barRect = new RectF();
        progressRect = new RectF();
        cutoffRect= new RectF();
        levelRect= new RectF();
        peakRect= new RectF();

        initPaints();
    }

	/**
	 * Object.wait needs the holder's monitor, so this is only called inside run's synchronized
	 * block; it releases the lock while waiting and returns after notifyRenderer or after 2.5 s.
	 */
	private void waitBriefly() {
		try {
			surfaceHolder.wait(2500);
		} catch (InterruptedException e) {
			Log.e("AudioRecorderView", e.getMessage());
		}
	}
	
	/**
	 * Creates the recording directory under the app's external files folder when it is missing,
	 * and names the file after the current segmentIndex.
	 */
	private File getRecordingAudioFile() {

		final String recordingPath = getContext().getExternalFilesDir(null).getAbsolutePath() + "/recording/";
		final File rootDirectory = new File(recordingPath);

    	if (!rootDirectory.exists()) rootDirectory.mkdirs();

		return new File(rootDirectory, buildFileName(segmentIndex, true));
	}

	/**
	 * Maps a 950 by 185 design onto the real surface. At w=950 and h=185, barRect spans x 224..890
	 * and y 60..79, barWidth is 670/48 ≈ 13.96, and the meter rects start with zero width at x=224
	 * between y=13 and y=78.
	 */
	private void updateLayout(float w, float h){
		float bLeft = 224f*w/950f;
		float bWidth = 670f*w/950f;
		barRect.left = bLeft;
		barRect.top = 60f*h/185f;
		barRect.bottom = 79f*h/185f;
		barRect.right = w*890f/950f;
		progressRect.left = barRect.left;
		progressRect.top = barRect.top;
		progressRect.right = barRect.left;
		progressRect.bottom = barRect.bottom;
		
		float ptop = Math.round((0.35f)*(h));
		float pbtm = Math.round(0.07f*h);
		float pHeight = ptop+pbtm;

		barWidth = bWidth/48;
		timelineWidth = barRect.right - barRect.left;
		
		strokePaint.setStrokeWidth(barWidth);
		
		cutoffRect.left = bLeft;
		cutoffRect.top = pbtm;
		cutoffRect.right = bLeft;
		cutoffRect.bottom = pHeight; 
		levelRect.left = bLeft;
		levelRect.top = pbtm;
		levelRect.right = bLeft;
		levelRect.bottom = pHeight; 
		peakRect.left = bLeft;
		peakRect.top = pbtm;
		peakRect.right = bLeft;
		peakRect.bottom = pHeight; 
	}
	
	private void initPaints(){
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(3);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(5);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        backgroundPaint.setColor(Color.argb(255,235,255,213));
        backgroundPaint.setStyle(Paint.Style.FILL);

        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.FILL);
        
        greenPaint.setColor(Color.GREEN);
        greenPaint.setStyle(Paint.Style.FILL);

        grayPaint.setColor(Color.GRAY);
        grayPaint.setStyle(Paint.Style.FILL);
        
        lightGreenPaint.setColor(Color.argb(255,0,185,0));
        lightGreenPaint.setStyle(Paint.Style.FILL);
        
        orangePaint.setColor(Color.argb(255,255,146,0));
        orangePaint.setStyle(Paint.Style.FILL);
        
        darkOrangePaint.setColor(Color.argb(255,199,114,0));
        darkOrangePaint.setStyle(Paint.Style.FILL);
        
        redPaint.setColor(Color.RED);
        redPaint.setStyle(Paint.Style.FILL);
        
        darkRedPaint.setColor(Color.argb(255,203,0,0));
        darkRedPaint.setStyle(Paint.Style.FILL);
        
        tealPaint.setColor(Color.argb(255, 0, 102, 0));
        tealPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * notify needs the same monitor the render thread waits on; each 50 ms tick calls this, so the
     * meter redraws without waiting out the 2.5 s timeout.
     */
    private void notifyRenderer() {
        synchronized (surfaceHolder) {
            surfaceHolder.notify();
        }
    }
    
    /**
     * Deletes segment files from number 1 up to the first missing number, at most 50, so files
     * after a gap in the numbering stay.
     */
    private void deleteSegments(){
		final String recordingPath = getContext().getExternalFilesDir(null).getAbsolutePath() + "/recording/";
		final File recordingDirectory = new File(recordingPath);

		if (!recordingDirectory.exists()) return;

    	for (int s=1;s<=50;s++) {
			final String segmentFileName = buildFileName(s, true);
			final File segmentFile = new File(recordingDirectory, segmentFileName);

			if (segmentFile.exists()) {
				segmentFile.delete();
			} else {
				break;
			}
		}
    }
    
    /**
     * The language is read from shared preferences on every call, falling back to the app
     * settings' default, so changing it between segments changes which files merge and delete
     * find. With lang en and recordingId 7, index 3 with page_index gives recording_en_7_3.mp4 and
     * without it recording_en_7.mp4; in videoMode with captureId 2 it gives
     * recording_en_capture_2_3.mp3.
     */
    public String buildFileName(int index, boolean page_index)
    {
		String params = "";
		String recordingFileName = "";
		
		final String lang = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).getString("Main.CurrentLanguage", QBookApplication.getSettings().getDefaultLanguageName());

		if (page_index)
		{
			params = "_" + index;
		}
    	
    	recordingFileName = "recording" + "_" + lang + "_" + recordingId + params + ".mp4";
    	if (videoMode) {
    		recordingFileName = "recording" + "_" + lang + "_capture_" + captureId + params + ".mp3";
    	}

    	return recordingFileName;
    }
    
    /**
     * Holds the holder's monitor for each frame, then waits in waitBriefly, which lets
     * notifyRenderer in. Every frame clears to transparent and redraws all 24 meter bars and the
     * time bar from the rects onTick last set.
     */
    @Override
    public void run() {
        while (recording) {
            synchronized (surfaceHolder) {
                if (surfaceHolder == null) continue;
                if (surfaceHolder.getSurface().isValid() == false) continue;
                final Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas != null && surfaceWidth > 0 && surfaceHeight > 0) {
                	// Fully transparent
                	canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); 
                	
        			// Bars sit on even slots of a 48-slot row, each one slot wide with a one-slot
        			// gap: slots 0-26 give 14 green bars, 28-30 give 2 orange bars and 32-46 give
        			// 8 red bars. The integer products are divided before rounding; at 950 by 185,
        			// left is 224, the row spans y 100..128 and barStep is 678/48 = 14.125.
        			int maxCount = 28;
        			float left = Math.round(surfaceWidth*224/950);
        			float top = Math.round(surfaceHeight*100/185);
        			float bottom = top + (Math.round(surfaceHeight*28/185));
        			float bWidth = Math.round(surfaceWidth*678/950);
        			float barStep = bWidth/48;
        			// Overwrites timelineWidth with this row's width, 678 at w=950 instead of
        			// updateLayout's 666; onTick scales the level by it.
        			timelineWidth = Math.round(left + bWidth - left);
        			strokePaint.setStrokeWidth(barWidth);

        			// Green part of the level meter
        			for (int j=0;j<maxCount;j+=2){
        				RectF newRect = new RectF();
                		newRect.left = left + j*barStep; 
                		newRect.top = top; 
                		newRect.right = left + j*barStep+barStep; 
                		newRect.bottom = bottom;
	        			// Slots reaching past the cutoff edge are gray, slots lying strictly
	        			// inside levelRect take the darker tier color, and the rest take the
	        			// bright one; the orange and red loops below follow the same rule.
	        			if (newRect.right > cutoffRect.right){
	        				canvas.drawRect(newRect, grayPaint);
	        			} else 
	        			if (newRect.left > levelRect.left && newRect.right < levelRect.right){	     
	        				canvas.drawRect(newRect, lightGreenPaint);	  
	        			} else {
	        				canvas.drawRect(newRect, greenPaint);
	        			}
	        		}	

        			// Orange part of the level meter
            		for (int j=maxCount;j<32;j+=2){
        				RectF newRect = new RectF();
                		newRect.left = left + j*barStep; 
                		newRect.top = top; 
                		newRect.right = left + j*barStep+barStep; 
                		newRect.bottom = bottom;
                		if (newRect.right > cutoffRect.right){
	        				canvas.drawRect(newRect, grayPaint);
	        			} else 
	        			if (newRect.left > levelRect.left && newRect.right < levelRect.right){	
	        				canvas.drawRect(newRect, darkOrangePaint);	        	
	        			} else {
	        				canvas.drawRect(newRect, orangePaint);
	        			}
	        		}
	        		
            		// Red part of the level meter
            		for (int j=32;j<maxCount +20;j+=2){
        				RectF newRect = new RectF();
                		newRect.left = left + j*barStep; 
                		newRect.top = top; 
                		newRect.right = left + j*barStep+barStep; 
                		newRect.bottom = bottom;  
	        			if (newRect.right > cutoffRect.right){
	        				canvas.drawRect(newRect, grayPaint);
	        			} else 
	        			if (newRect.left > levelRect.left && newRect.right < levelRect.right){	        				
	        				canvas.drawRect(newRect, darkRedPaint);
	        			} else {
	        				canvas.drawRect(newRect, redPaint);
	        			}
	        		}

                	// Drawn after the meter, as the time track and its elapsed portion.
                	canvas.drawRect(barRect, backgroundPaint);
                	canvas.drawRect(progressRect, blackPaint);
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
                // Releases the monitor while waiting, so the timer's notifyRenderer can get in.
                waitBriefly();
            }
        }
    }

    /**
     * Stops the render loop and loads segments 1..50 up to the first missing one. Audio and video
     * tracks are each joined in segment order and written to the unsuffixed name, replacing all it
     * held. An IOException stops the merge and reaches the caller, and the segments are then kept.
     */
    public void finishRecording() throws IOException {
        // Clearing the flag lets the render loop end after its current wait.
        this.recording = false;
        
		final String recordingPath = getContext().getExternalFilesDir(null).getAbsolutePath() + "/recording/";
        // Declared outside the try, so the finally block can close the tracks of segments loaded
        // before a failure.
        List<Movie> mMovies = new ArrayList<Movie>();
		final File recordingDirectory = new File(recordingPath);
        
        try {
			if (recordingDirectory.exists()) {
				for (int s=1;s<=50;s++) {
					final String segmentFileName = buildFileName(s, true);
					final File segmentFile = new File(recordingDirectory, segmentFileName);
					
					if (segmentFile.exists()) {
						Log.i("RECORDER_I",segmentFile.getPath());
						Log.i("RECORDER_I",segmentFile.getAbsolutePath());
						Movie segmentMovie = MovieCreator.build(segmentFile.getPath());
						mMovies.add(segmentMovie);
					} else {
						break;
					}
				}
			}
	        	
			if (mMovies.size() > 0){
				List<Track> videoTracks = new LinkedList<Track>();
				List<Track> audioTracks = new LinkedList<Track>();

				for (Movie m : mMovies) {
			    	for (Track t : m.getTracks()) {
			    		// "soun" and "vide" are the MP4 handler types of sound and video tracks;
			    		// any other track is dropped.
			    		if (t.getHandler().equals("soun")) {
			    			audioTracks.add(t);
			    		}
			    		if (t.getHandler().equals("vide")) {
			    			videoTracks.add(t);
			    		}
			        }
				}

				Movie result = new Movie();

				if (audioTracks.size() > 0) {
					// AppendTrack plays its tracks one after another, here in segment order, since
					// mMovies was filled from 1 upward.
					result.addTrack(
							new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
				}
				if (videoTracks.size() > 0) {
					result.addTrack(
							new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
				}
				// The index 0 is ignored because page_index is false, which gives the name without
				// a segment suffix.
				final File recordingFile = new File(recordingDirectory, this.buildFileName(0, false));

				Container container = new DefaultMp4Builder().build(result);

				// "rw" opens an existing file without emptying it.
				FileChannel fc = new RandomAccessFile(recordingFile, "rw").getChannel();
				try {
					container.writeContainer(fc);
					// Cuts off what is left of a longer recording made earlier under the same name.
					fc.truncate(fc.position());
				} finally {
					fc.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing a track closes the segment file it reads from.
			for (Movie m : mMovies) for (Track t : m.getTracks()) t.close();
		}
        
        // Delete all segments
        deleteSegments();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
		// Takes the size from the surface frame and lays out the meter once; surfaceChanged does
		// nothing, so later size changes don't move it.
		surfaceHeight = holder.getSurfaceFrame().bottom - holder.getSurfaceFrame().top;
    	surfaceWidth = holder.getSurfaceFrame().right - holder.getSurfaceFrame().left;
    	updateLayout(surfaceWidth, surfaceHeight);
    	
    	// Each call starts a new render thread; startRecording also calls this to restart the loop
    	// after a recording ended.
    	this.recording = true;
        renderThread = new Thread(this);
        renderThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ends the render loop, stops any capture, then frees the recorder and drops the timer and
        // thread, so a later startSegment builds a new recorder and startRecording skips the
        // restart until the surface is created again.
        recording = false;
        stopCapture();
        if (recorder != null) recorder.release();
        recorder = null;
        timer = null;
        renderThread = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    /**
     * Pauses capture but keeps the segment files, so nextSegment can continue or finishRecording
     * can merge them.
     */
    public void stopRecording() {
        stopCapture();
    }

    /**
     * Continues in the next numbered file with the time left at the last tick. For example, a 30
     * 100 ms start stopped when a tick reported 18 000 ms left gives a second segment of 18 000
     * ms.
     */
    public void nextSegment(){
    	segmentIndex++;
    	startSegment(remainingMillis);
    }
    
    /**
     * Clears the segment files of an earlier take before numbering starts again at 1.
     */
    public void startRecording() {
    	deleteSegments();
    	// reset for next
        segmentIndex = 1;    
        // The render loop ends with each recording; while the surface lasts it starts again.
        if (renderThread != null && !recording) surfaceCreated(surfaceHolder);
        // Runs the first countdown for MAX_DURATION_MS plus 100, that is 30 100 ms.
        startSegment((MAX_DURATION_MS+100));
    }
    
    /**
     * setOutputFormat must come before setAudioEncoder, and prepare before start. A failure here
     * is logged, returns the recorder to idle and leaves no segment file, and no timer starts.
     */
    public void startSegment(long duration){
        final File audioFile = this.getRecordingAudioFile();
        // Reused after stopCapture's reset; a new one is built only for the first segment or after
        // surfaceDestroyed released the old one.
        if (recorder == null) {
        	recorder = new MediaRecorder();
        }
        try {
			// 44.1 kHz AAC at 192 kbit/s in an MPEG-4 container.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setAudioSamplingRate(44100);
			recorder.setAudioEncodingBitRate(192000);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(audioFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
            Log.i("RECORDER_I", "Set Can Stop True 3");
		} catch (Exception e) {
			Log.e("AudioRecorderView", "Error: " + e.getMessage());
			recorder.reset();
			audioFile.delete();
			return;
		}
        
        // Ticks every 50 ms for the given duration; CountDownTimer posts its callbacks through a
        // Handler on the calling thread's Looper, so this must run on a thread that has one.
        timer = new CountDownTimer(duration, 50) {
        	@Override
        	public void onTick(long millisUntilFinished) {
        		remainingMillis = millisUntilFinished;	
        		// Progress is measured against MAX_DURATION_MS in every segment, so it continues
        		// where the previous one stopped; with 15 000 ms left and w=950 it reaches 224 +
        		// 333 = 557.
        		float eWidth = (MAX_DURATION_MS - millisUntilFinished);
        		elapsedWidth = eWidth*(barRect.right-barRect.left)/MAX_DURATION_MS;      		
        		progressRect.right = barRect.left + elapsedWidth;       		
        		
        		// getMaxAmplitude gives the peak since its previous call, up to 32767, so this
        		// lies in 0..1 and is then clamped to 0.02..0.90.
        		float targetLevel = recorder.getMaxAmplitude()/32768.0f;
        		if (targetLevel < .02f){
        			targetLevel = .02f;
        		} else if (targetLevel > .90f) {
        			targetLevel = .90f;
        		}
        		
        		// Rise fast, fall slowly
        		if (targetLevel * 1.1f > smoothedLevel) {
        			smoothedLevel = targetLevel * 1.1f;
        		} else {
        			smoothedLevel = smoothedLevel - (smoothedLevel - targetLevel) * .1f;
        		}
        			
        		// The level is rounded to whole slots: 0.47 × 678 / 13.96 ≈ 22.8 gives 23 slots,
        		// about 321 px past levelRect.left, and cutoffRect becomes the single slot ending
        		// there.
        		int meLevelFullLength = Math.round(smoothedLevel*timelineWidth/barWidth);
    			float meLevelWidth = meLevelFullLength * barWidth;
    			levelRect.right = Math.round(levelRect.left + meLevelWidth);
    			cutoffRect.right = levelRect.right;
    			cutoffRect.left = cutoffRect.right-barWidth;
    			
    			// peakRect follows the unsmoothed level, rounded to slots the same way.
    			int maxLevelFullLength = Math.round(targetLevel*timelineWidth/barWidth);
    			float maxLevelWidth = maxLevelFullLength * barWidth;
    			peakRect.right = Math.round(peakRect.left + maxLevelWidth);
        		
        		notifyRenderer();
        	}

        	@Override
        	public void onFinish() {
        		// Ends the render loop and posts RecordingFinishedEvent through the app's tracker.
        		recording = false;
                QBookApplication.getTracker().post(new RecordingFinishedEvent());
        	}
        }.start();
    }
    
    /**
     * Does nothing before a segment has started or after the surface was destroyed, when timer
     * and recorder don't exist. stop() can throw, for example when no audio was captured yet.
     * reset() returns the recorder to idle so startSegment can configure it again.
     */
    public void stopCapture() {
        if (timer == null) return;
        // Cancelled before stop, so no later tick reads the amplitude of a recorder that is
        // leaving the recording state.
        timer.cancel();
		try {
			recorder.stop();
		} catch (Exception e) {
			Log.w("AudioRecorderView", "Error: " + e.toString());
		}
		recorder.reset();
	}
    
    
}
