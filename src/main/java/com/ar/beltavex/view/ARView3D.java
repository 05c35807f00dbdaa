/*
 * Draws an augmented-reality overlay on a transparent SurfaceView: stores within 20 degrees of the
 * current heading and under 50 degrees of tilt are projected to screen positions as tilted labels,
 * a compass in the top-right corner plots nearby stores as dots, and an animated gift sprite
 * drifts around its own heading. Sensor callers push angles through setDegree and setDegreeY,
 * which smooth them into degreeX and degreeY. A MyThread started in surfaceCreated reads those
 * fields and storeBeans every frame at about 60 fps. setBgBitmap renders the compass background
 * off the UI thread and swaps it in when done. Taps on the gift open a groupon dialog; otherwise
 * every store label under the tap is collected, sorted by distance and shown.
 */
package com.ar.beltavex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.lbs.util.GeoUtils;
import com.ar.beltavex.App;
import com.ar.beltavex.R;
import com.ar.beltavex.UriConfig;
import com.ar.dradedex.GrouponBean;
import com.ar.dradedex.StoreBean;
import com.ar.beldelix.AsyncLoadImage;
import com.ar.beldelix.CMessage;
import com.ar.beldelix.MerchantInfo;
import com.net.frame.utils.ObjectIO;
import com.ar.beldelix.Utils;
import com.net.frame.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ARView3D extends SurfaceView implements SurfaceHolder.Callback { // 继承SurfaceView并实现SurfaceHolder.Callback接口
	private SurfaceHolder holder; // SurfaceHolder
	private MyThread myThread; // 自定义线程
	private int orientation = 0;
	private float degreeZ;
	private float degreeX;
	/**
	 * Starts at -90 so that angleY - degreeY - 90 in the projection reduces to the store's own
	 * angleY; a store with angleY 0 then sits at mid-height.
	 */
	float degreeY = -90;
	private Matrix compassMatrix = new Matrix();
	private Camera camera = new Camera();
	Paint compassPaint = new Paint();
	Paint textPaint = new Paint();
	Paint linePaint = new Paint();
	/**
	 * When filled from App.getInstance().Beans this is the same list object, so changes made
	 * through either reference show in both.
	 */
	public ArrayList<StoreBean> storeBeans = new ArrayList<StoreBean>();
	/**
	 * Radius, in the stores' distance units, that maps to the compass edge; recomputed by each
	 * setBgBitmap run.
	 */
	float max_distance = 0;
	/**
	 * Indexed directly by storeBean.getType(); index 6 reuses the first icon, and a type outside
	 * 0..6 throws inside a frame, which the frame's catch absorbs, skipping the rest of that
	 * frame.
	 */
	Bitmap typesBit[] = new Bitmap[7];
	/**
	 * Horizontal and vertical field of view in degrees: tan(d)/tan(view/2) maps d = ±15 to the
	 * left and right screen edges.
	 */
	float angle_viewX = 30;
	float angle_viewY = 60;
	
	/**
	 * Animation frames of the gift; each is shown for two drawn frames through gifIndex/2.
	 */
	Bitmap gif[] = new Bitmap[10];


	Bitmap compassHand;
	Bitmap compassBg;
	Bitmap groupBg;
	Bitmap compassBit;
	Bitmap arrow;
	Bitmap itemBg;
	
	/**
	 * Lets the first frame replace compassMatrix before reuse.
	 */
	boolean isInit;

	int gifIndex = 0;

	

	/**
	 * Gift position in degrees: gifX is a heading, gifY a tilt; both drift only while the gift is
	 * on screen.
	 */
	float gifX = 280, gifY = 0;


	private GestureDetector mGestureDetector;

	public ARView3D(Activity context) {
		super(context);
		InitData(null);
		InitView();
		
	}
	
	public ARView3D(Activity context,ArrayList<StoreBean>storeBeans) {
		super(context);
		InitData(storeBeans);
		InitView();
	}
	
	
	
	public ARView3D(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		InitData(null);
		InitView();
		
	}
	
	
	
	/**
	 * With no list given, App's shared Beans is used; more than 60 entries are cut to the first 60
	 * and the cut list is written back to App, e.g. 75 stores leave App holding 60.
	 */
	private void InitData(ArrayList<StoreBean>storeBeans){
		if(storeBeans!=null&&storeBeans.size()>0){
			this.storeBeans = storeBeans;
		}else{
			if(App.getInstance().Beans.size()>60){
				this.storeBeans = new ArrayList<StoreBean>();
				for(int i=0;i<60;i++){
					this.storeBeans.add(App.getInstance().Beans.get(i));
				}
				App.getInstance().Beans=this.storeBeans;
			}else{
				this.storeBeans = App.getInstance().Beans;
			}
		}
		if(this.storeBeans.size()==0){
			return;
		}
	}
	
	/**
	 * The drawing thread picks up the new list on its next frame; the compass dots are rebuilt
	 * asynchronously.
	 */
	public void setData(ArrayList<StoreBean>datas){
		this.InitData(datas);
		this.setBgBitmap();
	}
	
	
	
	
	/**
	 * Moves d2 toward d1 by 1/speed of the shorter way round the circle. Example with speed 2: d1
	 * = 350, d2 = 10 gives d = 340, so d = (10+360-350)/2 = 10 and the result is 0. Only results
	 * at or above 360 are wrapped; a result below 0 is returned as is.
	 */
	public float filterDegree(float d1,float d2){
		float d = d2-d1;
		if(Math.abs(d) > 180){ 
			if(d2<d1)	
				d = (d2+360-d1)/App.getInstance().speed;
			else
				d = (d2-(d1+360))/App.getInstance().speed;
		}else{
			d = d/App.getInstance().speed;
		}
		d = d2-d;
		if(d>=360){
			d -=360;
		}
		return d;
	}
	
	public void setDegreeY(float degree) {
		// Changes smaller than phoneQuality are dropped so sensor jitter does not move the view.
		if(Math.abs(degreeY-degree)<App.getInstance().phoneQuality){
			return;
		}
		
		// A degreeY of exactly 0 takes the reading directly; otherwise the stored value is eased
		// toward it.
		degreeY = degreeY==0?degree:filterDegree(degree,degreeY);
	}

	public void setDegreeZ(float degree) {
		this.degreeZ = degree;
	}
	
	
	/**
	 * steadySince is 0 when no steady period is running; 361, outside 0..360, marks steadyDegree
	 * as unset.
	 */
	long steadySince=0;
	float steadyDegree = 361;
	
	
	/**
	 * Uses half the phoneQuality threshold of setDegreeY. Once the smoothed heading has moved less
	 * than 0.5 degrees for over 1 s, new readings are only averaged into steadyDegree and degreeX stays
	 * frozen. Any larger move clears steadySince and steadyDegree, which ends the freeze.
	 */
	public void setDegree(float degree) {
		if(Math.abs(degreeX-degree)<App.getInstance().phoneQuality/2.0f)return;
		// Eases the reading toward the current heading before the steadiness check.
		degree = filterDegree(degree,degreeX);
		if(Math.abs(degreeX-degree)<0.5){
			if(steadyDegree!=361 && System.currentTimeMillis()-steadySince>1000){
				// Averages across the 0/360 seam: steadyDegree 350 and degree 10 give
				// (10+360+350)/2 = 360, wrapped to 0.
				if(Math.abs(steadyDegree-degree)>180){
					steadyDegree = (degree+360+steadyDegree)/2.0f;
					if(steadyDegree>=360)
						steadyDegree = steadyDegree-360;
				}else{
					steadyDegree = (degree+steadyDegree)/2.0f;
				}
				return;
			}
			// First small move starts the one-second timer and takes this reading as the steady
			// reference.
			if(steadySince==0){
				steadySince=System.currentTimeMillis();
				steadyDegree=degree;
			}	
		}else{
			steadySince=0;
			steadyDegree=361;
		}
		
		
		// Reached only when the heading is not frozen.
		degreeX = degree;
	}
	
	
	/**
	 * The radius and dots are computed on a background thread; the finished bitmap is assigned on
	 * the UI thread in onPostExecute, and the drawing thread shows whichever compassBg it sees.
	 * compassBit must already be decoded, which InitView does before calling this.
	 */
	public void setBgBitmap(){
		new AsyncTask<Object, Object, Object>() {
			Bitmap mBitmap;
			@Override
			protected Object doInBackground(Object... arg0) {
				// Average distance with each store capped at 3000, doubled, then capped at App's
				// distance. Example: 500, 1000 and 5000 sum to 4500, average 1500, radius 3000. An
				// empty list gives 0/0, a float NaN, and no dots are drawn because there is
				// nothing to plot.
				max_distance = 0;
				for(int i=0;i<storeBeans.size();i++){
					StoreBean storeBean = storeBeans.get(i);
					if(storeBean.getDistance()>3000){
						max_distance+=3000;
					}else{
						max_distance +=storeBean.getDistance();
					}
				}
				max_distance = max_distance/storeBeans.size()*2;
				max_distance = max_distance>App.getInstance().distance?App.getInstance().distance:max_distance;
				mBitmap = Bitmap.createBitmap(compassBit.getWidth(), compassBit.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(mBitmap);
				canvas.drawBitmap(compassBit,0,0,compassPaint);
				int x = compassBit.getWidth()/2;
				int y = compassBit.getHeight()/2;
				for(StoreBean storeBean:storeBeans){
					if(storeBean.getDistance()<max_distance){
						// Distance scales linearly to width/2.8 plus a 4 dp offset so a store at
						// distance 0 still sits off the centre.
						float d = storeBean.getDistance()/max_distance*(compassBit.getWidth()/2.8f)+Utils.dipTopx(getContext(),4	);
						// Angle 0 points up and angles grow clockwise: sin drives x and minus cos
						// drives y, so 90 lands right of centre.
						float x2 = x + (float) ( d*Math.sin(storeBean.getAngle()*Math.PI/180));
						float y2 = y - (float) ( d*Math.cos(storeBean.getAngle()*Math.PI/180));
						canvas.drawCircle(x2, y2, compassBit.getWidth()/70f, compassPaint);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if(mBitmap!=null){
					compassBg = mBitmap;
				}
			}
			
		
		}.execute("");
		

		 
	}
	
	/**
	 * setClickable(true) in InitView makes the default handling consume the gesture, so the
	 * detector receives the events it needs to confirm a single tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		mGestureDetector.onTouchEvent(e);
		return super.onTouchEvent(e);
	}
	
	private void InitView() {
		System.out.println("---------->4");
		// 设置手势识别的Listener
		mGestureDetector = new GestureDetector(getContext(),
				new MyGestureDetector());

		setClickable(true);
		compassPaint.setAntiAlias(true);
		compassPaint.setColor(Color.WHITE);
		compassPaint.setTextSize(Utils.dipTopx(getContext(), 13));

		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(Utils.dipTopx(getContext(), 10));

		linePaint.setAntiAlias(true);
		linePaint.setColor(0x88000000);
		linePaint.setStrokeWidth(Utils.dipTopx(getContext(), 2));

		holder = getHolder(); // 为了操作方便，获取成员变量,以便在其他方法中使用
		holder.addCallback(this); // 为holder设置一个回调函数
		// This thread is never started; surfaceCreated replaces it with the one that runs.
		myThread = new MyThread(holder); // 创建子线程

		// Puts the surface above the window and makes it translucent, so the frame's cleared
		// pixels let the views beneath show through.
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSLUCENT);

		compassHand = BitmapFactory.decodeResource(getResources(),
				R.drawable.kaleidoscope_compass_direction);
		compassBit = BitmapFactory.decodeResource(getResources(),
				R.drawable.kaleidoscope_compass_bg);
		arrow = BitmapFactory.decodeResource(getResources(),R.drawable.ar_arrow_64_front);
		
		setBgBitmap();

		typesBit[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.ar_search_icon01);
		typesBit[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.ar_search_icon02);
		typesBit[2] = BitmapFactory.decodeResource(getResources(),
				R.drawable.ar_search_icon03);
		typesBit[3] = BitmapFactory.decodeResource(getResources(),
				R.drawable.ar_search_icon04);
		typesBit[4] = BitmapFactory.decodeResource(getResources(),
				R.drawable.ar_search_icon05);
		typesBit[5] = BitmapFactory.decodeResource(getResources(),
				R.drawable.ar_search_icon06);
		typesBit[6] = BitmapFactory.decodeResource(getResources(),
				R.drawable.ar_search_icon01);
		
		
		gif[0] = BitmapFactory.decodeResource(getResources(),R.drawable.gif_01);
		gif[1] = BitmapFactory.decodeResource(getResources(),R.drawable.gif_02);
		gif[2] = BitmapFactory.decodeResource(getResources(),R.drawable.gif_03);
		gif[3] = BitmapFactory.decodeResource(getResources(),R.drawable.gif_04);
		gif[4] = BitmapFactory.decodeResource(getResources(),R.drawable.gif_05);
		gif[5] = BitmapFactory.decodeResource(getResources(),R.drawable.gif_06);
		gif[6] = BitmapFactory.decodeResource(getResources(),R.drawable.gif_07);
		gif[7] = BitmapFactory.decodeResource(getResources(),R.drawable.gif_08);
		gif[8] = BitmapFactory.decodeResource(getResources(),R.drawable.gif_09);
		gif[9] = BitmapFactory.decodeResource(getResources(),R.drawable.gif_10);

		itemBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.ar_bg);
		groupBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.ar_group);

	}

	/**
	 * The projection reads getWidth and getHeight each frame, so a size change needs no extra
	 * state here.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		destroyDrawingCache();
	}

	/**
	 * A new thread each time, since a finished Thread cannot be started again.
	 */
	public void surfaceCreated(SurfaceHolder holder) { // SurfaceView创建
		myThread = new MyThread(holder);
		myThread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) { // SurfaceView销毁
		// Ends the loop and waits for the current frame, so nothing draws on the released
		// surface. A later surfaceCreated starts a fresh thread.
		myThread.isRun = false;
		try {
			myThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each pass locks the canvas, clears it, draws the store labels, then the compass, then the
	 * gift, and posts the canvas in finally; frames are paced to about 16 ms.
	 */
	class MyThread extends Thread { // 线程类（双缓冲绘图）
		private SurfaceHolder holder; // SurfaceHolder
		public boolean isRun; // 是否运行
		private Matrix sMatrix = new Matrix();
		long time;

		public MyThread(SurfaceHolder holder) { // 构造方法
			this.holder = holder;
			isRun = true;
		}

		public void run() {
			Canvas c;
			while (isRun) {
				c = null;
				try {
					synchronized (holder) { // 同步锁
						time = System.currentTimeMillis();
						c = this.holder.lockCanvas(); // 获得后备缓存图像（将要画的图像）
						// Ends the thread without posting; drawing resumes only when
						// surfaceCreated starts a new thread.
						if (c == null) {
							return;
						}
						c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						try {
							int count = storeBeans.size();

							// Walks backwards so earlier list entries are drawn last and appear on
							// top.
							for (int i = count - 1; i >= 0; i--) {
								StoreBean storeBean = storeBeans.get(i);
								// 计算与当前朝向的方向角差
								double d;
								// Signed heading difference in -180..180. degreeX 350 and angle 10
								// give 360-350+10 = 20; degreeX 10 and angle 350 give -360-10+350
								// = -20.
								if (Math.abs(degreeX - storeBean.getAngle()) > 180) {
									if (degreeX > 180)
										d = 360 - degreeX + storeBean.getAngle();
									else
										d = -360 - degreeX + storeBean.getAngle();

								} else {
									d = storeBean.getAngle() - degreeX;
								}
								// 判断哪些符合条件显示
								if (Math.abs(storeBean.getAngleY()) >= 50
										||Math.abs(d) >= 20 
										) {
									continue;
								}

								// 计算缩放因子
								float s = (float) (storeBean.getAngleY() / 100.0 + 1);

								// Perspective projection of the label's left edge: with width 720,
								// d = 0 centres it, d = 15 puts its centre at 720.
								int x1 = (int) ((int) (getWidth() / 2 * (Math.tan(Math.toRadians(d))
										/ Math.tan(Math.toRadians(angle_viewX / 2.0f)) + 1)) - itemBg
										.getWidth() / 2 * s);
								int y1 = (int) (getHeight()/ 2 * (Math.tan(Math.toRadians(storeBean
										.getAngleY() - degreeY - 90))
										/ Math.tan(Math.toRadians(angle_viewY / 2.0f)) + 1));
							
								
								// 符合位置则绘制文字和图片
								Matrix sMatrix = this.sMatrix;
								sMatrix.reset();

								// Negated label centre; the preTranslate/postTranslate pair below
								// makes rotation pivot on (x1 + w/2, y1 + h/2). These are locals,
								// separate from the view's transX/transY fields.
								int transX = -(itemBg.getWidth() >> 1)-x1;
								int transY = -(itemBg.getHeight() >> 1)-y1;
							
								// Labels turn away from the centre by a Y-axis rotation of -2d
								// plus an in-plane rotation of 1.5d: a store 10 degrees right gets
								// -20 and 15.
								camera.save();
								camera.rotateY((float) (-d*2));
								camera.getMatrix(sMatrix);
								camera.restore();
								
								sMatrix.postRotate((float) (d*1.5));

								sMatrix.preTranslate(transX, transY);
								sMatrix.postTranslate(-transX, -transY);

								// Scaling about the origin multiplies drawn positions by s as well
								// as sizes, which is why the tap test scales x1 and y1 by s.
								sMatrix.postScale(s, s);
								c.setMatrix(sMatrix);
								
								// Arrow sits centred under the label box.
								c.drawBitmap(arrow,
										x1+(itemBg.getWidth() - arrow.getWidth())/2*s,
										itemBg.getHeight()*s+ y1 , compassPaint);
								
								
								// The box, icon, badge and text use the same pivot and scale but
								// no rotation, so they stay flat.
								sMatrix = this.sMatrix;
								sMatrix.reset();
								sMatrix.preTranslate(transX, transY);
								sMatrix.postTranslate(-transX, -transY);
								sMatrix.postScale(s, s);
								c.setMatrix(sMatrix);

								c.drawBitmap(itemBg, x1, y1, compassPaint);

								//绘制类型
								c.drawBitmap(
										typesBit[storeBean.getType()],x1,
										y1, compassPaint);
								
								

								// 绘制团购标记
								if(storeBean.getGroupon_num()>0){
									// Badge near the bottom-right corner when the store has
									// groupons.
									c.drawBitmap(groupBg,x1+(itemBg.getWidth()*12/13),
											y1+(itemBg.getHeight()*3/4), compassPaint);
								}
								
								c.drawText(storeBean.getShortName(), x1
												+ typesBit[0].getWidth()
												+ itemBg.getHeight() / 7, y1
												+ itemBg.getHeight() * 2/5,
										compassPaint);
								c.drawText(storeBean.getDistance() + "米", x1
										+ itemBg.getWidth()
										- itemBg.getHeight(), y1
										+ itemBg.getHeight() * 4/5, textPaint);
							}
							// Compass parts are drawn in plain screen coordinates.
							sMatrix = this.sMatrix;
							sMatrix.reset();
							c.setMatrix(sMatrix);

							if(compassBg!=null){
								c.drawBitmap(compassBg, getWidth()-compassBg.getWidth(), 0, compassPaint);
							}

							if(!isInit){
								isInit = true;
								compassMatrix = new Matrix();
							}
							compassMatrix.reset();
							compassMatrix.postTranslate(getWidth()-compassHand.getWidth(), 0);
							// Hand turns by the heading about its own centre in the top-right
							// corner.
							compassMatrix.postRotate(degreeX,getWidth() - compassHand.getWidth()/2,compassHand.getHeight()/2);
							c.drawBitmap(compassHand, compassMatrix, compassPaint);
							
							
							//绘制礼包
							double d1;
							if (Math.abs(degreeX - gifX) > 180) {
								if (degreeX > 180)
									d1 = 360 - degreeX + gifX;
								else
									d1 = -360 - degreeX + gifX;

							} else {
								d1 = gifX - degreeX;
							}
							
							// While the gift is out of view nothing is drawn and its drift pauses.
							if (Math.abs(gifY) >= 90
									||Math.abs(d1) >= 20 
									) {
								
							}else{
								if(App.getInstance().grouponBeans!=null&&App.getInstance().grouponBeans.size()>0){
									
									// Random walk in segments: endY is a vertical offset in
									// -10..10 travelled in 200 steps. Example endY = 6 moves 0.03
									// per frame, snaps to 6 within 0.3, and the next frame picks a
									// new offset minus the old one.
									if(endY==0){
										endY = (float) (Math.random()*20-10);
										lineY=0;
									}
									if(lineY==endY){
										endY = (float) (Math.random()*20-10)-endY;
										lineY=0;
									}
									lineY+=endY/200f;
									if(Math.abs(lineY-endY)<0.3f){
										lineY=endY;
									}
									gifY+=endY/200f;
									
									if(endX==0){
										endX = (float) (Math.random()*30-15);
										lineX=0;
									}
									if(lineX==endX){
										endX = (float) (Math.random()*30-15)-endX;
										lineX=0;
									}
									lineX+=endX/200f;
									if(Math.abs(lineX-endX)<0.3f){
										lineX=endX;
									}
									gifX+=endX/200f;
									
									
									
									// Applies this frame's horizontal step to the already computed
									// difference so the drawing matches the updated gifX.
									d1+=endX/200f;
									
									// No half-width offset here, so x1 and y1 are the sprite's
									// top-left corner at the projected point.
									int x1 = (int) (getWidth() / 2 * (Math.tan(Math.toRadians(d1))
											/ Math.tan(Math.toRadians(angle_viewX / 2.0f)) + 1));
		
									
									
									int y1 = (int) (getHeight()/ 2 * (Math.tan(Math.toRadians(gifY - degreeY - 90))
											/ Math.tan(Math.toRadians(angle_viewY / 2.0f)) + 1));
									
									//计算角度
									float deg = (float) (Math.atan(Math.abs(endY/endX))*180/Math.PI);
									if(endX>0&&endY<=0)
										deg = -deg;
									else if(endX<=0&&endY<0)
										deg = deg-180;
									else if(endX<0&&endY>=0)
										deg = 180-deg;
									
									
									
									// These assign the view's fields, which onSingleTapConfirmed
									// reads to find where the gift was last drawn.
									transX = -(gif[0].getWidth() >> 1)-x1;
									transY = -(gif[0].getHeight() >> 1)-y1;
									
									sMatrix = this.sMatrix;
									sMatrix.reset();
									sMatrix.postRotate(deg);
									sMatrix.preTranslate(transX, transY);
									sMatrix.postTranslate(-transX, -transY);
									
									c.setMatrix(sMatrix);
									// gifIndex cycles 0..19, holding each of the 10 images for two
									// frames.
									c.drawBitmap(gif[gifIndex/2], x1, y1, compassPaint);
									gifIndex++;
									gifIndex = gifIndex%(gif.length*2);
								}
							}

						} catch (Exception e) {
							// A failed frame is still posted by the finally below.
							e.printStackTrace();
						}
						// The pause happens while the canvas and holder lock are held.
						int elapsed = (int)(System.currentTimeMillis()-time);
						if(elapsed<16){
							Thread.sleep(16-elapsed);
						}
						
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure, such as an interrupted sleep, ends the loop.
					isRun = false;
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}
	
	/**
	 * Gift pivot offsets from the last drawn frame, shared between the drawing thread and the tap
	 * handler.
	 */
	int transX,transY;
	
	
	/**
	 * Current drift offsets of the gift; 0 means a new one is picked on the next frame.
	 */
	float endX,endY;
	float lineX,lineY;

	/**
	 * Hits from the latest tap; the chooser's item listeners read it by index when clicked.
	 */
	ArrayList<StoreBean> datas = new ArrayList<StoreBean>();

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			try {
				datas.clear();
				double d1;
				if (Math.abs(degreeX - gifX) > 180) {
					if (degreeX > 180)
						d1 = 360 - degreeX + gifX;
					else
						d1 = -360 - degreeX + gifX;

				} else {
					d1 = gifX - degreeX;
				}
				// Same visibility test the drawing uses for the gift.
				if (Math.abs(gifY) < 90
						&&Math.abs(d1) < 20 ) {
					if(App.getInstance().grouponBeans.size()>0){
						// -transX is x1 + width/2, so subtracting half the width recovers the
						// sprite's last top-left corner; the box ignores the sprite's rotation.
						int x2 = -transX;
						int y2 = -transY;
						
						x2 = x2 - (gif[0].getWidth() >> 1);
						y2 = y2 - (gif[0].getHeight() >> 1);
						if(e.getX()>=x2&&e.getX()<=x2+gif[0].getWidth()&&
								e.getY()>=y2&&e.getY()<=y2+gif[0].getHeight()){
							CMessage.Show(getContext(), "您获取到了蝴蝶礼包");
							// Picks a random groupon from the shared list.
							int index = (int) (Math.random()*App.getInstance().grouponBeans.size());
							final GrouponBean groupon = App.getInstance().grouponBeans.get(index);
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setNegativeButton("取消", null);
							View view = View.inflate(getContext(), R.layout.groupon_item, null);
							view.findViewById(R.id.layout).setBackgroundResource(R.drawable.transblock);
							view.findViewById(R.id.layout).setPadding(0, 0, 0, 0);
							TextView title = (TextView) view.findViewById(R.id.title);
							TextView distance = (TextView) view.findViewById(R.id.distance);
							
							
							//计算距离
							
							double dl = GeoUtils.DistanceOfTwoPoints(groupon.getLongitude(), groupon.getLatitude(),
									App.getInstance().location.getLongitude(), App.getInstance().location.getLatitude(), GeoUtils.GaussSphere.Beijing54);
							// Distances outside 0..6000 are shown as "0.0km".
							if(dl >=0 &&dl<=6000)
								distance.setText(Util.distanceToString((int)dl));
							else
								distance.setText("0.0km");
							
							TextView grouponPrice = (TextView) view.findViewById(R.id.groupon_price);
							TextView regularPrice = (TextView) view.findViewById(R.id.regular_price);
							TextView come = (TextView) view.findViewById(R.id.come);
							TextView time = (TextView) view.findViewById(R.id.time);
							TextView text = (TextView) view.findViewById(R.id.text);
							Button bt = (Button) view.findViewById(R.id.add);
							final ImageView img1 = (ImageView) view.findViewById(R.id.img);
							final ImageView img2 = (ImageView) view.findViewById(R.id.logo);
							
							
							title.setText(groupon.getGroupon_title());
							grouponPrice.setText(groupon.getGroupon_price());
							regularPrice.setText("原价："+groupon.getRegular_price()+"元");
							come.setText("来自："+groupon.getCn_name());
							time.setText("结束日期："+groupon.getGroupon_end());
							text.setText(groupon.getGroupon_title());
							// Logo is hidden two seconds after the dialog is built.
							img2.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									img2.setVisibility(View.GONE);
								}
							}, 2000);
							if(!Utils.isEmpty(groupon.getGroupon_image())){
								String url = groupon.getGroupon_image();
								// Relative image paths get the base URL; the cache file name comes
								// from the URL's hash.
								if(!url.startsWith("http")){
									url = UriConfig.getHttpUrl()+url;
								}
								AsyncLoadImage.getInstance(getContext()).loadImage(img1,
										url,
										UriConfig.getImageSavePath() + url.hashCode() + ".bat", Utils.dipTopx(getContext(), 512)*1024);
							}else{
								img1.setVisibility(View.GONE);
							}
							
							final String url = groupon.getGroupon_url_mobile();
							
							// Without a mobile URL the button stays disabled.
							if(Utils.isEmpty(url)){
								bt.setEnabled(false);
							}
							bt.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent= new Intent();        
									intent.setAction("android.intent.action.VIEW"); 
									Uri content_url = Uri.parse(url);   
									intent.setData(content_url);  
									getContext().startActivity(intent);
								}
							});
							
							builder.setView(view);
							builder.show();
							
							// && binds before ||, so a gift matches when its non-empty groupon id
							// is equal, or when its id is equal; a match skips recording.
							for(GrouponBean gift:App.getInstance().giftsBeans){
								if(!Utils.isEmpty(gift.getGroupon_id())
										&& gift.getGroupon_id().equals(groupon.getGroupon_id())
										|| gift.getId().equals(groupon.getId())){
									return super.onSingleTapConfirmed(e);
								}
							}
							App.getInstance().giftsBeans.add(groupon);

							// Writes the whole gift list on a separate thread so the file write
							// does not run on the UI thread.
							Thread thread = new Thread(){
								public void run() {
									ObjectIO.saveObject(App.getInstance().giftsBeans, UriConfig.getGiftsPath());
								};
							};
							thread.start();
							// A tap on the gift skips the store hit test.
							return super.onSingleTapConfirmed(e);
						}
					}
				}
				int count = storeBeans.size();
				
				
				
				for (int i = count - 1; i >= 0; i--) {
					StoreBean storeBean = storeBeans.get(i);
					// 计算与当前朝向的方向角差
					double d;
					if (Math.abs(degreeX - storeBean.getAngle()) > 180) {
						if (degreeX > 180)
							d = 360 - degreeX + storeBean.getAngle();
						else
							d = -360 - degreeX + storeBean.getAngle();
					} else {
						d = storeBean.getAngle() - degreeX;
					}
					// 判断哪些符合条件显示
					if (Math.abs(storeBean.getAngleY()) >= 50
							||Math.abs(d) >= 20 
							) {
						continue;
					}


					System.out.println("---------->1");
					float s = (float) (storeBean.getAngleY() / 100.0 + 1);

					int x1 = (int) ((int) ((int) (getWidth() / 2 * (Math.tan(Math.toRadians(d))
									/ Math.tan(Math.toRadians(angle_viewX / 2.0f)) + 1)) - itemBg
									.getWidth()
									/ 2 * s) * s);
					
					// The hit box for a store is rebuilt with the same projection used for
					// drawing, x and y both scaled by s as the drawing's matrix scales them.
					int y1 = (int) ((int) (getHeight() / 2*(Math.tan(Math.toRadians(storeBean.getAngleY()-degreeY - 90))
							/ Math.tan(Math.toRadians(angle_viewY / 2.0f)) + 1))*s);

					// 判断是否点中
					System.out.println("---------->2");
					// Every label whose box contains the tap is collected, so overlapping labels
					// all reach the chooser.
					if (e.getX() >= x1
							&& e.getX() <= x1 + itemBg.getWidth() * s
							&& e.getY() >= y1
							&& e.getY() <= y1 + itemBg.getHeight() * s) {
						System.out.println("---------->3");
						datas.add(storeBean);
					}
				}
				
				//排序
				Comparator<StoreBean> cm = new Comparator<StoreBean>() {
					@Override
					public int compare(StoreBean bean1, StoreBean bean2) {
						return Integer.compare(bean1.getDistance(), bean2.getDistance());
					}
				};
				
				// Nearest store first.
				Collections.sort(datas,cm);
				
				// One hit opens its details directly, several open a chooser, none does nothing.
				if (datas.size() == 1) {// 只有一个数据显示
					MerchantInfo.showMerchant(getContext(), datas.get(0));
				} else if (datas.size() > 1) {// 有多项内容
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getContext());
					builder.setTitle("请选择");
					builder.setNegativeButton("取消", null);
					LinearLayout layout = new LinearLayout(getContext());
					layout.setOrientation(LinearLayout.VERTICAL);
					for (int i = 0; i < datas.size(); i++) {
						View view = View.inflate(getContext(),R.layout.dialog_item, null);
						view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipTopx(getContext(), 46)));
						TextView top = (TextView) view.findViewById(R.id.text01);
						TextView bottom = (TextView) view.findViewById(R.id.text02);
						ImageView img = (ImageView) view.findViewById(R.id.img);
						// Groupon marker appears only for stores that have groupons.
						if(datas.get(i).getGroupon_num()>0){
							img.setVisibility(View.VISIBLE);
						}
						top.setText(datas.get(i).getName());
						bottom.setText(datas.get(i).getDistance() + "米");
						final int index = i;
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								MerchantInfo.showMerchant(getContext(), datas.get(index));
								
							}
						});
						layout.addView(view);
					}
					builder.setView(layout);
					builder.show();
				}
			} catch (Exception e2) {
				// Any failure in handling the tap is printed and the tap is otherwise ignored.
				e2.printStackTrace();
			}

			return super.onSingleTapConfirmed(e);
		}

	}

}
