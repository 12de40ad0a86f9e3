/*
 * Pairs a quiz's item list with the scorer that rates it, both only readable here.
 */
package com.welbebex.android.qbook.quiz;

import java.util.List;

public class QuizContent {

	List<QuizItem> items;
	QuizScorer scorer;
	
	public List<QuizItem> getItems() {
		return items;
	}
	
	public QuizScorer getScorer() {
		return scorer;
	}

}
