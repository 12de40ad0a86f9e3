/*
 * Shows one question next to a drop area that takes an answer string, and remembers whether that
 * answer matches the correct one given at construction. setAnswer updates the text, the filled
 * flag, the correctness flag and a selected or initial background together. showResult later
 * recolors both buttons from the stored correctness, and a DraggableQuizView can be linked as the
 * snapped view, which is only stored.
 */
package com.welbebex.android.qbook.quiz;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welbebex.android.qbook.HKY0003.R;

public class DroppableQuizView extends LinearLayout {

	/**
	 * True only while the last setAnswer received a non-empty string.
	 */
	private boolean filled = false;
    private String correctAnswer = "";
    /**
     * Result of the last setAnswer; it is false before any call, so showResult then shows the
     * incorrect look.
     */
    private boolean answerCorrect = false;
	private Button dropArea;
    private Button questionButton;
    private DraggableQuizView snappedView;

	// The third argument is the answer that counts as correct for this drop area
	public DroppableQuizView(Context context, AttributeSet attrs, String correctAnswer) {
		
		super(context, attrs);
		
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.droppable_quiz_view, this, true);

		dropArea = findViewById(R.id.btnDropArea);

        questionButton = findViewById(R.id.btnQuestion);
        this.correctAnswer = correctAnswer;
	}
	
	public boolean isFilled() {
		return filled;
	}

    public boolean isAnswerCorrect() {
        return answerCorrect;
    }

    public void showResult(){

        dropArea.setTextColor(Color.WHITE);
        questionButton.setTextColor(Color.WHITE);

        if (answerCorrect){
            dropArea.setBackgroundResource(R.drawable.quiz_answerbox_filled_correct);
            questionButton.setBackgroundResource(R.drawable.quiz_answerbox_filled_correct);
        }else{
            dropArea.setBackgroundResource(R.drawable.quiz_answerbox_filled_incorrect);
            questionButton.setBackgroundResource(R.drawable.quiz_answerbox_filled_incorrect);
        }

    }

	public Button getDroppableArea() {
		return dropArea;
	}

	public DraggableQuizView getSnappedDraggableQuizView() {
		return snappedView;
	}
	
	public void setSnappedDraggableQuizView(DraggableQuizView view) {
		this.snappedView = view;
	}

    /**
     * A null answer throws at the first equals. The empty string clears the box, giving filled
     * false and the initial backgrounds, yet if correctAnswer is also empty, answerCorrect still
     * becomes true.
     */
    public void setAnswer(String answer)
    {
        filled = !answer.equals("");
        dropArea.setText(answer);
        answerCorrect = answer.equals(correctAnswer);

        if (!answer.equals(""))
        {
            dropArea.setBackgroundResource(R.drawable.quiz_answerbox_selected);
            questionButton.setBackgroundResource(R.drawable.quiz_answerbox_selected);
        }
        else
        {
            dropArea.setBackgroundResource(R.drawable.quiz_answer_box_initial);
            questionButton.setBackgroundResource(R.drawable.quiz_answer_box_initial);
        }
    }

    public void setQuestion(String question)
    {
        questionButton.setText(question);
    }
}
