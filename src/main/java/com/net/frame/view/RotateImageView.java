/*
 * Draws one bitmap centered in a fixed square 33 dp on a side, and turns it about that square's
 * center through a matrix that onDraw applies. The constructors load a default drawable, and each
 * later change of image or angle rebuilds the matrix and invalidates the view.
 */
package com.net.frame.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.ar.beltavex.R;
import com.net.frame.utils.Util;

public class RotateImageView extends View{
	private Bitmap bit;
	private Matrix matrix;
	private int Width ;
	public RotateImageView(Context context) {
		super(context);
		classInit();
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		classInit();
	}
	private void classInit(){
		// Side of the square in pixels; all centering and the rotation pivot use this, not the
		// view's measured size.
		Width = Util.dipTopx(getContext(), 33);
		matrix = new Matrix();
		setImageDefault();
	}
	public void setImageDefault(){
		bit = BitmapFactory.decodeResource(getResources(), R.drawable.icon_compass_66);
		setImageBitmap(bit);
	}
	public void setImageBitmap(Bitmap bit){
		this.bit = bit;
		// center the bitmap inside the view
		matrix.reset();
		matrix.postTranslate(Width / 2 - bit.getWidth() / 2, Width / 2 - bit.getHeight() / 2);
		invalidate();
	}
	@Override
	public void setRotation(float rotation) {
		matrix.reset();
		matrix.postTranslate(Width / 2 - bit.getWidth() / 2, Width / 2 - bit.getHeight() / 2);
		// Rotating after the translation pivots on the square's center: with Width 66 and a 40 px
		// bitmap the image sits 13 px in and spins about (33, 33).
		matrix.postRotate(rotation, Width / 2, Width / 2);
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bit != null) {
			canvas.drawBitmap(bit, matrix, null);
		}
	}
}
