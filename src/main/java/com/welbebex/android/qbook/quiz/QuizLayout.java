package com.welbebex.android.qbook.quiz;

import java.util.List;

/**
 * A quiz session: the picked items, the quiz type, the level and the highest level, and the
 * counts of questions and of right and wrong answers.
 */
public class QuizLayout {

	List<QuizItem> items;
	int quizType;
	int level;
	int maxLevel;
	int wrongCount;
	int questionCount;
	int correctCount;

	public int getQuizType() {
		return quizType;
	}
	
	public int getLevel() {
		return level;
	}
	
	public int getMaxLevel() {
		return maxLevel;
	}

	public List<QuizItem> getItems() {
		return items;
	}

	/**
	 * The questions answered so far, right or wrong.
	 */
	public int getAnsweredCount() {
		return wrongCount + correctCount;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	public int getQuestionCount() {
		return questionCount;
	}
	
	public int getWrongCount() {
		return wrongCount;
	}

	public void setQuizType(int quizType) {
		this.quizType = quizType;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	public void setItems(List<QuizItem> items) {
		this.items = items;
	}

	public void setCorrectCount(int correctCount) {
		this.correctCount = correctCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	public void setWrongCount(int wrongCount) {
		this.wrongCount = wrongCount;
	}
}
