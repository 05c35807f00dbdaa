/*
 * Draws an AR direction arrow on a transparent surface layered above other views. Callers feed the
 * compass heading through setDegree, which smooths it into degreeX, and the pitch through
 * setDegreeY. renew sets the static bearing from the current location to the next walking-route
 * waypoint. A drawing thread, started in surfaceCreated and stopped in surfaceDestroyed, reads
 * these values each frame and picks a front, left or right arrow by the signed turn. It draws that
 * arrow at the bottom centre, at most about 60 frames a second, and draws nothing until setData
 * supplies a store bean.
 */
package com.ar.beltavex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.ar.beltavex.App;
import com.ar.beltavex.R;
import com.ar.dradedex.StoreBean;
import com.ar.beldelix.Utils;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

public class NavigationView extends SurfaceView implements SurfaceHolder.Callback
{
	
	private SurfaceHolder holder;

	private MyThread myThread;

	private Camera camera = new Camera();

	/**
	 * Device pitch in degrees; the draw loop subtracts it from the store's angleY.
	 */
	private float degreeY;


	/**
	 * Smoothed compass heading in degrees, written by setDegree and read by the drawing thread.
	 */
	private float degreeX;

	/**
	 * Store being navigated to; the draw loop draws nothing while it is null.
	 */
	public StoreBean bean;

	Bitmap ar_back_front;

	Bitmap ar_back_left;

	Bitmap ar_back_right;

	Paint compassPaint = new Paint();

	OverlayManager routeOverlay = null;

	WalkingRouteLine plan;

	/**
	 * Target bearing in degrees clockwise from north, set by renew and read each frame.
	 */
	public static double bearing;

	/**
	 * Signed turn from the latest frame mapped into 0 up to under 360, so a turn of -20 becomes
	 * 340.
	 */
	public static double AngleX;

	/**
	 * Last pitch passed to setDegreeY.
	 */
	public static double AngleY;

	long steadySince = 0;
	
	float steadyDegree = 361;

	float last_degree;

	float postRotate = 0;

	private GestureDetector mGestureDetector;

	/**
	 * Only this constructor registers the route-plan listener through InitSearch.
	 */
	public NavigationView(Activity context)
	{
		super(context);
		InitView();
		InitSearch();
	}

