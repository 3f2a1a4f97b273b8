/*
 * Plays one video whose address comes in the "videourl" intent extra, in a VideoView with a
 * MediaController attached. onCreate wires the views, listeners and URI through initVideoView,
 * onStart begins playback, and onPrepared hides the progress bar once the media is ready. onPause
 * records the playback position in intPositionWhenPause and stops playback, and onResume seeks
 * back to that position and clears it. onError only logs the what and extra codes, then returns
 * false.
 */
package com.norvania.cinema;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.norvania.cinema.tool.LogUtil;

/**
 * Description:videoview播放页面
 */
public class VideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, 
MediaPlayer.OnPreparedListener, View.OnTouchListener{
	
	private ProgressBar progressBar;
	private VideoView videoView;
	private MediaController mediaController;
	private int videoHeight;
	private int videoWidth;
	/**
	 * Saved playback position in milliseconds; -1 means no position is waiting to be restored by
	 * onResume.
	 */
	private int intPositionWhenPause = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		initVideoView();
	}
	
	public void initVideoView()
	{
		progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
		videoView = (VideoView)this.findViewById(R.id.videoView);
		mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		// A timeout of 0 keeps the controller on screen until hide() is called.
		mediaController.show(0);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnTouchListener(this);
		
		Uri uri =Uri.parse( getIntent().getStringExtra("videourl"));
		videoView.setVideoURI(uri);
		
		// Type 1 is the full-parent layout; any other value switches to the
		// screen-size-minus-margin layout.
		setVideoViewLayoutParams(1);
	}
	
	protected void onStart()
	{
		super.onStart();
		// VideoView records the start request and plays once the media is prepared, so this can
		// run before onPrepared.
		videoView.start();
		videoView.setFocusable(true);
	}

	/**
	 * paramsType 1: the video view fills the parent;
	 * otherwise: screen size minus 50px, centered in the parent
	 */
	public void setVideoViewLayoutParams(int paramsType)
	{
		if (1 == paramsType)
		{
			RelativeLayout.LayoutParams  layoutParm = new RelativeLayout.LayoutParams (
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT 
					);
			layoutParm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			videoView.setLayoutParams(layoutParm);
		}else{
			final DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			
			// Example: on a 1080x1920 display the view becomes 1030 wide by 1870 high and is
			// centered, which leaves a 25px margin on each side.
			videoHeight = metric.heightPixels-50;
			videoWidth = metric.widthPixels-50;
			RelativeLayout.LayoutParams layoutParm = new RelativeLayout.LayoutParams(videoWidth,videoHeight);
			layoutParm.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(layoutParm);
			
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:

			LogUtil.e("text","媒体服务器死机" );
		
			break;

		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			LogUtil.e("text","发生未知错误" );
			break;
		default:
			LogUtil.e("text","onError+"  + what);
		}

		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_IO:

			LogUtil.e("text","文件或网络相关的IO操作错误" );
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:

			LogUtil.e("text","操作超时" );
			break;

		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:

			LogUtil.e("text","比特流编码标准或文件符合相关规范,但媒体框架不支持该功能" );
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:

			LogUtil.e("text","比特流编码标准或文件不符合相关规范" );
			break;
		default:
			LogUtil.e("text","onError+"  + extra);
		}

		// Returning false tells the player the error was not handled, so the completion listener
		// is called next.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the VideoView's own touch handling still
		// runs.
		return false;
	}
	
	protected void onPause()
	{
		super.onPause();
		// The position has to be read before stopPlayback, which releases the player.
		intPositionWhenPause = videoView.getCurrentPosition();
		videoView.stopPlayback();
	}
	
	protected void onResume()
	{
		super.onResume();
		if (intPositionWhenPause >= 0)
		{
			videoView.seekTo(intPositionWhenPause);
			// Reset so that a later resume with no new pause does not seek again.
			intPositionWhenPause = -1;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null)
		{	
			// Drops the reference before a collection is requested; System.gc is only a hint to
			// the runtime.
			videoView = null;
		}
		//force a garbage collection
		System.gc();
	}
	
}
