/*
 * Holds one question's data: title, prompt, option and pair lists, answer, hint, duration, level,
 * score and tags. The fields have no setters. The getters return the stored lists themselves, so
 * changes made through them alter the item.
 */
package com.welbebex.android.qbook.quiz;

import java.util.List;

public class QuizItem {
	
	String title;
	String prompt;
	List<QuizOption> options;
	List<QuizPair> pairs;
	String answer;	
	String hint;
	int duration;
	int level;
	int score;
	List<QuizTag> tags;

	public List<QuizTag> getTags() {
		return tags;
	}

	public String getTitle() {
		return title;
	}

    public int getLevel() {
        return level;
    }

	public List<QuizOption> getOptions() {
		return options;
	}

	public int getDuration() {
		return duration;
	}

    public String getHint() {
        return hint;
    }

	public String getAnswer() {
		return answer;
	}

	public List<QuizPair> getPairs() {
		return pairs;
	}

	public String getPrompt() {
		return prompt;
	}
	
	public int getScore() {
		return score;
	}
}
