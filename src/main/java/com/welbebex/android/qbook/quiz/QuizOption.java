/*
 * A choice label with a flag telling whether it is selected.
 */
package com.welbebex.android.qbook.quiz;

public class QuizOption {
	
	boolean selected;
	String label;

	public boolean isSelected() {
		return selected;
	}

	public String getLabel() {
		return label;
	}
	
}
