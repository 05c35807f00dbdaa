/*
 * Wraps the legacy android.hardware.Camera for preview, autofocus and still capture. start()
 * registers the surface callbacks. surfaceCreated chooses the last back-facing camera index and
 * opens it through startCamera, which sets sizes from initSize and starts the preview.
 * surfaceDestroyed and stop release the camera. A takePicture call made while a focus is running
 * is deferred through needTaking, and the focus callback takes the shot when it finishes. After a
 * capture the preview stays stopped until startPreview is called again. A focus still flagged
 * after 3 seconds is treated as finished.
 */
package com.ar.beltavex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.ar.beldelix.Utils;

import java.util.List;

/**
 * 相机视图
 */
public class Cameraview extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * SurfaceHolder
	 */
	private SurfaceHolder mHolder;
	/**
	 * Camera
	 */
	private Camera mCamera;

	/**
	 * Height comes from the screen width and width from the screen height, each plus 2 dp, because
	 * camera sizes are listed in landscape.
	 */
	private int LARGEST_HEIGHT;
	private int LARGEST_WIDTH;

	Bitmap cameraBitmap;

	private Camera.PictureCallback picture;

	private boolean focusing = false;

	private boolean needTaking = false;

	int degrees = 90;

	/**
	 * Stops the preview and clears isStartPreview before handing the data on, so autoFocus does
	 * nothing until startPreview runs again.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		// 拍照成功
		@Override
		public void onPictureTaken(byte[] buffer, Camera camera) {
			mCamera.stopPreview();
			isStartPreview = false;
			if (picture != null) {
				picture.onPictureTaken(buffer, camera);
			}
		}
	};

	/**
	 * @param context
	 */
	public Cameraview(Context context) {
		super(context);
		init();
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public Cameraview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		LARGEST_HEIGHT = Utils.getWidthPixels(getContext()) + Utils.dipTopx(getContext(), 2);
		LARGEST_WIDTH = Utils.getHeightPixels(getContext()) + Utils.dipTopx(getContext(), 2);
	}

	/**
	 * start()
	 */
	public void start() {
		mHolder = this.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * stop()
	 */
	public void stop() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void switchCamera() {
		stop();
		// The index is used modulo the camera count, so it cycles. With 2 cameras, index 1 becomes
		// 2, and 2 % 2 opens camera 0.
		cameraCurrentlyLocked++;
		startCamera(mHolder);
	}

	long clickTime;

	long focusTime;

	private Camera.AutoFocusCallback mAutoFocusCallback;

	/**
	 * @param x
	 * @param y
	 */
	public void autoFocus(int x, int y) {
		// A focus that started more than 3000 ms ago is taken as done, so a lost callback cannot
		// block focusing for good.
		if (focusing && System.currentTimeMillis() - focusTime > 3000) {
			focusing = false;
		}
		// Focusing needs an open camera, a running preview, no focus in progress, and more than
		// 1000 ms since the last shot.
		if (mCamera != null && !focusing && isStartPreview && System.currentTimeMillis() - clickTime > 1000) {
			focusTime = System.currentTimeMillis();
			focusing = true;
			mCamera.autoFocus(mAutoFocusCallback);
		}
	}

	public void takePicture(Camera.PictureCallback picture) {
		if (focusing && System.currentTimeMillis() - focusTime > 3000) {
			focusing = false;
		}
		try {
			// Stored even when the shot is deferred, so the focus callback can pass the same
			// callback back into takePicture.
			this.picture = picture;
			if (!focusing) {
				needTaking = false;
				// Recording the shot time makes autoFocus wait 1000 ms after a capture.
				clickTime = System.currentTimeMillis();
				mCamera.takePicture(null, null, pictureCallback);
			} else {
				// The shot waits for the running focus, and onAutoFocus calls takePicture again
				// once focusing is cleared.
				needTaking = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isStartPreview;

	public void startPreview() {
		try {
			if (mCamera != null) {
				mCamera.startPreview();
				isStartPreview = true;
				// A fresh preview clears any focus or deferred shot left over from before the
				// capture.
				focusing = false;
				needTaking = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs an open camera. The mode toggles between on and off, any mode other than on (such as
	 * auto) becomes on, and the return value is the new state.
	 */
	public boolean startFlash() {
		Camera.Parameters params = mCamera.getParameters();
		if (Camera.Parameters.FLASH_MODE_ON.equalsIgnoreCase(params.getFlashMode())) {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(params);
			return false;
		} else {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			mCamera.setParameters(params);
			return true;
		}
	}

	public boolean getFlash() {
		if (mCamera == null) {
			return false;
		}
		Camera.Parameters params;
		try {
			params = mCamera.getParameters();
			if (Camera.Parameters.FLASH_MODE_ON.equalsIgnoreCase(params.getFlashMode())) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	int numberOfCameras;
	int cameraCurrentlyLocked;

	@SuppressLint("NewApi")
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// The loop keeps the last back-facing index it finds. If there is none, the index keeps
		// its earlier value, which is 0 at first.
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraCurrentlyLocked = i;
			}
		}
		startCamera(holder);
	}

	public boolean isCameraBack() {
		// Checks the current index, not the facing. For example, index 2 with 2 cameras gives
		// true.
		return cameraCurrentlyLocked % numberOfCameras == 0;
	}

	public void setDisplayOrientation(int degrees) {
		this.degrees = degrees;
	}

	@SuppressLint("NewApi")
	private void startCamera(SurfaceHolder holder) {
		try {
			// 此处默认打开后置摄像头//
			mCamera = Camera.open(cameraCurrentlyLocked % numberOfCameras);
			mCamera.setDisplayOrientation(degrees);
			// Sizes and orientation are set before the preview display is attached and the preview
			// started.
			mCamera.setParameters(initSize());
			// 通过SurfaceView显示取景画面
			mCamera.setPreviewDisplay(holder);
			// Created again on each open. When a focus finishes it clears focusing and runs any
			// shot that was waiting.
			mAutoFocusCallback = new Camera.AutoFocusCallback() {
				/**
				 * 触发对焦后执行
				 * 
				 * @param success
				 *            true:成功对焦 false :对焦失败
				 * @param camera
				 *            Camera对象
				 */
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (mCamera != null) {
						mCamera.setOneShotPreviewCallback(null);
						focusing = false;
						if (needTaking) {
							needTaking = false;
							takePicture(picture);
						}
					}
				}
			};
			startPreview();
		} catch (Exception e) {
			// On any failure the camera is released so it is not left held, and the user is shown
			// a toast.
			e.printStackTrace();
			// 释放Camera对象//
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			Toast.makeText(getContext(), "相机打开失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置预览和拍照分辨率
	 */
	private Camera.Parameters initSize() {
		Camera.Parameters parameters = mCamera.getParameters();

		List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		int previewWidth = 0;
		int previewHeight = 0;
		if (previewSizes.size() >= 1) {
			// Each size scores height gap + width gap + aspect-ratio gap × 720, and the lowest
			// score below 10000 wins. For a 1926×1086 target, 1920×1080 scores 6 + 6 + about 3.1,
			// which is 15.
			int diff = 10000;
			for (Camera.Size size : previewSizes) {
				int t = (int) (Math.abs(size.height - LARGEST_HEIGHT * 1f) + Math.abs(size.width - LARGEST_WIDTH * 1f) + Math.abs(size.width * 1.0f / size.height - LARGEST_WIDTH * 1.0f
						/ LARGEST_HEIGHT)
						* 720.0f);
				if (t < diff) {
					diff = t;
					previewWidth = size.width;
					previewHeight = size.height;
				}
			}
		}
		parameters.setPreviewSize(previewWidth, previewHeight);

		List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
		int diff = 10000;
		if (pictureSizes != null && pictureSizes.size() > 0) {
			int bestIndex = -1;
			int pictureWidth = 0;
			int pictureHeight = 0;
			for (int i = 0; i < pictureSizes.size(); i++) {
				Camera.Size size = pictureSizes.get(i);
				pictureHeight = size.height;
				pictureWidth = size.width;
				// The picture size uses the same scoring, but against a fixed 1280×720 with the
				// screen's aspect ratio. With a 1926×1086 screen target, 1280×720 scores 0 + 0 +
				// about 3.
				int t = (int) (Math.abs(pictureHeight - 720) + Math.abs(pictureWidth - 1280) + Math.abs(pictureWidth * 1.0f / pictureHeight - LARGEST_WIDTH * 1.0f / LARGEST_HEIGHT)
						* 720.0f);
				if (t < diff) {
					diff = t;
					bestIndex = i;
				}
			}
			if (bestIndex != -1) {
				Camera.Size pictureSize = pictureSizes.get(bestIndex);
				pictureWidth = pictureSize.width;
				pictureHeight = pictureSize.height;
			}
			if (pictureWidth != 0) {
				parameters.setPictureSize(pictureWidth, pictureHeight);
			}
		}
		return parameters;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			// Reapplies the current parameters and restarts the preview after the surface changes.
			mCamera.setParameters(parameters);
			startPreview();
		}
	}
}
