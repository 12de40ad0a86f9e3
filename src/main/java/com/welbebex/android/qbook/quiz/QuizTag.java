/*
 * Wraps one tag string behind a single read-only getter.
 */
package com.welbebex.android.qbook.quiz;

public class QuizTag {
	
	String text;

	public String getText() {
		return text;
	}

}
