/*
 * Base activity that builds its screen in a fixed order: beforeSetContentView, setContentView with
 * getLayoutId, afterSetContentView, then toolbar setup, then a push onto ActivityStack, undone in
 * onDestroy. Subclasses supply the layout and title and may override the navigation icon, the
 * navigation click and the two content hooks.
 */
package com.sm.lib.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sm.res.R;
import com.sm.lib.ui.ActivityStack;
import com.sm.lib.widget.DebouncedClickListener;
import com.sm.lib.widget.MenuItemDebounceListener;

public abstract class BaseToolbarActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeSetContentView();
        setContentView(getLayoutId());
        afterSetContentView();

        // The layout from getLayoutId must contain R.id.toolbar; otherwise toolbar is
        // null and the next line throws.
        toolbar = findViewById(R.id.toolbar);

        TextView tvTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        // When the toolbar has its own title TextView, the title goes there; otherwise the
        // toolbar's built-in title is used.
        if (tvTitle != null) {
            setSupportActionBar(toolbar);
            tvTitle.setText(getToolbarTitle());
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        } else {
            toolbar.setTitle(getToolbarTitle());
            setSupportActionBar(toolbar);
        }
        int navigationRes = getNavigationIconRes();
        // -1 is the "no icon" value returned by default, so the toolbar's navigation icon is left
        // unset.
        if (navigationRes != -1) {
            toolbar.setNavigationIcon(navigationRes);
        }

        // Navigation clicks are debounced and forwarded to onNavigationClick, which does nothing
        // by default, so a back icon has no effect unless a subclass overrides it.
        toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                onNavigationClick(v);
            }
        });
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    /**
     * 与menu相关
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Final and returning false, so subclasses cannot handle menu items here and must use
        // setMenuItemClickListener.
        return false;
    }

    protected void onNavigationClick(View view) {
    }

    protected void setMenuItemClickListener(MenuItemDebounceListener listener) {
        // A null listener is ignored, leaving any earlier listener in place.
        if (listener != null) {
            toolbar.setOnMenuItemClickListener(listener);
        }
    }

    protected void setToolbarTitle(String title) {
        // Before onCreate has found the toolbar, this call does nothing.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    protected int getNavigationIconRes() {
        return -1;
    }

    protected void beforeSetContentView() {

    }

    protected void afterSetContentView() {

    }

    protected abstract int getLayoutId();

    protected abstract String getToolbarTitle();
}
