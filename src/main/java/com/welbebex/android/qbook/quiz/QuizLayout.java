package com.welbebex.android.qbook.quiz;

import java.util.List;

/**
 * Mutable sizes, paddings and gap for laying out a list of quiz items.
 */
public class QuizLayout {

	List<QuizItem> items;
	int count;
	int width;
	int height;
	int topPadding;
	int leftPadding;
	int gap;

	public int getCount() {
		return count;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}

	public List<QuizItem> getItems() {
		return items;
	}

	/**
	 * Returns topPadding plus gap, not a bottom edge. For example, topPadding 20 and gap 8 give
	 * 28.
	 */
	public int getBottom() {
		return topPadding + gap;
	}

	public int getGap() {
		return gap;
	}

	public int getLeftPadding() {
		return leftPadding;
	}
	
	public int getTopPadding() {
		return topPadding;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setItems(List<QuizItem> items) {
		this.items = items;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	public void setLeftPadding(int leftPadding) {
		this.leftPadding = leftPadding;
	}

	public void setTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}
}
