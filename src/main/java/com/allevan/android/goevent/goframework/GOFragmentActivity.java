/*
 * setupMenuBar builds a back button that calls onBackPressed and a single-line title, hands both
 * to a MenuBar and hides the action bar's own title. It does this only when the layout contains
 * R.id.toolbar; otherwise menuBar, backButton and titleView stay null, which is why the later
 * methods check for null. onTitleChanged keeps the centre title in step with the activity title.
 * resetMenuBar puts the title back and clears the custom buttons the current screen set.
 */
package com.allevan.android.goevent.goframework;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCFragmentActivity;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

/**
 * Base of the secondary activities of the app: a MenuBar on the layout's toolbar with a back
 * button on the left and the activity title in the center.
 */
public abstract class GOFragmentActivity extends GCFragmentActivity implements MenuBarOwner {

    protected MenuBar menuBar;
    protected ImageView backButton;
    private TextView titleView;

    /**
     * Builds the MenuBar on R.id.toolbar; call it after setContentView.
     */
    @Override
    protected void setupMenuBar() {
        if (findViewById(R.id.toolbar) == null) {
            return;
        }
        backButton = new ImageView(this);
        backButton.setImageDrawable(new AutoColorDrawableAutoPressed(this, "menubar_button_leftarrow", "menubar_global"));
        backButton.setContentDescription(GOTextManager.from(this).getString(100101));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setTextColor(GOColorManager.from(this).getColor("menubar_global"));
        // This is the title at setup time; later changes arrive through onTitleChanged.
        titleView.setText(getTitle());

        menuBar = new MenuBar(this, backButton, null);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        menuBar.setCenterView(titleView);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public MenuBar getMenuBar() {
        return menuBar;
    }

    @Override
    public void resetMenuBar() {
        // There is nothing to reset when setupMenuBar found no toolbar.
        if (menuBar == null) {
            return;
        }
        menuBar.setCenterView(titleView);
        menuBar.setCustomLeftButton(null);
        menuBar.setCustomRightButton(null);
    }
}
