package com.meldetor.permission.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.meldetor.permission.R;
import com.meldetor.permission.base.PermissionHelper;
import com.meldetor.permission.base.adapter.PermissionPagerAdapter;
import com.meldetor.permission.base.fragment.PermissionFragment;
import com.meldetor.permission.base.listener.PermissionResultListener;
import com.meldetor.permission.base.model.PermissionModel;

import java.util.List;

/**
 * Shows one page per permission model, in order; a page's permission granted leads to the next
 * page, and after the last one {@link #onPagesFinished()} is called.
 */
public abstract class BasePermissionActivity extends FragmentActivity implements PermissionResultListener {

    /**
     * The activity is both host and listener, so every answer comes back to this class's
     * callbacks.
     */
    public final PermissionHelper permissionHelper = new PermissionHelper(this, this);
    private ViewPager pager;

    /**
     * The pages, in order.
     */
    protected abstract List<PermissionModel> getPermissionModels();

    /**
     * Listener for page changes, or null.
     */
    protected abstract ViewPager.OnPageChangeListener getPageChangeListener();

    /**
     * Theme of the screen.
     */
    protected abstract int getScreenTheme();

    /**
     * Called when the user left the page without the permission.
     */
    protected abstract void permissionIsSkipped(String permissionName);

    /**
     * Called when the permission was denied and the system will not ask for it again.
     */
    protected abstract void permissionIsPermanentlyDenied(String permissionName);

    /**
     * Called after the last page.
     */
    protected abstract void onPagesFinished();

    /**
     * Whether each page asks for its permission as soon as it shows.
     */
    protected abstract boolean asksOnShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and before the layout is inflated, or the
        // views keep the default theme.
        setTheme(getScreenTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_activity);
        pager = (ViewPager) findViewById(R.id.permission_pager);
        // The adapter and this class both index the models by position. getPermissionModels must
        // therefore return the same list, in the same order, on every call.
        pager.setAdapter(new PermissionPagerAdapter(getSupportFragmentManager(), getPermissionModels()));
        pager.setOnPageChangeListener(getPageChangeListener());
        // With no models, no page is shown, nothing is asked, and onPagesFinished is not called
        // from here.
        if (!getPermissionModels().isEmpty()) {
            show(0);
        }
    }

    private void show(int position) {
        // false jumps to the page without the scroll animation.
        pager.setCurrentItem(position, false);
        if (asksOnShow()) {
            permissionHelper.request(getPermissionModels().get(position).getPermission());
        }
    }

    /**
     * Shows the next page, or ends the screen after the last one.
     */
    private void next() {
        int position = pager.getCurrentItem() + 1;
        if (position < getPermissionModels().size()) {
            show(position);
        } else {
            onPagesFinished();
        }
    }

    /**
     * Leaves the current page without its permission.
     */
    public void skip() {
        // Reports the permission of the page in view before moving on.
        permissionIsSkipped(getPermissionModels().get(pager.getCurrentItem()).getPermission());
        next();
    }

    public void previous() {
        // On the first page this does nothing. Going back asks again when asksOnShow is true.
        if (pager.getCurrentItem() > 0) {
            show(pager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    public void onPermissionResult(String permission, boolean granted) {
        // Any granted answer moves one page on. A denial leaves the pager where it is.
        if (granted) {
            next();
        }
    }

    @Override
    public void onPermissionDenied(String permission) {
        // The explanation goes to the page in view, not to the page matching the given permission.
        getCurrentPage().showExplanation();
    }

    /**
     * The page shown now (the pager keeps its neighbours laid out too).
     */
    public PermissionFragment getCurrentPage() {
        // The pager adapter tags each page's fragment with the pager's id and the page's position.
        return (PermissionFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.permission_pager + ":" + pager.getCurrentItem());
    }

    @Override
    public void onPermissionNeverAsk(String permission) {
        // The page first gets its explanation as for a plain denial; only then is the subclass
        // told.
        onPermissionDenied(permission);
        permissionIsPermanentlyDenied(permission);
    }
}
