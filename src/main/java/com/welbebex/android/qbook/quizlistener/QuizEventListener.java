package com.welbebex.android.qbook.quizlistener;

import android.view.View;
import android.widget.ImageView;

import java.util.Hashtable;

/**
 * Classes that implement this interface can receive question event callbacks.
 */
public interface QuizEventListener {

	/**
	 * Callback method that is invoked when the user clicks a view.
	 *
	 * @param v the view that was clicked.
	 */
	public void onClick(View v);

	public Hashtable<String, ImageView> getImageViews();

	/**
	 * The result is a boxed Boolean, so implementers can receive null as well as true or false.
	 */
	public void markState(ImageView img, Boolean result);
}
