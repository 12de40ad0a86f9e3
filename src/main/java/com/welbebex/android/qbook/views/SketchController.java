package com.welbebex.android.qbook.views;

import android.graphics.Bitmap;

import com.welbebex.android.qbook.sketch.SketchImage;

/**
 * The paint bitmap can be read, replaced and cleared. The sketch view bitmap is read-only here.
 * Undo and redo step through the sketch history one state at a time.
 */
public interface SketchController {

	/**
	 * Reverts to the previous state in the sketch history.
	 */
	public void undo();

	/**
	 * Restores the last reverted state in the sketch history.
	 */
	public void redo();

	/**
	 * Set the brush color for sketching.
	 * 
	 * @param color
	 *            the color of the sketch brush.
	 */
	public void setBrushColor(int color);

	/**
	 * Set the brush width for sketching.
	 * 
	 * @param width
	 *            the width of the brush.
	 */
	public void setBrushWidth(int width);

	/**
	 * Sets the current sketch to a SketchImage.
	 * 
	 * @param image
	 *            the SketchImage to set as the current sketch.
	 */
	public void setSketchImage(SketchImage image);

	/**
	 * Clears the current sketch.
	 * 
	 * @see SketchController#getPaintBitmap()
	 */
	public void clearSketch();

	/**
	 * Returns the painted bitmap image.
	 * 
	 * @return a bitmap of the paint view.
	 */
	public Bitmap getPaintBitmap();

	/**
	 * Sets the paint bitmap to the provided bitmap.
	 * 
	 * @param bitmap
	 *            the image to set as the content.
	 */
	public void setPaintBitmap(Bitmap bitmap);

	/**
	 * Returns the sketch view bitmap.
	 * 
	 * @return a bitmap of the current sketch view.
	 */
	public Bitmap getSketchBitmap();

}
