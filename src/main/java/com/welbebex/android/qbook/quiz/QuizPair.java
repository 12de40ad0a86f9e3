/*
 * Two strings, left and right, read back through plain getters.
 */
package com.welbebex.android.qbook.quiz;

public class QuizPair {

	String left;
	String right;
	
	public String getRight() {
		return right;
	}

	public String getLeft() {
		return left;
	}

}
