/*
 * Runs one level of a quiz held in the application's quizSession, one item at a time, in one of
 * three modes picked by the item's getScore(): 2 matches loose words to pair slots, 1 drags words
 * into a row of answer slots built from the item's title, and any other value offers option
 * buttons. showCurrentQuestion loads the item at getAnsweredCount() and builds the views for its
 * mode; the drag and drop listeners keep two counters, one of filled slots and one of correctly
 * filled slots. Submit runs the check method for the mode; once the slots are filled or a choice
 * is made, that method bumps the session's correct or wrong count, shows the result panel and
 * calls showResult. showResult swaps in the Next button or, after the last item, shows the pass or
 * fail dialog, and Next and the dialog's retry path both rebuild through resetQuiz. The drag
 * source picked in a touch listener is kept in shared fields that the drop listeners read and the
 * main container's drag-end handler clears.
 */
package com.welbebex.android.qbook.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import ui.dialog.alert.MessageDialog;
import ui.dialog.alert.MessageDialogBuilder;
import ui.dialog.alert.MessageDialogButtonListener;

import com.google.android.flexbox.FlexboxLayout;
import com.lorraren.android.qbook.utils.TextSizeUtils;
import com.welbebex.android.qbook.HKY0003.R;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.quiz.DimensionUtils;
import com.welbebex.android.qbook.quiz.DraggableQuizView;
import com.welbebex.android.qbook.quiz.DroppableQuizView;
import com.welbebex.android.qbook.quiz.QuizItem;
import com.welbebex.android.qbook.quiz.QuizOption;
import com.welbebex.android.qbook.quiz.QuizPair;
import com.welbebex.android.qbook.quiz.QuizTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuizActivity extends Activity {

    private LinearLayout dropContainer;
    private RelativeLayout wrongResultContainer;
    private RelativeLayout correctResultContainer;
    private RelativeLayout mainContainer;
    private ImageButton btnSubmitQuiz;
    private ImageButton btnNextQuiz;
    private List<Button> optionButtons;
    private TextView questionTitleText;
    private TextView resultTitleText;
    private TextView resultSubtitleText;
    private TextView wrongResultTitleText;
    private TextView questionText;
    private TextView questionDragText;
    /**
     * Index in optionButtons of the option whose isSelected() is true; setupChoices sets it and
     * resetQuiz puts it back to 0, which is also what stays when no option is flagged.
     */
    private int correctChoiceIndex = 0;
    /**
     * -1 means no option picked yet, and checkChoice does nothing until selectChoice stores an
     * index.
     */
    private int selectedChoiceIndex = -1;
    /**
     * Set by checkChoice; while true, selectChoice ignores taps so the graded choice cannot
     * change.
     */
    private boolean isQuizAnswered = false;
    private boolean isSelectedChoiceCorrect = false;
    /**
     * Drag source set by the touch listeners: setupWordDrag sets this one and clears
     * selectedDraggingDroppableView, setupDroppableDrag does the reverse, so the drop handlers can
     * tell where a drag began. Both are cleared on ACTION_DRAG_ENDED.
     */
    private DraggableQuizView selectedDraggingView;
    private DroppableQuizView selectedDraggingDroppableView;
    private List<QuizPair> droppablePairs;
    /**
     * Views built per item: droppableWordViews are the pair slots, draggingWordViews the loose
     * words placed in the flexbox in both drag modes, and answerWordsViews the idom slots in title
     * order.
     */
    private List<DroppableQuizView> droppableWordViews;
    private List<DraggableQuizView> draggingWordViews;
    private List<DraggableQuizView> answerWordsViews;
    private QuizItem question;
    /**
     * Number of filled slots. A fill from the word list raises it, a move between slots keeps it,
     * a drag back to the background lowers it; the check methods grade only when it equals the
     * slot count.
     */
    private int droppablePairCount;
    /**
     * Number of slots whose content matches their target; an item is correct only when this equals
     * the slot count, so 3 of 3 passes while 2 of 3 is graded wrong.
     */
    private int correctAnswerDroppableCount;
    private String[] idomWords;
    private FlexboxLayout idomQuestionContainer;
    private Button btnExit;
    private String dialogTitle;
    private String dialogAction;
    private String dialogTextExit;
    private String dialogMessage;
    private LinearLayout normalQuestionContainer;
    private LinearLayout dragQuestionContainer;
    /**
     * Values of question.getScore() that select the two drag modes; every other value is shown as
     * a multiple-choice item.
     */
    private int modePairing = 2;
    private int modeIdom = 1;

    private QBookApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (QBookApplication) getApplication();
        // Sets question before any listener can read it; showCurrentQuestion loads it again from
        // the session when it builds the views.
        this.loadCurrentQuestion();
        setContentView(R.layout.activity_quiz);
        QBookApplication.setForegroundActivity(QuizActivity.this);

        dropContainer = findViewById(R.id.droppableContainer);

        mainContainer = findViewById(R.id.mainContainer);
        wrongResultContainer = findViewById(R.id.wrongResultContainer);
        correctResultContainer = findViewById(R.id.correctResultContainer);

        //Submit button
        btnSubmitQuiz = findViewById(R.id.btnSubmit);
        // The mode is read from the current item at click time, the same item showCurrentQuestion
        // built the views for.
        btnSubmitQuiz.setOnClickListener(view -> {
            if (question.getScore() == modePairing) {
                checkPairs();
            } else if (question.getScore() == modeIdom) {
                checkIdom();
            } else {
                checkChoice();
            }
        });

        //Next button
        btnNextQuiz = findViewById(R.id.btnNext);
        btnNextQuiz.setOnClickListener(view -> onNextClicked());

        //titles
        questionTitleText = findViewById(R.id.txtTitle);
        questionText = findViewById(R.id.txtQuestion);
        questionDragText = findViewById(R.id.txtQuestionDrag);
        resultTitleText = findViewById(R.id.txtResultTitle);
        resultSubtitleText = findViewById(R.id.txtResultSubtitle);
        wrongResultTitleText = findViewById(R.id.txtWrongResultTitle);

        normalQuestionContainer = findViewById(R.id.normalQuestionContainer);
        dragQuestionContainer = findViewById(R.id.dragQuestionContainer);

        btnExit = findViewById(R.id.btnExit);
        btnExit.setOnClickListener(view -> confirmExit());

        idomQuestionContainer = findViewById(R.id.flexBoxLayout);

        // Catches drops that land outside any slot. Returning true on ACTION_DRAG_STARTED is what
        // keeps this view receiving the later events of the drag, ACTION_DROP among them.
        mainContainer.setOnDragListener((v, event) -> {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;

                case DragEvent.ACTION_DRAG_ENTERED:
                    return true;

                case DragEvent.ACTION_DRAG_LOCATION:
                    // Ignores the event.
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    return true;

                case DragEvent.ACTION_DROP:
                    // A filled idom answer slot carries the word view it took in
                    // getSnappedDraggableQuizView(); a loose word has none, so it skips this
                    // branch and, with no pair slot selected, the drop is refused below.
                    if (selectedDraggingView != null && selectedDraggingView.getSnappedDraggableQuizView() != null) {
                        // A word dragged out of an answer slot goes back to the word list.
                        if (selectedDraggingView.getText().equals(selectedDraggingView.getCorrectText())) {
                            // The slot's share of the correct count is taken back before its text
                            // is cleared, so the counter keeps matching the slots that hold their
                            // right word.
                            correctAnswerDroppableCount--;
                        }
                        selectedDraggingView.setText("");
                        // The hidden word reappears in the list; the slot loses its touch listener
                        // so an empty slot cannot start a drag, and setupAnswerSlot arms it again
                        // as a drop target.
                        selectedDraggingView.getSnappedDraggableQuizView().setVisibility(View.VISIBLE);
                        selectedDraggingView.setSnappedDraggableQuizView(null);
                        selectedDraggingView.setOnTouchListener(null);
                        setupAnswerSlot(selectedDraggingView);
                        droppablePairCount--;

                        updateSubmitButton();
                        return true;
                    }
                    if (selectedDraggingDroppableView != null) {
                        // An answer dragged out of a pair slot goes back to the word list.
                        selectedDraggingDroppableView.setOnTouchListener(null);
                        // The area's touch listener is the one setupDroppableDrag added when the
                        // slot was filled, so clearing it stops an empty slot from starting a
                        // drag.
                        selectedDraggingDroppableView.getDroppableArea().setOnTouchListener(null);
                        selectedDraggingDroppableView.getDroppableArea().setOnDragListener(null);
                        if (selectedDraggingDroppableView.isAnswerCorrect()) {
                            correctAnswerDroppableCount--;
                        }
                        selectedDraggingDroppableView.setAnswer("");
                        selectedDraggingDroppableView.getSnappedDraggableQuizView().setVisibility(View.VISIBLE);
                        droppablePairCount--;
                        selectedDraggingDroppableView.setSnappedDraggableQuizView(null);
                        selectedDraggingDroppableView = null;
                        selectedDraggingView = null;
                        updateSubmitButton();
                        return true;
                    }
                    // A loose word dropped on the background is refused; ACTION_DRAG_ENDED then
                    // makes it visible again.
                    return false;

                case DragEvent.ACTION_DRAG_ENDED:
                    // returns to the original state.
                    if (selectedDraggingView != null && selectedDraggingView.getVisibility() == View.INVISIBLE) {
                        selectedDraggingView.setVisibility(View.VISIBLE);
                    }
                    selectedDraggingDroppableView = null;
                    selectedDraggingView = null;
                    return true;

                // An unknown action type was received.
                default:
                    return false;
            }
        });

        showCurrentQuestion();

        idomQuestionContainer.refreshDrawableState();
    }


    /**
     * Arms an idom answer slot as a drop target. Only an empty slot (text "") takes a drop, a
     * filled one returns false; the word comes either from the loose list or from another answer
     * slot, and in the second case droppablePairCount stays the same.
     */
    private void setupAnswerSlot(DraggableQuizView dropperView) {
        dropperView.setOnDragListener((view, event) -> {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DROP:
                    if (dropperView.getText().equals("")) {
                        if (selectedDraggingView.getSnappedDraggableQuizView() == null) {
                            // The word comes from the word list.
                            selectedDraggingView.setVisibility(View.GONE);
                            // The fill counts as correct when the word equals the slot's correct
                            // text; slot "b" taking word "b" raises the counter by 1.
                            if (dropperView.getCorrectText().equals(selectedDraggingView.getText())) {
                                correctAnswerDroppableCount++;
                            }
                            dropperView.setText(selectedDraggingView.getText());
                            dropperView.setSnappedDraggableQuizView(selectedDraggingView);
                            droppablePairCount++;
                        } else {
                            // The word comes from another answer slot.
                            // Move it into this slot.
                            if (selectedDraggingView.getText().equals(selectedDraggingView.getCorrectText())) {
                                // The source slot's match is removed before the word moves and the
                                // target's match is added after, so moving a right word into a
                                // wrong slot lowers the counter by 1.
                                correctAnswerDroppableCount--;
                            }
                            // Both the text and the original loose word view move to this slot, so
                            // dragging it out later still knows which word to reveal.
                            dropperView.setText(selectedDraggingView.getSnappedDraggableQuizView().getText());
                            dropperView.setSnappedDraggableQuizView(selectedDraggingView.getSnappedDraggableQuizView());
                            if (dropperView.getText().equals(dropperView.getCorrectText())) {
                                correctAnswerDroppableCount++;
                            }
                            selectedDraggingView.setText("");
                            selectedDraggingView.setSnappedDraggableQuizView(null);
                            selectedDraggingView.setOnTouchListener(null);
                            // Reset the Drag manager for the old view so it won't be stuck in this word.
                            selectedDraggingView.setOnDragListener(null);
                            setupAnswerSlot(selectedDraggingView);
                        }
                        // This turns touch events back on for this view after it has been dropped.
                        setupWordDrag(dropperView);

                        // Only the Submit image changes; the check methods repeat their own
                        // filled-slot test on click.
                        updateSubmitButton();
                    } else {
                        //something already snapped here.
                        return false;
                    }

                    return true;
                default:
                    break;

            }
            // Every other event returns true, ACTION_DRAG_STARTED included, so the slot keeps
            // receiving the drag and can get the drop.
            return true;
        });
    }

    /**
     * Arms a pair slot as a drop target. An unfilled slot takes either a loose word or the answer
     * held by another pair slot, and a filled one refuses with false; setupDroppableDrag runs
     * first so the slot's area can be dragged once it holds an answer.
     */
    private void setupDroppableSlot(DroppableQuizView droppableView) {
        droppableView.setOnDragListener((view, event) -> {
            if (event.getAction() == DragEvent.ACTION_DROP) {
                if (!droppableView.isFilled()) {
                    setupDroppableDrag(droppableView);
                    // Non-null only when the drag began on a pair slot's area; the answer then
                    // moves here, the source slot is emptied and droppablePairCount stays the
                    // same.
                    if (selectedDraggingDroppableView != null) {
                        //same list
                        if (selectedDraggingDroppableView.isAnswerCorrect()) {
                            correctAnswerDroppableCount--;
                        }
                        droppableView.setSnappedDraggableQuizView(selectedDraggingDroppableView.getSnappedDraggableQuizView());
                        // The text is read from the source slot's area before the source is
                        // emptied below, so these steps must stay in this order.
                        droppableView.setAnswer(selectedDraggingDroppableView.getDroppableArea().getText().toString());
                        if (droppableView.isAnswerCorrect()) {
                            correctAnswerDroppableCount++;
                        }
                        selectedDraggingDroppableView.setSnappedDraggableQuizView(null);
                        selectedDraggingDroppableView.setAnswer("");
                        selectedDraggingDroppableView.getDroppableArea().setOnTouchListener(null);
                    } else {
                        //from drag words
                        selectedDraggingView.setVisibility(View.GONE);
                        droppableView.setSnappedDraggableQuizView(selectedDraggingView);
                        droppableView.setAnswer(selectedDraggingView.getText());
                        if (droppableView.isAnswerCorrect()) {
                            correctAnswerDroppableCount++;
                        }
                        droppablePairCount++;
                    }
                    updateSubmitButton();
                } else {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Grades a multiple-choice item; nothing happens until selectChoice has stored an index.
     */
    private void checkChoice() {
        if (selectedChoiceIndex > -1) { //check clicked item
            isQuizAnswered = true;
            // Every option gets the disabled look first; only the chosen one is then repainted as
            // correct or incorrect.
            for (Button btn : optionButtons) {
                btn.setBackgroundResource(R.drawable.quiz_answerbox_disabled);
            }

            Button selectedItem = optionButtons.get(selectedChoiceIndex);
            // isSelectedChoiceCorrect comes from selectChoice. Bumping getCorrectCount() on a
            // correct answer and getWrongCount() on a wrong one moves loadCurrentQuestion to the
            // next item.
            if (isSelectedChoiceCorrect) { //correct
                this.app.quizSession.setCorrectCount(this.app.quizSession.getCorrectCount() + 1);
            } else { //wrong
                this.app.quizSession.setWrongCount(this.app.quizSession.getWrongCount() + 1);
            }

            // The same test selectChoice stored in isSelectedChoiceCorrect, so the panel shown
            // agrees with the count just bumped.
            if (selectedChoiceIndex == correctChoiceIndex) { //correct item
                String result = question.getHint();

                //show correct title
                String[] results = result.split("-");

                // The hint is split on "-": "Paris-Capital" gives title "Paris" and subtitle
                // "Capital", a hint with no "-" leaves the subtitle blank, and "A-B-C" shows only
                // "A" and "B".
                resultTitleText.setText(results[0]);
                if (results.length > 1) {
                    resultSubtitleText.setText(results[1]);
                } else {
                    resultSubtitleText.setText("");
                }

                correctResultContainer.setVisibility(View.VISIBLE);
                wrongResultContainer.setVisibility(View.INVISIBLE);

                selectedItem.setBackgroundResource(R.drawable.quiz_answerbox_filled_correct);
            } else { //wrong item

                //show wrong title
                wrongResultTitleText.setText(question.getAnswer());
                correctResultContainer.setVisibility(View.INVISIBLE);
                wrongResultContainer.setVisibility(View.VISIBLE);

                selectedItem.setBackgroundResource(R.drawable.quiz_answerbox_filled_incorrect);
            }

            showResult();
        }
    }

    /**
     * Grades a pairing item only when every slot is filled; draggingWordViews holds one word per
     * pair, so its size is the slot count. Each slot's showResult() runs before the panel is
     * chosen.
     */
    private void checkPairs() {
        if (droppablePairCount == draggingWordViews.size()) {
            for (DroppableQuizView dr : droppableWordViews) {
                dr.showResult();
            }

            // All pairs must match: with 4 pairs and 3 right the item counts as wrong and the
            // panel shows getAnswer().
            if (correctAnswerDroppableCount == draggingWordViews.size()) { //correct item
                this.app.quizSession.setCorrectCount(this.app.quizSession.getCorrectCount() + 1);

                String result = question.getHint();

                //show correct title
                String[] results = result.split("-");

                resultTitleText.setText(results[0]);
                if (results.length > 1) {
                    resultSubtitleText.setText(results[1]);
                } else {
                    resultSubtitleText.setText("");
                }

                correctResultContainer.setVisibility(View.VISIBLE);
                wrongResultContainer.setVisibility(View.INVISIBLE);

            } else { //wrong item
                this.app.quizSession.setWrongCount(this.app.quizSession.getWrongCount() + 1);

                //show wrong title
                wrongResultTitleText.setText(question.getAnswer());
                correctResultContainer.setVisibility(View.INVISIBLE);
                wrongResultContainer.setVisibility(View.VISIBLE);
            }

            showResult();
        }
    }

    /**
     * Grades an idom item like checkPairs, with the slot count taken from answerWordsViews, one
     * per title word; for a 3-word title, 3 filled slots of which 2 match is graded wrong.
     */
    private void checkIdom() {
        if (droppablePairCount == answerWordsViews.size()) {
            for (DraggableQuizView dr : answerWordsViews) {
                dr.showResult();
            }

            if (correctAnswerDroppableCount == answerWordsViews.size()) { //correct item
                this.app.quizSession.setCorrectCount(this.app.quizSession.getCorrectCount() + 1);

                String result = question.getHint();

                //show correct title
                String[] results = result.split("-");

                resultTitleText.setText(results[0]);
                if (results.length > 1) {
                    resultSubtitleText.setText(results[1]);
                } else {
                    resultSubtitleText.setText("");
                }

                correctResultContainer.setVisibility(View.VISIBLE);
                wrongResultContainer.setVisibility(View.INVISIBLE);

            } else { //wrong item
                this.app.quizSession.setWrongCount(this.app.quizSession.getWrongCount() + 1);

                //show wrong title
                wrongResultTitleText.setText(question.getAnswer());
                correctResultContainer.setVisibility(View.INVISIBLE);
                wrongResultContainer.setVisibility(View.VISIBLE);
            }

            showResult();
        }
    }

    /**
     * Moves question to the session's current item through bindQuestionHeader, hides both
     * containers and shows only the one for the item's mode before building its views.
     */
    private void showCurrentQuestion() {

        bindQuestionHeader();


        normalQuestionContainer.setVisibility(View.INVISIBLE);
        dragQuestionContainer.setVisibility(View.INVISIBLE);
        //setup question
        if (question.getScore() == modePairing) {
            dragQuestionContainer.setVisibility(View.VISIBLE);
            setupDropPairs();
        } else if (question.getScore() == modeIdom) {
            dragQuestionContainer.setVisibility(View.VISIBLE);
            setupIdom();
        } else {
            normalQuestionContainer.setVisibility(View.VISIBLE);
            setupChoices();
        }

        // The drop row runs horizontally for the idom slots with their spacers and vertically for
        // the stacked full-width pair slots.
        if (question.getScore() == modeIdom) {
            dropContainer.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            dropContainer.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * Lights the Submit image once every slot is filled: the count is compared with the loose-word
     * count, which in pairing mode equals the slot count, and in idom mode also with the
     * answer-slot count from answerWordsViews.
     */
    private void updateSubmitButton() {
        boolean isReadyToSubmit = false;

        if ((draggingWordViews != null && droppablePairCount == draggingWordViews.size()) || (question.getScore() == modeIdom && answerWordsViews != null && droppablePairCount == answerWordsViews.size())) {
            isReadyToSubmit = true;
        }

        // Only the image changes; the click listener stays set, which is why each check method
        // tests the filled count itself.
        btnSubmitQuiz.setImageResource(isReadyToSubmit ? R.drawable.quiz_footer_submit_selected : R.drawable.quiz_footer_submit_disabled);
    }

    /**
     * While getAnsweredCount() is below getQuestionCount(), Submit is only swapped for Next.
     * Otherwise the end-of-level dialog is shown.
     */
    private void showResult() {
        // more questions left in this level
        if (this.app.quizSession.getAnsweredCount() < this.app.quizSession.getQuestionCount()) {
            // Next replaces Submit, so the graded item cannot be submitted again before resetQuiz.
            btnSubmitQuiz.setVisibility(View.INVISIBLE);
            btnNextQuiz.setVisibility(View.VISIBLE);
        } else {
            this.dialogTextExit = "Exit";
            String tryAgainText = "Try again";
            String passText = "Next level";

            // Passed only when getCorrectCount() equals getQuestionCount(). 4 right of 5 gives
            // "Score 4/5" and the failure dialog.
            if (this.app.quizSession.getCorrectCount() == this.app.quizSession.getQuestionCount()) {
                dialogTitle = "Congratulation!";
                // Moves to the next level via setCurrentLevel(getQuizType(), getLevel() + 1) only
                // while getLevel() is below getMaxLevel(). Either label runs retryLevel.
                if (this.app.quizSession.getLevel() < this.app.quizSession.getMaxLevel()) {
                    // set next level
                    this.app.setCurrentLevel(this.app.quizSession.getQuizType(), this.app.quizSession.getLevel() + 1);
                    // setCurrentLevel has run while the dialog is built, before any button is
                    // pressed, so it has run whichever button is then chosen, Exit included.
                    this.dialogAction = passText;
                } else {
                    // last level already reached
                    this.dialogAction = tryAgainText;
                }
                this.dialogMessage = "You passed level " + this.app.quizSession.getLevel() + ". \n Score " + this.app.quizSession.getCorrectCount() + "/" + this.app.quizSession.getQuestionCount() + ".";
            } else {
                dialogTitle = "Failed to pass level";
                this.dialogAction = tryAgainText;
                this.dialogMessage = "You failed to pass  level " + this.app.quizSession.getLevel() + ". \n Score " + this.app.quizSession.getCorrectCount() + "/" + this.app.quizSession.getQuestionCount() + ". Please try again.";
            }

            MessageDialogBuilder builder = new MessageDialogBuilder(QuizActivity.this);
            builder.setTitle(dialogTitle);
            builder.setMessage(dialogMessage);
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);

            builder.setPositiveButton(dialogTextExit, new MessageDialogButtonListener() {
                @Override
                public void onClick(MessageDialog dialog) {
                    // overridePendingTransition is called right after finish() so the slide-out
                    // applies to this exit.
                    finish();
                    overridePendingTransition(R.anim.staystill, R.anim.slide_out_bottom);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(dialogAction, new MessageDialogButtonListener() {
                @Override
                public void onClick(MessageDialog dialog) {
                    // retryLevel restarts the session and rebuilds the views before the dialog is
                    // dismissed.
                    retryLevel();
                    dialog.dismiss();
                }
            });
            MessageDialog dialog = builder.build();
            dialog.show();
        }
    }

    /**
     * Asks before leaving mid-level; Exit closes the activity the same way the end-of-level dialog
     * does, while Cancel only dismisses and leaves the quiz as it was.
     */
    private void confirmExit() {

        String title = "Do you wish to exit?";
        String message = "You will lose all progress. \n Do you really want to exit?";
        String exitText = "Exit";
        String cancelText = "Cancel";

        MessageDialogBuilder builder = new MessageDialogBuilder(QuizActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);

        builder.setPositiveButton(exitText, new MessageDialogButtonListener() {
            @Override
            public void onClick(MessageDialog dialog) {
                finish();
                overridePendingTransition(R.anim.staystill, R.anim.slide_out_bottom);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(cancelText, new MessageDialogButtonListener() {
            @Override
            public void onClick(MessageDialog dialog) {
                dialog.dismiss();
            }
        });

        MessageDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Maps a touched area back to its pair slot by reference identity, and returns null when the
     * button belongs to no slot in droppableWordViews.
     */
    private DroppableQuizView findDroppableByButton(Button button) {
        for (DroppableQuizView dr : droppableWordViews) {
            if (dr.getDroppableArea() == button) return dr;
        }
        return null;
    }

    /**
     * The index is getAnsweredCount(), the right plus the wrong answers; exactly one of them grows
     * per answered question. With 2 correct and 1 wrong the index is 3, the fourth item. List.get
     * throws IndexOutOfBoundsException once the sum reaches the list size.
     */
    private void loadCurrentQuestion() {
        this.question = this.app.quizSession.getItems().get(this.app.quizSession.getAnsweredCount());
    }

    /**
     * Must run before any mode setup, since it is what moves question to the current item. The
     * title reads like "<category> (Lv. 3)" for session level 3, and the prompt goes to both
     * containers so whichever one is visible shows it.
     */
    private void bindQuestionHeader() {
        this.loadCurrentQuestion();
        // The item's getLevel() is its quiz type, 1-based here: type 1 reads categories entry 0.
        this.questionTitleText.setText(this.app.categories.get(this.question.getLevel() - 1) + " (Lv. " + this.app.quizSession.getLevel() + ")");
        this.questionText.setText(this.question.getPrompt());
        this.questionDragText.setText(this.question.getPrompt());
    }

    /**
     * Builds an idom item: one empty answer slot per word of the trimmed title, in title order,
     * and one loose word per tag in the flexbox. Both counters start at zero here, since resetQuiz
     * leaves them as they were.
     */
    private void setupIdom() {
        Collections.shuffle(this.question.getTags());
        answerWordsViews = new ArrayList<>();
        draggingWordViews = new ArrayList<>();
        droppablePairCount = 0;
        correctAnswerDroppableCount = 0;

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int w;
        int paddingMargin = DimensionUtils.dpToPx(QuizActivity.this, 50);
        // split(" ") on a trimmed string yields at least one element, so the division below never
        // divides by zero; two spaces in a row give an empty word and a slot whose correct text is
        // "".
        idomWords = this.question.getTitle().trim().split(" ");
        int drawingWidth = screenWidth - paddingMargin;
        // Slots share the width left after the margin: if dpToPx(…, 50) returns 150 on a 1080 px
        // wide screen, a 3-word title gets 930 / 3 = 310 px per slot.
        w = drawingWidth / idomWords.length;
        for (String word : idomWords) {
            DraggableQuizView answerSlot = new DraggableQuizView(QuizActivity.this, null);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
            answerSlot.setLayoutParams(p);
            answerSlot.setCorrectText(word);
            answerSlot.setText("");
            answerWordsViews.add(answerSlot);
        }

        for (int i = 0; i < this.question.getTags().size(); i++) {
            QuizTag tag = this.question.getTags().get(i);
            DraggableQuizView wordView = new DraggableQuizView(QuizActivity.this, null);
            wordView.setText(tag.getText());
            // Loose words are getTargetSize() wide and 56 dp tall.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(wordView.getTargetSize(), DimensionUtils.dpToPx(QuizActivity.this, 56));
            wordView.setLayoutParams(p);
            draggingWordViews.add(wordView);
        }

        // Shuffling the views after the tags were shuffled keeps the word order unrelated to the
        // title order.
        Collections.shuffle(draggingWordViews);
        for (DraggableQuizView dr : draggingWordViews) {
            setupWordDrag(dr);
            idomQuestionContainer.addView(dr, dr.getLayoutParams());
        }

        int index = 0;
        for (DraggableQuizView dr : answerWordsViews) {
            index++;
            setupAnswerSlot(dr);
            dropContainer.addView(dr, dr.getLayoutParams());

            // A weighted spacer goes between slots but not after the last one, so 3 slots get 2
            // spacers.
            if (index < answerWordsViews.size()) {
                Space spacer = new Space(QuizActivity.this);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                spacer.setLayoutParams(p);
                dropContainer.addView(spacer, spacer.getLayoutParams());
            }
        }
    }

    /**
     * Builds a pairing item: for each pair a slot showing getLeft() and built with getRight(), and
     * a loose word showing getRight(). Slots and words are shuffled separately, so their orders
     * are independent.
     */
    private void setupDropPairs() {
        // Shuffles the item's own pair list in place, so the new order stays on the item.
        Collections.shuffle(question.getPairs());
        droppablePairs = new ArrayList<>();
        droppableWordViews = new ArrayList<>();
        draggingWordViews = new ArrayList<>();
        droppablePairCount = 0;
        correctAnswerDroppableCount = 0;
        for (int i = 0; i < question.getPairs().size(); i++) {
            QuizPair pair = this.question.getPairs().get(i);
            droppablePairs.add(pair);
            DroppableQuizView droppableQuizView = new DroppableQuizView(QuizActivity.this, null, pair.getRight());
            droppableQuizView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            droppableQuizView.setQuestion(pair.getLeft());
            droppableWordViews.add(droppableQuizView);

            DraggableQuizView wordView = new DraggableQuizView(QuizActivity.this, null);
            wordView.setText(pair.getRight());

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(wordView.getTargetSize(), DimensionUtils.dpToPx(QuizActivity.this, 56));
            wordView.setLayoutParams(p);
            draggingWordViews.add(wordView);
        }

        Collections.shuffle(droppableWordViews);
        Collections.shuffle(draggingWordViews);

        // Loose words use the same flexbox as idom mode, while the slots fill dropContainer at
        // full width, stacked.
        for (DraggableQuizView dr : draggingWordViews) {
            setupWordDrag(dr);
            idomQuestionContainer.addView(dr, dr.getLayoutParams());
        }

        for (DroppableQuizView dr : droppableWordViews) {
            setupDroppableSlot(dr);
            dropContainer.addView(dr, dr.getLayoutParams());
        }

    }

    /**
     * Adds one full-width button, 56 dp tall with a 10 dp top margin, per option in list order, so
     * button i in optionButtons stands for option i.
     */
    private void setupChoices() {
        optionButtons = new ArrayList<>();
        for (int i = 0; i < question.getOptions().size(); i++) {
            QuizOption option = this.question.getOptions().get(i);
            // If several options are flagged the last one wins; if none is, the index stays at the
            // 0 resetQuiz set.
            if (option.isSelected()) {
                correctChoiceIndex = i;
            }

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(QuizActivity.this, 56));
            p.topMargin = DimensionUtils.dpToPx(QuizActivity.this, 10);

            Button btn = new Button(QuizActivity.this);
            btn.setText(option.getLabel());
            btn.setTextColor(Color.parseColor("#153E53"));

            Typeface nt = Typeface.createFromAsset(getAssets(), "fonts/gotham_narrow_medium.otf");
            btn.setTypeface(nt, Typeface.BOLD);
            btn.setTextSize(TextSizeUtils.scaleTextSize(QuizActivity.this, 5.0F));
            btn.setBackgroundResource(R.drawable.quiz_answer_box_initial);
            btn.setGravity(Gravity.CENTER);

            // Copied into a final local because the lambda cannot capture the loop variable i,
            // which changes.
            final int buttonIndex = i;
            btn.setOnClickListener(view -> {
                selectChoice(buttonIndex, btn);
            });

            normalQuestionContainer.addView(btn, p);
            optionButtons.add(btn);
        }
    }

    private void onNextClicked() {
        resetQuiz();
    }

    /**
     * Removes the views of the item just shown, resets the choice state and the footer, then
     * builds the item the session now points to. question still holds the previous item here, so
     * the mode test below refers to the views being removed.
     */
    private void resetQuiz() {
        // Some views may not have been created yet, so each one is null-checked.

        if (question.getScore() != modePairing && optionButtons != null) {
            for (Button btn : optionButtons) {
                if (normalQuestionContainer != null) {
                    normalQuestionContainer.removeView(btn);
                }
            }
        }

        if (droppableWordViews != null && dropContainer != null) {
            for (DroppableQuizView dr : droppableWordViews) {
                dropContainer.removeView(dr);
            }
            droppableWordViews.clear();
        }

        if (answerWordsViews != null && dropContainer != null) {
            for (DraggableQuizView dr : answerWordsViews) {
                dropContainer.removeView(dr);
            }
            answerWordsViews.clear();
        }

        if (dropContainer != null) {
            // Also removes the idom spacers, which no list holds.
            dropContainer.removeAllViews();
        }

        if (draggingWordViews != null && idomQuestionContainer != null) {
            for (DraggableQuizView dr : draggingWordViews) {
                idomQuestionContainer.removeView(dr);
            }
            draggingWordViews.clear();
        }

        // The drag counters are left alone here; setupIdom and setupDropPairs zero them when
        // showCurrentQuestion rebuilds.
        correctChoiceIndex = 0;
        selectedChoiceIndex = -1;
        isQuizAnswered = false;
        isSelectedChoiceCorrect = false;
        btnNextQuiz.setVisibility(View.INVISIBLE);
        btnSubmitQuiz.setVisibility(View.VISIBLE);
        correctResultContainer.setVisibility(View.INVISIBLE);
        wrongResultContainer.setVisibility(View.INVISIBLE);
        btnSubmitQuiz.setImageResource(R.drawable.quiz_footer_submit_disabled);

        // Loads the next item through getAnsweredCount(), which the check method already raised by
        // one.
        showCurrentQuestion();
    }

    /**
     * startQuiz must run first, because resetQuiz then reads the item at whatever
     * getAnsweredCount() the restarted session reports.
     */
    private void retryLevel() {
        //Replay questions on current level
        this.app.startQuiz(this.app.quizSession.getQuizType());
        resetQuiz();
    }

    /**
     * Records the picked option and whether it is the correct one; all buttons return to the
     * initial look before the chosen one is highlighted, so at most one shows as selected. Ignored
     * once checkChoice has graded the item.
     */
    private void selectChoice(int index, Button btn) {
        if (!isQuizAnswered) {
            selectedChoiceIndex = index;
            isSelectedChoiceCorrect = index == correctChoiceIndex;

            for (Button abtn : optionButtons) {
                abtn.setBackgroundResource(R.drawable.quiz_answer_box_initial);
            }

            btn.setBackgroundResource(R.drawable.quiz_answerbox_selected);
            btnSubmitQuiz.setImageResource(R.drawable.quiz_footer_submit_selected);
        }
    }

    /**
     * Makes a filled pair slot's area draggable. The listener does not check the touch action, so
     * any touch event on the area starts a drag with the area itself as the shadow and marks its
     * slot as the drag source.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupDroppableDrag(DroppableQuizView view) {
        view.getDroppableArea().setOnTouchListener((view1, motionEvent) -> {
            ClipData.Item item = new ClipData.Item((String) view1.getTag());

            ClipData dragData = new ClipData(
                    (String) view1.getTag(),
                    new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                    item
            );

            View.DragShadowBuilder d = new View.DragShadowBuilder(view1);
            // startDragAndDrop exists from API 24 (N); older versions use startDrag, which it
            // replaced.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                view1.startDrag(dragData, d, null, 0);
            } else {
                view1.startDragAndDrop(dragData, d, null, 0);
            }

            // The cast expects the area to be a Button, which findDroppableByButton matches by
            // reference; clearing selectedDraggingView sends the drop handlers down their
            // slot-to-slot branch.
            selectedDraggingDroppableView = findDroppableByButton((Button) view1);
            selectedDraggingView = null;
            return true;
        });
    }

    /**
     * Makes a loose word, or a filled idom answer slot, draggable; as with the pair areas, any
     * touch event starts the drag and records the view as the drag source.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupWordDrag(DraggableQuizView view) {
        view.setOnTouchListener((view1, motionEvent) -> {
            ClipData.Item item = new ClipData.Item((String) view1.getTag());

            ClipData dragData = new ClipData(
                    (String) view1.getTag(),
                    new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                    item
            );
            View.DragShadowBuilder d = new View.DragShadowBuilder(view1);


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                view1.startDrag(dragData, d, null, 0);
            } else {
                view1.startDragAndDrop(dragData, d, null, 0);
            }

            selectedDraggingDroppableView = null;
            selectedDraggingView = (DraggableQuizView) view1;

            // Only a loose word hides while dragged; a filled answer slot holds a snapped word and
            // stays visible until its text moves.
            if (view.getSnappedDraggableQuizView() == null) {
                view1.setVisibility(View.INVISIBLE);
            }

            return true;
        });
    }

}
