/*
 * Camera-based navigation to one store: it reads a StoreBean from the launching Intent, plans a
 * walking route from App's current location to the store's coordinates with the Baidu route
 * search, shows the route length, starts a Cameraview and adds a MySurfaceView model view on top.
 * Sensor angles are fed into NavigationView, and a 5000 ms poll passes the first route line and
 * the msg view to NavigationView.renew while resumed. Laying the phone flat switches to
 * NavigationMapAct and the action button opens ShopAct, both carrying the same bean. start()
 * builds the whole screen and is called again by each model loader, so everything it sets up is
 * recreated.
 */
package com.ar.beltavex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.act.MySurfaceView;
import com.ar.beltavex.view.Cameraview;
import com.ar.beltavex.view.NavigationView;
import com.ar.dradedex.StoreBean;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NavigationAct extends BaseActivity {
	private NavigationView navigationView;
	private ImageView type_00, type_01, type_02, type_03, type_04, type_05,
			type_06;

	RelativeLayout layout;
	private Cameraview cameraview;
	private TextView title;
	private TextView msg, msg1;
	private View end_bg;

	private MySurfaceView surfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		start();
		load();
	}

	/**
	 * Order matters: the layout is inflated before any lookup, and bean is read before InitView
	 * and InitSearch, which use its name and coordinates.
	 */
	private void start() {
		setContentView(R.layout.activity_navigation);
		// A new MySurfaceView is made on every call, so the loaders that go through reload
		// configure and add this new one.
		surfaceView = new MySurfaceView(this);
		layout = (RelativeLayout) findViewById(R.id.model_view);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		bean = (StoreBean) intent.getSerializableExtra("BEAN");
		InitView();
		InitSearch();
		InitButton();
	}

	/**
	 * 路径规划
	 */
	RoutePlanSearch mSearch;
	boolean useDefaultIcon = false;
	WalkingRouteLine plan;
	OverlayManager routeOverlay = null;
	OnGetRoutePlanResultListener routePlanResultListener;

	/**
	 * Runs on every start(), so the previous search object is destroyed before a new one is
	 * created and only one listener stays registered.
	 */
	private void InitSearch() {
		if (mSearch != null)
			mSearch.destroy();
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				// A null result or any error code shows the not-found toast; the ambiguous-address
				// case then adds its own toast, so two appear.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(mSelfAct, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				}
				if (result == null) {
					return;
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					Toast.makeText(mSelfAct, "起点或终点有歧义", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (result.error != SearchResult.ERRORNO.NO_ERROR) {
					return;
				}
				System.out.println("全程方案数量 = " + result.getRouteLines());
				// Only the first route line is kept in plan for the poll task; plan stays null
				// until a result without an error arrives.
				plan = result.getRouteLines().get(0);
				for (int i = 0; i < result.getRouteLines().size(); i++) {
					System.out.println("路径：" + result.getRouteLines().get(i));
				}

				// getDistance is in metres, so a 1250 m route shows 1250 between the prefix and
				// the metre suffix.
				msg1.setText("全程：" + plan.getDistance() + "米");
			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult result) {
			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
			}
		});

		BDLocation location = App.getInstance().location;
		// The route starts at App's location, so the screen closes while none is known.
		if (location == null) {
			finish();
			return;
		}
		LatLng startLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		// The end node comes from the bean's coordinates, while the start is App's last known
		// location at the moment of the search.
		LatLng endLatLng = new LatLng(bean.getLatitude(), bean.getLongitude());
		PlanNode stNode = PlanNode.withLocation(startLatLng);
		PlanNode enNode = PlanNode.withLocation(endLatLng);
		WalkingRoutePlanOption op = new WalkingRoutePlanOption();
		op.from(stNode);
		op.to(enNode);
		mSearch.walkingSearch(op);

	}

	private StoreBean bean;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * onClick reads these fields, so this lookup must have run before type_00 can be tapped.
	 */
	private void InitButton() {
		type_00 = (ImageView) findViewById(R.id.type_00);
		type_01 = (ImageView) findViewById(R.id.type_01);
		type_02 = (ImageView) findViewById(R.id.type_02);
		type_03 = (ImageView) findViewById(R.id.type_03);
		type_04 = (ImageView) findViewById(R.id.type_04);
		type_05 = (ImageView) findViewById(R.id.type_05);
		type_06 = (ImageView) findViewById(R.id.type_06);
	}

	private void InitView() {
		navigationView = (NavigationView) findViewById(R.id.navigation_view);
		// The store is handed over before the sensor listener or poll task can call into the view.
		navigationView.setData(bean);

		cameraview = (Cameraview) findViewById(R.id.cameraview);
		cameraview.start();

		title = (TextView) findViewById(R.id.title_text);
		msg = (TextView) findViewById(R.id.msg);
		msg1 = (TextView) findViewById(R.id.msg1);

		title.setText(bean.getName());
		end_bg = findViewById(R.id.end_bg);

		onStartSensor(new SensorListener() {

			@Override
			public void portrait() {

			}

			@Override
			public void landscapeRight() {

			}

			@Override
			public void landscapeLeft() {

			}

			@Override
			@SuppressLint("NewApi")
			public void XAngle(float angle) {
				// The X angle goes to setDegree and the Y angle to setDegreeY; the Z angle and
				// orientation changes other than horizontal are ignored here.
				navigationView.setDegree(angle);
			}

			@Override
			public void ZAngle(float angle) {

			}

			@Override
			public void YAngle(float angle) {
				navigationView.setDegreeY(angle);

			}

			@Override
			public void horizontal() {
				// Finishing first also stops the camera through the overridden finish(). The
				// listener goes first, so a phone still lying flat opens the map only once.
				unregisterListener();
				finish();
				Intent intent = new Intent(mSelfAct, NavigationMapAct.class);
				intent.putExtra("BEAN", bean);
				mSelfAct.startActivity(intent);

			}

		});

		findViewById(R.id.back_img).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.action_img).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// finish() stops the camera and marks this activity to close, but the code
						// after it still runs, so ShopAct is started with the same bean.
						finish();
						Intent intent = new Intent(mSelfAct, ShopAct.class);
						intent.putExtra("BEAN", bean);
						mSelfAct.startActivity(intent);
					}
				});
	}

	/**
	 * Adds the starting cat model at size 50 to model_view, using the layout and surface view that
	 * start() has just set.
	 */
	private void load() {
		surfaceView.setSize(50);
		surfaceView.setName("cat");
		layout.addView(surfaceView);
	}

	/**
	 * Each loader calls reload first, which rebuilds the screen through start(), then sizes, names
	 * and adds the new surface view; cat, dog and rabbit use 50, duck 40, panda 60, penguin 35.
	 */
	public void loadcat(View v) {
		reload(v);
		surfaceView.setSize(50);
		surfaceView.setName("cat");
		layout.addView(surfaceView);
	}

	public void loaddog(View v) {
		reload(v);
		surfaceView.setSize(50);
		surfaceView.setName("dog");
		layout.addView(surfaceView);
	}

	public void loadduck(View v) {
		reload(v);
		surfaceView.setSize(40);
		surfaceView.setName("duck");
		layout.addView(surfaceView);
	}

	public void loadpanda(View v) {
		reload(v);
		surfaceView.setSize(60);
		surfaceView.setName("panda");
		layout.addView(surfaceView);
	}

	public void loadpenguin(View v) {
		reload(v);
		surfaceView.setSize(35);
		surfaceView.setName("penguin");
		layout.addView(surfaceView);
	}

	public void loadrabbit(View v) {
		reload(v);
		surfaceView.setSize(50);
		surfaceView.setName("rabbit");
		layout.addView(surfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.removeCallbacks(mPollTask);
		mHandler.postDelayed(mPollTask, 5000);
	}

	/**
	 * The back button, action button, horizontal switch and missing-location exit all end here, so
	 * the camera is stopped before the activity closes.
	 */
	public void finish() {
		cameraview.stop();
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mPollTask);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases the route search left by the last InitSearch call; earlier instances were
		// destroyed when they were replaced.
		if (mSearch != null)
			mSearch.destroy();
	};

	private Handler mHandler = new Handler();
	private Runnable mPollTask = new Runnable() {
		public void run() {
			if (App.getInstance().location != null) {
				// renew is only called once App has a location; plan can still be null if the
				// walking result has not come back yet.
				navigationView.renew(plan, msg);
			}
			mHandler.postDelayed(mPollTask, 5000);
		}
	};

	public void onClick(View v) {
		// The visibility of type_01 decides the direction: if it is shown, all six are hidden,
		// otherwise all six are shown, so each tap flips them as a group.
		if (v == type_00) {
			if (type_01.getVisibility() == View.VISIBLE) {
				type_01.setVisibility(View.INVISIBLE);
				type_02.setVisibility(View.INVISIBLE);
				type_03.setVisibility(View.INVISIBLE);
				type_04.setVisibility(View.INVISIBLE);
				type_05.setVisibility(View.INVISIBLE);
				type_06.setVisibility(View.INVISIBLE);
			} else {
				type_01.setVisibility(View.VISIBLE);
				type_02.setVisibility(View.VISIBLE);
				type_03.setVisibility(View.VISIBLE);
				type_04.setVisibility(View.VISIBLE);
				type_05.setVisibility(View.VISIBLE);
				type_06.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Rebuilds the screen through start(), which re-inflates the layout, reads the bean again and
	 * starts a fresh route search.
	 */
	private void reload(View v) {
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(new GLSurfaceView.Renderer() {

			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			public void onDrawFrame(GL10 gl) {
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
			}
		});
		start();
	}

}
