/*
 * WebRTC video view that shows a remote stream, turns the activity to match the frame shape and
 * forwards touches as scaled inject-touch control messages over a data channel. Incoming frames
 * set the target size and layout sets the view size, and every touch coordinate is scaled between
 * the two. The activity is only captured when the first frame renders, so orientation changes
 * begin after that. Touches need a data channel and a laid-out, nonzero view size before their
 * messages are useful.
 */
package org.zendeza.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.InputStream;
import java.nio.ByteBuffer;

import org.zendeza.ApiCallback;
import org.zendeza.control.ControlMessage;
import org.zendeza.lib.RoomClient;
import org.webrtc.DataChannel;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

public class MySurfaceViewRenderer extends SurfaceViewRenderer {
	
	
	private final String TAG = MySurfaceViewRenderer.class.getSimpleName();
	RoomClient mRoomClient;
	/**
	 * Rotated size of the remote frame that touches are scaled into; it stays 720x1280 until the
	 * first frame arrives.
	 */
	private float targetWidth = 720;
	private float targetHeight = 1280;
	/**
	 * On-screen size of this view, set by onLayout or the setters; touch coordinates are divided
	 * by it, so it must be nonzero before touches are sent.
	 */
	private float currentWidth = 0;
	private float currentHeight = 0;

	/**
	 * Taken from the context in onFirstFrameRendered; while null, onFrame changes no orientation.
	 */
	Activity mActivity;
	/**
	 * When null, touch messages are still built but dropped.
	 */
	DataChannel dataChannel;

	public MySurfaceViewRenderer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	ApiCallback<String> apiCallback;
	public MySurfaceViewRenderer(Context context, ApiCallback<String> apiCallback) {
		super(context);
		this.apiCallback = apiCallback;
	}

	public MySurfaceViewRenderer(Context context, RoomClient roomClient, DataChannel dataChannel) {
		super(context);
		this.mRoomClient = roomClient;
		this.dataChannel = dataChannel;
	}

	@Override
	public void onFrame(VideoFrame frame) {
		super.onFrame(frame);
		// Rotated size is used, so a 1280x720 buffer rotated 90 degrees counts as 720x1280 and
		// asks for portrait.
		targetWidth = frame.getRotatedWidth();
		targetHeight = frame.getRotatedHeight();
		// The activity is only known once the first frame has been rendered
		if (mActivity == null) {
			return;
		}
		int requestedOrientation = mActivity.getRequestedOrientation();
		// Wider frames request landscape, others portrait. The check avoids repeating the
		// request on every frame.
		if(targetHeight<targetWidth){
			if(requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}else{
			if(requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	public void setDataChannel(DataChannel dataChannel){
		this.dataChannel = dataChannel;
	}

	public void setCurrentWidth(int currentWidth){
		this.currentWidth = currentWidth;
	}
	public void setCurrentHeight(float currentHeight){
		this.currentHeight = currentHeight;
	}

	@Override
	public void onFirstFrameRendered() {

		// The cast throws if this view was created with a context that is not an Activity.
		mActivity = (Activity)getContext();
		if (apiCallback != null) {
			apiCallback.onAPICallback("SUCCESS", 10001);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Left empty, so the superclass handling of surface size changes is skipped.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// right is passed as left: the zero width gives the renderer no layout aspect ratio, so it
		// draws the whole frame over the whole view, as the touch scaling below assumes.
		super.onLayout(changed, right, top, right, bottom);
		// The view's own size, whatever its offset in the parent, is kept for scaling touches.
		currentWidth = right - left;
		currentHeight = bottom - top;
	}

@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Number of pointers in this event, sent with every message.
			int pointerCount = event.getPointerCount();
			int action = event.getActionMasked();
			int index = event.getActionIndex(); // current pointer index

			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					// Only the pointer that went down is sent, read at the action index.
					sendTouchMessage("DOWN", event, event.getPointerId(index),
							event.getX(index), event.getY(index), pointerCount);
					break;

				case MotionEvent.ACTION_MOVE:
					// A move event carries every pointer, so one message goes out per pointer, all
					// with the same count.
					for (int i = 0; i < pointerCount; i++) {
						int pid = event.getPointerId(i);
						float px = event.getX(i);
						float py = event.getY(i);
						sendTouchMessage("MOVE", event, pid, px, py, pointerCount);
					}
					break;

				case MotionEvent.ACTION_POINTER_UP:
				// On ACTION_POINTER_UP the lifted pointer is still included in pointerCount.
				case MotionEvent.ACTION_UP:
					sendTouchMessage("UP", event, event.getPointerId(index),
							event.getX(index), event.getY(index), pointerCount);
					break;

				case MotionEvent.ACTION_CANCEL:
					// Cancel only logs and sends no message.
					Log.e("TouchEvent", "ACTION_CANCEL");
					break;
			}
		} catch (Exception e) {
			Log.e("TouchEvent", "Error: " + e.getMessage(), e);
		}
		// Returns true even after an error so the view keeps getting the rest of the gesture.
		return true;
	}

	private void sendTouchMessage(String action, MotionEvent event, int pid,
								  float rawX, float rawY, int pointerCount) {
		try {
			// Scale to the target size
			float scaledX = rawX / currentWidth * targetWidth;
			float scaledY = rawY / currentHeight * targetHeight;

			int maskAction;
			// The pointer index is found again from the id, so pressure matches the pointer being
			// sent.
			float pressure = event.getPressure(event.findPointerIndex(pid));
			// Pointer-down and pointer-up were already folded into DOWN and UP, so the remote side
			// only gets the primary action codes.
			switch (action) {
				case "DOWN": maskAction = MotionEvent.ACTION_DOWN; break;
				case "MOVE": maskAction = MotionEvent.ACTION_MOVE; break;
				case "UP": maskAction = MotionEvent.ACTION_UP; break;
				default: maskAction = MotionEvent.ACTION_CANCEL;
			}

			int buttons = event.getActionButton();

			// Build the event for this pointer
			ControlMessage msg = ControlMessage.createInjectTouchEvent(
					maskAction,
					pid,
					(int) scaledX,
					(int) scaledY,
					(int) targetWidth,
					(int) targetHeight,
					pressure,
					buttons,
					pointerCount
			);

			InputStream inputStream = msg.toInputStream();
			if (inputStream != null) {
				// available() is taken as the whole message length, read in one call.
				byte[] data = new byte[inputStream.available()];
				inputStream.read(data);
				ByteBuffer buffer = ByteBuffer.wrap(data);
				if (dataChannel != null) {
					// The false flag sends the buffer as a non-binary message.
					dataChannel.send(new DataChannel.Buffer(buffer, false));
				}
				inputStream.close();
			}

			Log.d("vvv", "Send " + action + " -> id=" + pid +
					", x=" + (int)scaledX + ", y=" + (int)scaledY +
					", count=" + pointerCount);
		} catch (Exception e) {
			// Errors are logged and swallowed, so one failed pointer does not stop the others in a
			// move loop.
			Log.e("TouchEvent", "sendTouchMessage error: " + e.getMessage());
		}
	}

}
