/*
 * Robolectric tests of the start screen and of the application data it relies on. One test checks
 * what QBookApplication loads at start. The others save a level on the shared application before
 * building QBookActivity, because the quiz reads that level when it starts. They then open the
 * drawer and the Quiz submenu with real clicks and pick categories, checking which activity
 * starts. The drawer test sends raw touches to CustomDrawerLayout and, because no frames are
 * drawn, settles each slide by advancing the looper and calling computeScroll.
 */
package com.welbebex.android.qbook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welbebex.android.qbook.CustomDrawerLayout;
import com.welbebex.android.qbook.HKY0003.R;
import com.welbebex.android.qbook.QBookApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QBookActivityTest {

    @Test
    public void applicationLoadsQuestionBankCategoriesAndSettings() {
        // These values come from the question bank and settings that the test build loads: two
        // categories, a bank scorer of 2, two levels for quiz type 1, and English as the default
        // language.
        QBookApplication app = (QBookApplication) RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList("Vocabulary", "Idioms"), app.categories);
        assertEquals(2, app.questionBank.getScorer().computeScore());
        assertEquals(2, app.getMaxLevel(1));
        assertEquals("en", QBookApplication.getSettings().getDefaultLanguageName());
    }

    @Test
    public void categoryFromQuizSubmenuStartsQuizAtSavedLevel() {
        QBookApplication app = (QBookApplication) RuntimeEnvironment.getApplication();
        // The level is saved before the activity is built, so picking Vocabulary starts level 2
        // rather than level 1.
        app.setCurrentLevel(1, 2);
        QBookActivity activity = Robolectric.buildActivity(QBookActivity.class).setup().get();
        // onResume has already run during setup, so the application names this activity as both
        // current and foreground.
        assertSame(activity, QBookApplication.getCurrentActivity());
        assertSame(activity, QBookApplication.getForegroundActivity());

        openQuizSubmenu(activity);
        ListView categories = activity.findViewById(R.id.listCategories);
        // Position 0 is Vocabulary, which becomes quiz type 1.
        categories.performItemClick(categories.getChildAt(0), 0, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), started.getComponent().getClassName());
        // The started intent drives a real QuizActivity, whose title shows that the saved level
        // was used.
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, started).setup().get();
        assertEquals("Vocabulary (Lv. 2)", ((TextView) quiz.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(2, app.quizSession.getItems().get(0).getScore());
    }

    @Test
    public void categoryWithNoQuestionsAtItsLevelStartsNoQuiz() {
        // The idioms go up to level 1 only.
        ((QBookApplication) RuntimeEnvironment.getApplication()).setCurrentLevel(2, 2);
        QBookActivity activity = Robolectric.buildActivity(QBookActivity.class).setup().get();
        openQuizSubmenu(activity);
        ListView categories = activity.findViewById(R.id.listCategories);
        // Position 1 is Idioms, quiz type 2, at level 2, which holds no questions, so no activity
        // is started.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tapsRightOfDrawerCloseItButNotOnSubmenuOrLogo() {
        QBookActivity activity = Robolectric.buildActivity(QBookActivity.class).setup().get();
        CustomDrawerLayout layout = activity.findViewById(R.id.drawerLayout);
        // Tap points are given in dp and scaled, so they land at the same place in the layout at
        // any test density.
        float density = activity.getResources().getDisplayMetrics().density;

        openQuizSubmenu(activity);
        // With the submenu open, this point lies on the category list beside the menu, so the
        // drawer stays open and Quiz stays the open submenu.
        tap(layout, 210 * density, 300 * density);
        assertTrue(activity.isDrawerOpen());
        assertEquals("Quiz", activity.getOpenSubmenu());

        View logo = activity.findViewById(R.id.imgLogo);
        int[] logoTaps = {0};
        // The host is replaced by a wrapper that counts logo taps and forwards every call to the
        // activity, so the layout behaves as before.
        layout.setDrawer(new DrawerHost() {
            public boolean isDrawerOpen() { return activity.isDrawerOpen(); }
            public void closeDrawer() { activity.closeDrawer(); }
            public String getOpenSubmenu() { return activity.getOpenSubmenu(); }
            public void onLogoTapped() { logoTaps[0]++; activity.onLogoTapped(); }
        });
        // The logo's own centre is passed in layout coordinates, which assumes the logo sits at
        // the layout's top-left corner.
        tap(layout, logo.getWidth() / 2f, logo.getHeight() / 2f);
        assertEquals(1, logoTaps[0]);
        // The state is read only after the closing slide has run to its end.
        settle(activity);
        assertFalse(activity.isDrawerOpen());
        // The logo tap went through closeDrawer, so the submenu name is cleared too.
        assertEquals("", activity.getOpenSubmenu());

        activity.findViewById(R.id.btnMenu).performClick();
        settle(activity);
        assertTrue(activity.isDrawerOpen());
        // This is the same point, but with no submenu open it falls right of the drawer, so the
        // drawer closes.
        tap(layout, 210 * density, 300 * density);
        settle(activity);
        assertFalse(activity.isDrawerOpen());
    }

    /**
     * Opens the drawer with the menu button and waits for the slide before tapping Quiz, since the
     * drawer has to be open; the last idle runs whatever the click posted.
     */
    private static void openQuizSubmenu(QBookActivity activity) {
        activity.findViewById(R.id.btnMenu).performClick();
        settle(activity);
        assertTrue(activity.isDrawerOpen());
        activity.findViewById(R.id.txtQuiz).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped by hand once its time is up. */
    private static void settle(QBookActivity activity) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // computeScroll is what a drawn frame would call to move the drawer to its end position;
        // the next idle runs whatever that move posted.
        activity.findViewById(R.id.drawerLayout).computeScroll();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends a down and then an up at the same point and time, in the view's own coordinates, which
     * the layout reads as a tap; each event goes back to its pool after dispatch.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
