/*
 * Plays the video paths received in the "url" string-array extra full screen, one after another.
 * Each completion loads the next index, and playback starts once the view reports it is prepared.
 * Back finishes the screen; the main button opens MainActivity and finishes this one.
 */
package com.cyranor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evreno.util.ActivityContainer;
import com.cyranor.R;

public class VideoActivity extends Activity {

	private FullScreenVideoView mVideoView;
	private MediaPlayer mp = null;
	MediaMetadataRetriever retriever = null;
	/**
	 * Index into currentGeometrySdPath of the video now shown; each completion moves it up by one.
	 */
	private int currentIndex = 0;
	private String[] currentGeometrySdPath = null;
	private Button backButton;
	private Button mainButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityContainer.addActivity(this);
		// Window features must be requested before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        currentIndex=0;
        // Read before super.onCreate; when the extra is missing it is null and initVideo shows
        // nothing.
        currentGeometrySdPath = getIntent().getStringArrayExtra("url");
		 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		
		mVideoView = (FullScreenVideoView)findViewById(R.id.videoView1);
		mVideoView.setOnPreparedListener(mOnPreparedListener);
		mVideoView.setOnCompletionListener(mOnCompletionListener);
		initVideo(currentIndex);
		
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
				VideoActivity.this.finish();
			}
		});
		
		mainButton = (Button) findViewById(R.id.mainButton);
		mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),com.cyranor.activity.MainActivity.class);
		   		startActivity(intent);
		   		VideoActivity.this.finish();
			}
		});
	}
	
	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener(){
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Example: with two paths, the end of index 0 loads index 1, and the end of index 1
			// calls initVideo(2), which fails the length check, so playback stops.
			initVideo(currentIndex+1);
		}
	};

	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener(){
		@Override
		public void onPrepared(MediaPlayer mp) {
			mVideoView.start();
		}
	};
	
	@SuppressLint("NewApi")
	public void initVideo(int index){
		currentIndex = index;
		// Null arrays, out-of-range indexes and empty entries are skipped without moving on, and
		// any exception from the view is swallowed.
		if(currentGeometrySdPath !=null && currentGeometrySdPath.length> index) {
			try{
				String urlPath = currentGeometrySdPath[index];
				if(urlPath != null && !"".equals(urlPath)){
				mVideoView.setVideoURI(Uri.parse(currentGeometrySdPath[index]));
				mVideoView.start();}
			}catch(Exception ex){}
		}
		
	}
	
}
