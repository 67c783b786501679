/*
 * Turns a bitmap into a square output that shows the source's centred square crop inside a circle
 * with a thin white rim, as a Picasso transformation that recycles its input and identifies itself
 * by a fixed key.
 */
package com.garlano.ituner.utils.picasso.transformations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

@SuppressWarnings("ALL")
public class CircleImageTransformation implements Transformation {

	public CircleImageTransformation() {}

	@Override
	public String key() {
		return "CircleImageTransformation";
	}

	@Override
	public Bitmap transform(Bitmap source) {

		int size = Math.min(source.getWidth(), source.getHeight());

		// Offsets of the centred square: a 300x200 source gives size 200, x 50 and y 0, so the
		// shader translation of -50 puts source column 50 at output column 0.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint copyPaint = new Paint();
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		if (x != 0 || y != 0) {
			// source isn't square, move viewport to center
			Matrix matrix = new Matrix();
			matrix.setTranslate(-x, -y);
			shader.setLocalMatrix(matrix);
		}
		copyPaint.setShader(shader);
		copyPaint.setAntiAlias(true);
		Paint maskPaint = new Paint();
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setAntiAlias(true);
		maskPaint.setColor(Color.WHITE);
		// The white disc fills the full radius and the image disc is drawn 2 pixels smaller over
		// it, leaving a 2-pixel white ring; swapping the two draws would hide the image.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, maskPaint);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f - 2, copyPaint);
		// Picasso expects the input bitmap to be recycled when a transformation returns a
		// different bitmap.
		source.recycle();

		return output;
	}
}
