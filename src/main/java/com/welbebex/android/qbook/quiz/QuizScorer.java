/*
 * Base whose subclasses compute an integer score when asked.
 */
package com.welbebex.android.qbook.quiz;

public abstract class QuizScorer {

	public abstract int computeScore();

}
