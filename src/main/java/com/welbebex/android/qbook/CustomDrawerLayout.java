/*
 * A DrawerLayout that watches touches without consuming them. It closes the host's open drawer
 * when a touch lands to the right of the drawer view, and it forwards taps on the logo to the
 * host. The host, drawer view and logo view are set after construction. Until both the drawer view
 * and the host are set, touches are only passed to the superclass.
 */
package com.welbebex.android.qbook;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.welbebex.android.qbook.activities.DrawerHost;

public class CustomDrawerLayout extends DrawerLayout {

    private View drawerView;
    private View logoImageView;
    private DrawerHost drawer;
    /**
     * Set when a close is triggered and cleared 2000 ms later, so a burst of touches closes the
     * drawer only once.
     */
    private boolean recentlyToggled = false;
    private boolean ignoreLogoTap = false;
    private Context context;

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The superclass result is discarded. This method always returns false, so child views
        // keep receiving the events.
        super.onInterceptTouchEvent(ev);

        if (drawerView != null && drawer != null) {

            // A tap strictly inside the logo bounds while the drawer is open goes to the host once,
            // on its down event, and the gesture skips the close-on-outside check below.
            if (logoImageView != null
                    && drawer.isDrawerOpen()
                    && ev.getX() > logoImageView.getX()
                    && ev.getX() < logoImageView.getX() + logoImageView.getWidth()
                    && ev.getY() > logoImageView.getY()
                    && ev.getY() < logoImageView.getY() + logoImageView.getHeight()
                    && !ignoreLogoTap) {

                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) drawer.onLogoTapped();

                return false;
            }

            float xVal = ev.getX();
            float xOffset = 0;

            // With a submenu open the close boundary shifts right by 260 dp, for example 520 px at
            // density 2.
            if (!drawer.getOpenSubmenu().equals("")) {

                xOffset += TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, context.getResources().getDisplayMetrics());
            }

            if (xVal > drawerView.getX() + xOffset) {

                if (drawer.isDrawerOpen() && !recentlyToggled) {

                    recentlyToggled = true;
                    drawer.closeDrawer();

                    // The Handler binds to the calling thread's looper, which is the UI thread for
                    // touch events.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            recentlyToggled = false;
                        }
                    }, 2000);
                }
            }
        }

        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // DrawerLayout requires exact measure specs, so any incoming mode is forced to EXACTLY at
        // the given size.
        int widthVal = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightVal = View.MeasureSpec.getSize(heightMeasureSpec);

        int newWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthVal, View.MeasureSpec.EXACTLY);
        int newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightVal, View.MeasureSpec.EXACTLY);

        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
    }

    public void setDrawer(DrawerHost drawer) {

        this.drawer = drawer;
    }

    public void setDrawerViewWithoutIntercepting(View drawerView) {
        this.drawerView = drawerView;
    }

    public void setLogoImageView(View logoImageView) {
        this.logoImageView = logoImageView;
    }
}
