/*
 * Displays an answer chip made of left, middle and right image pieces around a text, and checks
 * that text against an expected string. showResult paints all three pieces with the correct or
 * incorrect drawables based on that check. getTargetSize derives a width for the chip from the
 * text length, and another DraggableQuizView can be stored as the snapped view.
 */
package com.welbebex.android.qbook.quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbebex.android.qbook.HKY0003.R;

public class DraggableQuizView extends RelativeLayout {

    private Context context;
	private String correctText;
	private TextView textView;
    private ImageView leftPart;
    private ImageView rightPart;
    private ImageView middlePart;
	private DraggableQuizView snappedView;

    public DraggableQuizView(Context context, AttributeSet attrs) {

		super(context, attrs);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.draggable_quiz_view, this, true);

        leftPart = findViewById(R.id.btnPartLeft);
        rightPart = findViewById(R.id.btnPartRight);
        middlePart = findViewById(R.id.btnPartMiddle);
        textView = findViewById(R.id.txtView);
        // Kept for the dp-to-pixel conversion in getTargetSize.
        this.context = context;
	}

	public String getCorrectText()
	{
		return correctText;
	}

	public void setCorrectText(String text)
	{
		correctText = text;
	}

    public boolean isCorrect()
    {
        // False while correctText was never set, since equals(null) is false.
        return textView.getText().toString().equals(correctText);
    }

    public void showResult(){

        if (isCorrect()){
            leftPart.setBackgroundResource(R.drawable.btn_quiz_left_correct);
            rightPart.setBackgroundResource(R.drawable.btn_quiz_right_correct);
            middlePart.setBackgroundResource(R.drawable.btn_quiz_middle_correct);
        }else{
            leftPart.setBackgroundResource(R.drawable.btn_quiz_left_incorrect);
            rightPart.setBackgroundResource(R.drawable.btn_quiz_right_incorrect);
            middlePart.setBackgroundResource(R.drawable.btn_quiz_middle_incorrect);
        }
    }

	/**
	 * Width is 15 dp per character, with short texts widened: one character counts as 4 (60 dp),
	 * two or three count as 5 (75 dp), and from four on the real length is used, so four gives 60
	 * dp and an empty text gives 0.
	 */
	public int getTargetSize()
	{
		int ret = 0;
		int len = textView.getText().length();

		// Short texts get a minimum width
		if (len == 1)
		{
			len += 3;
		}
		else if (len >= 2 && len <= 3)
		{
			len = 5;
		}

		ret = DimensionUtils.dpToPx(context, len * 15);

		return ret;
	}

	public DraggableQuizView getSnappedDraggableQuizView() {
		return snappedView;
	}

	public void setSnappedDraggableQuizView(DraggableQuizView view) {
		this.snappedView = view;
	}

	public String getText() {
		return textView.getText().toString();
	}

    public void setText(String text){
        textView.setText(text);
    }
}
