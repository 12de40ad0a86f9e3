/*
 * Robolectric tests of the quiz screen: choice answers, the pass and fail dialogs, the exit
 * dialog, and the drag-based pairing and idiom questions. start saves a level, starts the session
 * on the application and only then builds QuizActivity, which shows that session. current always
 * reads the session's next unanswered item, so helpers that call it must run before submitting.
 * Because Robolectric delivers no drag events, drag touches the source to begin the view's drag
 * and then sends started, drop and ended events at the target's centre through the window's root
 * view.
 */
package com.welbebex.android.qbook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbebex.android.qbook.HKY0003.R;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.quiz.DraggableQuizView;
import com.welbebex.android.qbook.quiz.DroppableQuizView;
import com.welbebex.android.qbook.quiz.QuizItem;
import com.welbebex.android.qbook.quiz.QuizPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    private QBookApplication app;
    private QuizActivity activity;

    @Test
    public void rightAndWrongChoiceThenFailingKeepsTheLevel() {
        start(1, 1);
        // The hint holds the result title and subtitle joined by a dash; the right-answer screen
        // shows the two parts.
        String[] hint = current().getHint().split("-");
        answerChoice(true);
        assertVisible(R.id.correctResultContainer);
        assertEquals(hint[0], text(R.id.txtResultTitle));
        assertEquals(hint[1], text(R.id.txtResultSubtitle));
        click(R.id.btnNext);

        QuizItem second = current();
        // One wrong answer out of the level's two fails it, and the dialog appears straight after
        // submitting.
        answerChoice(false);
        assertVisible(R.id.wrongResultContainer);
        assertEquals(second.getAnswer(), text(R.id.txtWrongResultTitle));

        assertEquals("Failed to pass level", dialogTitle());
        // The negative button keeps level 1 and restarts the session: nothing is answered and the
        // title is unchanged.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, app.getCurrentLevel(1));
        assertEquals(0, app.quizSession.getAnsweredCount());
        assertEquals("Vocabulary (Lv. 1)", text(R.id.txtTitle));
    }

    @Test
    public void passingALevelSavesTheNextAndNextLevelStartsIt() {
        start(1, 1);
        answerChoice(true);
        click(R.id.btnNext);
        answerChoice(true);

        // Two right answers pass level 1, and level 2 is saved as soon as the dialog shows, before
        // any button is pressed.
        assertEquals("Congratulation!", dialogTitle());
        assertEquals(2, app.getCurrentLevel(1));
        // Here the negative button starts level 2, whose first item is a drag question.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Vocabulary (Lv. 2)", text(R.id.txtTitle));
        assertVisible(R.id.dragQuestionContainer);
    }

    @Test
    public void levelWithFewerQuestionsThanTheCountIsPassedByAnsweringThem() {
        app = (QBookApplication) RuntimeEnvironment.getApplication();
        // Removing one of level 1's two questions from the bank leaves one, so answering that one
        // alone has to pass the level.
        app.questionBank.getItems().remove(app.getQuestionsForLevel(1, 1).get(0));
        start(1, 1);
        answerChoice(true);
        assertEquals("Congratulation!", dialogTitle());
    }

    @Test
    public void exitAsksFirstAndCancelKeepsTheQuiz() {
        start(1, 1);
        // The dialog must appear on each press: the first exit is cancelled and the activity keeps
        // running, the second is confirmed and finishes it.
        click(R.id.btnExit);
        assertEquals("Do you wish to exit?", dialogTitle());
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        click(R.id.btnExit);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pairingAnsweredRightAfterAMoveAndADragOut() {
        // Quiz type 1 at level 2 is the pairing level.
        start(1, 2);
        List<QuizPair> pairs = current().getPairs();
        DroppableQuizView[] slots = new DroppableQuizView[pairs.size()];
        // Slots are matched to pairs by their left-hand text, so slots[i] holds pair i's left word
        // whatever order the container uses.
        for (View child : children(R.id.droppableContainer)) {
            DroppableQuizView slot = (DroppableQuizView) child;
            String left = ((Button) slot.findViewById(R.id.btnQuestion)).getText().toString();
            for (int i = 0; i < pairs.size(); i++) {
                if (pairs.get(i).getLeft().equals(left)) {
                    slots[i] = slot;
                }
            }
        }

        // Pair 0's answer is first dropped in the wrong slot, 1, then moved from slot 1's area
        // into slot 0, where it belongs.
        drag(word(pairs.get(0).getRight()), slots[1]);
        drag(slots[1].getDroppableArea(), slots[0]);
        // The emptied slot starts no drag.
        drag(slots[1].getDroppableArea(), activity.findViewById(R.id.txtTitle));
        // Each remaining answer goes to its own slot, which fills slot 1 again after the move
        // emptied it.
        for (int i = 1; i < pairs.size(); i++) {
            drag(word(pairs.get(i).getRight()), slots[i]);
        }
        // Dragging a filled slot onto the title clears it and makes its word visible in the word
        // bank again.
        drag(slots[1].getDroppableArea(), activity.findViewById(R.id.txtTitle));
        assertEquals(View.VISIBLE, word(pairs.get(1).getRight()).getVisibility());
        drag(word(pairs.get(1).getRight()), slots[1]);

        click(R.id.btnSubmit);
        assertVisible(R.id.correctResultContainer);
        // After submitting, every slot must hold its right answer, including the one that was
        // moved.
        for (DroppableQuizView slot : slots) {
            assertTrue(slot.isAnswerCorrect());
        }
    }

    @Test
    public void idiomAnsweredRightAfterAMove() {
        // Quiz type 2 at level 1 is the idiom level; the words of its title are the pieces to put
        // in order.
        start(2, 1);
        String[] words = current().getTitle().split(" ");
        List<DraggableQuizView> slots = new ArrayList<>();
        // Only DraggableQuizView children are slots; the spacers between them are skipped.
        for (View child : children(R.id.droppableContainer)) {
            if (child instanceof DraggableQuizView) {
                slots.add((DraggableQuizView) child);
            }
        }

        // The first word goes into the second slot and is then moved into the first.
        drag(word(words[0]), slots.get(1));
        drag(slots.get(1), slots.get(0));
        // The emptied slot starts no drag, so it neither hides nor moves.
        touch(slots.get(1));
        assertEquals(View.VISIBLE, slots.get(1).getVisibility());
        for (int i = 1; i < words.length; i++) {
            drag(word(words[i]), slots.get(i));
        }

        click(R.id.btnSubmit);
        assertVisible(R.id.correctResultContainer);
        for (DraggableQuizView slot : slots) {
            assertTrue(slot.isCorrect());
        }
    }

    @Test
    public void pairingAfterAnIdiomIsNotReadyToSubmitWithEmptySlots() {
        start(2, 1);
        // The session's second item is swapped for level 2's pairing question, so a pairing
        // follows an idiom in the same container.
        app.quizSession.getItems().set(1, app.getQuestionsForLevel(1, 2).get(0));
        String[] words = current().getTitle().split(" ");
        List<View> slots = children(R.id.droppableContainer);
        for (int i = 0; i < words.length; i++) {
            // Spacers stand between the idiom's slots.
            drag(word(words[i]), slots.get(2 * i));
        }
        // Submitting and then pressing Next moves on to the pairing question.
        click(R.id.btnSubmit);
        click(R.id.btnNext);

        DroppableQuizView slot = (DroppableQuizView) children(R.id.droppableContainer).get(0);
        // One slot is filled and then emptied again, which leaves every slot empty, so submit must
        // show its disabled image.
        drag(word(current().getPairs().get(0).getRight()), slot);
        drag(slot.getDroppableArea(), activity.findViewById(R.id.txtTitle));
        ImageButton submit = activity.findViewById(R.id.btnSubmit);
        assertEquals(R.drawable.quiz_footer_submit_disabled, shadowOf(submit.getDrawable()).getCreatedFromResId());
    }

    /**
     * The level has to be saved before startQuiz, which uses it to fill the session; the activity
     * is built last and shows that session.
     */
    private void start(int quizType, int level) {
        app = (QBookApplication) RuntimeEnvironment.getApplication();
        app.setCurrentLevel(quizType, level);
        app.startQuiz(quizType);
        activity = Robolectric.buildActivity(QuizActivity.class).setup().get();
    }

    /**
     * The item being asked follows those already answered; with answeredCount 0 it is the first
     * item.
     */
    private QuizItem current() {
        return app.quizSession.getItems().get(app.quizSession.getAnsweredCount());
    }

    /**
     * Child 0 of the question container is not an option, so it is dropped and the remaining views
     * line up with current().getOptions(). The first option whose isSelected equals right is
     * clicked, then the answer is submitted.
     */
    private void answerChoice(boolean right) {
        List<View> options = children(R.id.normalQuestionContainer);
        options.remove(0);
        for (int i = 0; i < options.size(); i++) {
            if (current().getOptions().get(i).isSelected() == right) {
                options.get(i).performClick();
                break;
            }
        }
        click(R.id.btnSubmit);
    }

    private List<View> children(int id) {
        ViewGroup group = activity.findViewById(id);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            views.add(group.getChildAt(i));
        }
        return views;
    }

    /**
     * Fails the test with the missing text instead of returning null; the word bank keeps its
     * views even while their words sit in slots.
     */
    private DraggableQuizView word(String text) {
        for (View child : children(R.id.flexBoxLayout)) {
            if (((DraggableQuizView) child).getText().equals(text)) {
                return (DraggableQuizView) child;
            }
        }
        throw new AssertionError("no word " + text);
    }

    /**
     * Sends a single down at (1, 1) in the view's coordinates; that is all drag needs to begin a
     * view's drag, so no up is sent.
     */
    private void touch(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }

    /** Robolectric's startDragAndDrop sends no events, so the drag's events are sent to the root. */
    private void drag(View source, View target) {
        touch(source);
        // Runs whatever the touch posted before the drag events arrive.
        ShadowLooper.idleMainLooper();
        int[] location = new int[2];
        target.getLocationInWindow(location);
        // The drop point is the target's centre in window coordinates, where the root view's
        // dispatch finds the target.
        float x = location[0] + target.getWidth() / 2f;
        float y = location[1] + target.getHeight() / 2f;
        // The events go in the order a real drag sends them, all at the drop point, with ended
        // reporting a successful drop.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            DragEvent event = DragEvent.obtain(action, x, y, 0, 0, 0, null, null, null, null, null, true);
            activity.getWindow().getDecorView().dispatchDragEvent(event);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idling after the click lets posted work, such as showing a dialog, finish before the test
     * checks.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertVisible(int id) {
        assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }

    /**
     * Reads the newest AlertDialog, so it must be called after the dialog being checked has been
     * shown.
     */
    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