	public NavigationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitView();
	}

	public void setData(StoreBean bean)
	{
		this.bean = bean;
	}

	public void setDegreeY(float degreeY)
	{
		this.degreeY = degreeY;
		NavigationView.AngleY=degreeY;
	}

	/**
	 * Each reading is averaged half and half with the current heading. When the two are more than
	 * 180 apart, the average is taken across north: heading 350 and reading 10 give (10+360+350)/2
	 * = 360, wrapped to 0, rather than 180.
	 */
	public void setDegree(float degree)
	{
		float degreetmp;
		if (Math.abs(degreeX - degree) > 180)
		{
			degreetmp = (degree + 360 + degreeX) / 2;
			if (degreetmp >= 360)
			{
				degreetmp -= 360;
			}
		}
		else
		{
			degreetmp = (degree + degreeX) / 2;
		}
		// A change under 1.5 degrees counts as steady. steadyDegree holds the steady heading (361
		// means none yet) and steadySince the time steadiness began; after one second of steadiness,
		// degreeX stops moving and small changes only refine steadyDegree.
		if (Math.abs(degreeX - degreetmp) < 1.5f)
		{
			if (steadyDegree != 361 && System.currentTimeMillis() - steadySince > 1000)
			{
				if (Math.abs(steadyDegree - degreetmp) > 180)
				{
					steadyDegree = (degreetmp + 360 + steadyDegree) / 2;
					if (steadyDegree >= 360)
					{
						steadyDegree -= 360;
					}
				}
				else
				{
					steadyDegree = (degreetmp + steadyDegree) / 2;
				}
				return;
			}
			else if (steadySince == 0)
			{
				steadyDegree = degreetmp;
				steadySince = System.currentTimeMillis();
			}
		}
		else
		{
			steadySince = 0;
			steadyDegree = 361;
		}
		degreeX = degreetmp;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches go to the gesture detector first, and super still runs so click handling keeps
		// working.
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// 单击事件
			return super.onSingleTapConfirmed(e);
		}
	}

	/**
	 * Shows the first step's instruction, switching to the second step once the current location
	 * is within 5 metres of the second step's first waypoint. bearing is set to the bearing toward
	 * that waypoint for the drawing thread. A route of one step has no second step: its text stays
	 * and bearing points to the step's last waypoint, the end.
	 */
	public void renew(WalkingRouteLine planNode, TextView tv)
	{
		if (planNode == null || planNode.getAllStep().size() == 0)
		{
			return;
		}
		final BDLocation location = App.getInstance().location;
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true); // 打开gps

		option.setCoorType("bd09ll"); // 设置坐标类型

		List<WalkingRouteLine.WalkingStep> walkingSteps = planNode.getAllStep();

		if (walkingSteps.size() > 0)
		{
			System.out.println("已刷新：");

			option.setScanSpan(8000); // 定位顺便刷新时间间隔

			System.out.println("位置信息：" + location.getLatitude() + " + " + location.getLongitude());

			String text1 = walkingSteps.get(0).getInstructions();

			// Math.min(1, size - 1) picks index 0 for a one-step route, so text2 and step1 then
			// repeat the first step.
			String text2 = walkingSteps.get(Math.min(1, walkingSteps.size() - 1)).getInstructions();

			System.out.println("路线提示: 整体路线指示信息  +\u30001  = " + text1);

			System.out.println("路线提示: 整体路线指示信息  +\u30002\u3000= " + text2);

			WalkingRouteLine.WalkingStep step0 = walkingSteps.get(0);

			WalkingRouteLine.WalkingStep step1 = walkingSteps.get(Math.min(1, walkingSteps.size() - 1));

			LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());

			double lat1 = location.getLatitude();

			double long1 = location.getLongitude();

			// With a second step, the target is that step's first waypoint, where the turn
			// happens.
			LatLng pLatLng = walkingSteps.size() > 1 ? step1.getWayPoints().get(0)
					: step0.getWayPoints().get(step0.getWayPoints().size() - 1);

			double lat2 = pLatLng.latitude;

			double long2 = pLatLng.longitude;

			// bearing is static, so every instance shares the last one computed.
			bearing = gps2d(lat1, long1, lat2, long2);

			System.out.println("角度--->" + bearing);

			step0.getEntraceInstructions(); // 入口指示信息

			step1.getEntraceInstructions(); // 入口指示信息

			// Straight-line distance in metres between the current location and the target point.
			double len = DistanceUtil.getDistance(myLatLng, pLatLng);

			tv.setText(text1);

			if (len <= 5)
			{
				tv.setText(text2);
			}
		}
	}

	@SuppressLint("NewApi")
	private void InitView()
	{
		mGestureDetector = new GestureDetector(getContext(), new MyGestureDetector());

		this.setClickable(true); // 设置可点击

		compassPaint.setAntiAlias(true);

		compassPaint.setColor(Color.WHITE);

		compassPaint.setTextSize(Utils.dipTopx(getContext(), 13));

		holder = getHolder();

		holder.addCallback(this);

		myThread = new MyThread(holder);// 创建一个绘画的线程

		// Kept on top in Z order with a translucent format, so pixels cleared to transparent each
		// frame let the views beneath show through.
		this.setZOrderOnTop(true);

		holder.setFormat(android.graphics.PixelFormat.TRANSLUCENT);

		// The three arrow bitmaps are decoded once here and reused every frame.
		ar_back_front = BitmapFactory.decodeResource(getResources(), R.drawable.ar_back_front);

		ar_back_left = BitmapFactory.decodeResource(getResources(), R.drawable.ar_back_left);

		ar_back_right = BitmapFactory.decodeResource(getResources(), R.drawable.ar_back_right);
	}

	public int routeIndex = 0;

	private void InitSearch()
	{
		RoutePlanSearch.newInstance().setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener()
		{
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result)
			{
				// An ambiguous start or end gets both toasts, then returns before any route is
				// read.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
				{
					Toast.makeText(NavigationView.this.getContext(), "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)
				{
					Toast.makeText(NavigationView.this.getContext(), "起点或终点有歧义", Toast.LENGTH_SHORT).show();
					return;
				}
				final List<WalkingRouteLine> routeLines = result.getRouteLines();
				System.out.println("全程方案数量 = " + routeLines);
				// The first route line is kept as plan, and its length in metres is shown in a
				// toast.
				plan = routeLines.get(0);
				System.out.println("全程： " + plan.getDistance() + " 米  ");
				// The loop only logs.
				for (int i = 0; i < result.getRouteLines().size(); i++)
				{
					System.out.println("路径：" + result.getRouteLines().get(i));

				}
				Toast.makeText(NavigationView.this.getContext(), "全程：" + plan.getDistance() + "米", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult arg0)
			{

			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult arg0)
			{

			}
		});
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3)
	{
		destroyDrawingCache();
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0)
	{
		// A Thread can be started only once, so each surface creation builds a fresh one instead
		// of reusing the one made in InitView.
		myThread = new MyThread(arg0);
		myThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0)
	{
		// Stops the loop and waits for the current frame, so nothing draws on the released
		// surface.
		myThread.isRun = false;
		try
		{
			myThread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	class MyThread extends Thread
	{
		private SurfaceHolder holder;

		public boolean isRun;
		
		private Matrix sMatrix = new Matrix();

		public MyThread(SurfaceHolder holder)
		{
			this.holder = holder;
			isRun = true;
		}

		long time;

		@Override
		public void run()
		{

			// Each pass locks the canvas, draws one frame when a store is set, and sleeps out the
			// rest of the frame time. The finally block then posts the canvas.
			while (isRun)
			{
				Canvas c = null;
				try
				{
					synchronized (holder)
					{
						time = System.currentTimeMillis();

						c = holder.lockCanvas();

						// A null canvas means no surface is available, so the thread ends instead
						// of looping.
						if (c == null)
						{
							return;
						}

						if (bean != null)
						{
							// Clearing with CLEAR mode wipes the previous arrow, leaving the
							// surface transparent.
							c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

							sMatrix.reset();

							double rotateDegree = 0.0;

							// Turns the gap between the target bearing and heading degreeX into a
							// signed turn. When they differ by more than 180 degrees the shorter
							// way round is taken, e.g. heading 350 and bearing 10 give 360-350+10 = 20.
							if (Math.abs(degreeX - bearing) > 180)
							{
								if (degreeX > 180)
								{
									rotateDegree = 360 - degreeX + bearing;
								}
								else
								{
									// Heading 10 and bearing 350 give -360-10+350 = -20, a 20
									// degree turn to the left.
									rotateDegree = -360 - degreeX + bearing;
								}
							}
							else
							{
								rotateDegree = bearing - degreeX;
							}
							if (rotateDegree < 0)
							{
								AngleX = 360 - Math.abs(rotateDegree);
							}
							else
							{
								AngleX = rotateDegree;
							}

							Bitmap ar_back;

							// A turn within 15 degrees either way shows the straight arrow, from
							// -15 down to -180 the left one, and a positive turn over 15 the right
							// one.
							if (rotateDegree <= 15 && rotateDegree > -15)
							{
								ar_back = ar_back_front;
							}
							else if (rotateDegree <= -15 && rotateDegree > -180)
							{
								ar_back = ar_back_left;
							}
							else
							{
								ar_back = ar_back_right;
							}

							// The arrow is centred horizontally and flush with the bottom edge: a
							// 1080-pixel view and a 200-pixel bitmap give x = 440.
							int x = (getWidth() - ar_back.getWidth()) / 2;

							int y = getHeight() - ar_back.getHeight();

							// centerX and centerY are the negated bottom-centre point of the
							// arrow, (x + width/2, y + height), used as the pivot below.
							int centerX = -((ar_back.getWidth() >> 1)) - x;

							int centerY = -(ar_back.getHeight()) - y;

							// Pitch gap between the store and the device, shifted down by 30
							// degrees and then clamped to -15 through 15.
							double h = bean.getAngleY() - degreeY;

							h = h - 30; // 视线中心偏移

							float lastDegree = (float) h;

							if (lastDegree > 15)
							{
								lastDegree = 15;
							}

							if (lastDegree < -15)
							{
								lastDegree = -15;
							}

							camera.save();

							camera.getMatrix(sMatrix);

							camera.restore();

							// Translating by the negated pivot before the camera matrix, and back
							// after it, applies the camera transform around the arrow's bottom
							// centre instead of the canvas origin.
							sMatrix.preTranslate(centerX, centerY);

							sMatrix.postTranslate(-centerX, -centerY);

							c.setMatrix(sMatrix);

							c.drawBitmap(ar_back, x, y, compassPaint);
						}

						int ms = (int) (System.currentTimeMillis() - time);
						// 保证每次画的操作在16(1000/60) 毫秒完成
						if (ms < (1000 / 60))
						{
							Thread.sleep((1000 / 60) - ms);
						}
					}

				}
				catch (Exception e)
				{
					// Any exception, including an interrupted sleep, ends the loop.
					isRun = false;
					e.printStackTrace();
				}
				finally
				{
					// Only a canvas that was locked is posted, and this happens even when drawing
					// threw.
					if (c != null)
					{
						holder.unlockCanvasAndPost(c);
					}
				}
			}
		}

	}

	// 球面三角计算从 A 点指向 B 点的方位角（0 到 360 度，正北为 0，顺时针）
	private double gps2d(double lat_a, double lng_a, double lat_b, double lng_b)
	{
		double radLatA = lat_a * Math.PI / 180;
		double radLatB = lat_b * Math.PI / 180;
		double dLng = lng_b * Math.PI / 180 - lng_a * Math.PI / 180;
		// atan2 gives -180 to 180 degrees; adding 360 and taking the remainder by 360 maps this to
		// 0 up to under 360, so -90 becomes 270.
		return (Math.atan2(Math.cos(radLatB) * Math.sin(dLng),
				Math.cos(radLatA) * Math.sin(radLatB) - Math.sin(radLatA) * Math.cos(radLatB) * Math.cos(dLng)) * 180 / Math.PI + 360) % 360;
	}
}
