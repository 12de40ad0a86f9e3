/*
 * Builds the start screen from its layout and registers this activity as the drawer layout's
 * DrawerHost, so the layout's touch handling reads and closes the drawer through it. Tapping Quiz
 * records the open submenu and shows the category list, which is filled from the application's
 * categories. Tapping a category closes the drawer and asks the application to start a quiz;
 * QuizActivity opens only when the resulting session has items. closeDrawer is the one path that
 * clears the submenu state, and it is used by the layout, the logo and startQuiz alike.
 */
package com.welbebex.android.qbook.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welbebex.android.qbook.CustomDrawerLayout;
import com.welbebex.android.qbook.HKY0003.R;
import com.welbebex.android.qbook.QBookApplication;

/**
 * The start screen. Its drawer holds the menu and, beside it, the Quiz submenu listing the
 * categories; a category starts a quiz of that type.
 */
public class QBookActivity extends Activity implements DrawerHost {

    private static final String QUIZ_SUBMENU = "Quiz";

    private CustomDrawerLayout drawerLayout;
    private View drawer;
    private ListView categoryList;
    /**
     * Empty while no submenu is open; getOpenSubmenu hands this value to the drawer layout.
     */
    private String openSubmenu = "";
    private QBookApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (QBookApplication) getApplication();
        setContentView(R.layout.activity_qbook);

        drawerLayout = findViewById(R.id.drawerLayout);
        drawer = findViewById(R.id.drawer);
        categoryList = findViewById(R.id.listCategories);

        drawerLayout.setDrawer(this);
        drawerLayout.setLogoImageView(findViewById(R.id.imgLogo));
        // The submenu panel starts at the open menu's right edge.
        drawerLayout.setDrawerViewWithoutIntercepting(categoryList);

        // The menu button only slides the drawer open; the submenu stays hidden until Quiz is
        // tapped.
        findViewById(R.id.btnMenu).setOnClickListener(view -> drawerLayout.openDrawer(drawer));
        findViewById(R.id.txtQuiz).setOnClickListener(view -> {
            openSubmenu = QUIZ_SUBMENU;
            categoryList.setVisibility(View.VISIBLE);
        });

        categoryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, app.categories));
        // Quiz types are numbered from 1 in the order of the categories.
        categoryList.setOnItemClickListener((parent, view, position, id) -> startQuiz(position + 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only in onCreate, so whenever the start screen returns to
        // the front the application again names it as the current and foreground activity.
        QBookApplication.setCurrentActivity(this);
        QBookApplication.setForegroundActivity(this);
    }

    private void startQuiz(int quizType) {
        // Closing first means the drawer is shut and the submenu cleared whether QuizActivity
        // opens or the level turns out to be empty.
        closeDrawer();
        app.startQuiz(quizType);
        // A level with no questions starts no quiz.
        if (app.quizSession != null && !app.quizSession.getItems().isEmpty()) {
            startActivity(new Intent(this, QuizActivity.class));
        }
    }

    @Override
    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawer);
    }

    @Override
    public void closeDrawer() {
        // Clearing the name and hiding the list together keep getOpenSubmenu consistent with what
        // is shown.
        openSubmenu = "";
        categoryList.setVisibility(View.INVISIBLE);
        drawerLayout.closeDrawer(drawer);
    }

    @Override
    public String getOpenSubmenu() {
        return openSubmenu;
    }

    @Override
    public void onLogoTapped() {
        closeDrawer();
    }
}
