/*
 * A QuizScorer whose score is always questionsPerLevel; that field is zero until code in this
 * package sets it.
 */
package com.welbebex.android.qbook.quiz;

/**
 * Scores a level by its number of questions, read from the question bank's scorer.
 */
public class QuestionCountScorer extends QuizScorer {

	int questionsPerLevel;

	@Override
	public int computeScore() {
		return questionsPerLevel;
	}
}
