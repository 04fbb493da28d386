/*
 * Hosts the home screen as a drawer layout: LeftFragment in the menu pane reports picks through
 * onItemSelect, which puts a new content fragment into main_content and closes the drawer. The
 * home button toggles the drawer, and Back closes an open drawer before leaving the screen.
 * onCreate also restarts the session of a teacher still logged in, and onPostCreate selects the
 * first menu entry once the menu's views exist.
 */
package com.study.teacher.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.actionbarsherlock.view.MenuItem;
import com.earn.teacher.R;
import com.study.library.base.BaseActivity;
import com.study.teacher.TeacherApplication;
import com.study.teacher.fragment.circle.CircleMainFragment;
import com.study.teacher.fragment.main.LeftFragment;
import com.study.teacher.fragment.main.MainFragment;
import com.study.teacher.fragment.main.MyAnswerContainerFragment;
import com.study.teacher.fragment.main.MyMessageFragment;
import com.study.teacher.modelmanage.UserModelManage;

/**
 * 主页面：左侧菜单（LeftFragment）和内容页面。
 *
 */
public class MainActivity extends BaseActivity implements LeftFragment.MenuSelect {

    /**
     * Looked up in onCreate; the home button, Back and each menu pick all open or close its START
     * drawer.
     */
    private DrawerLayout drawerLayout;
    private LeftFragment leftFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not replaceFragmentWithSile: a swipe-back would finish the home screen.
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);

        leftFragment = new LeftFragment();
        // The listener is set before the menu fragment is added, so any pick it reports reaches
        // this activity.
        leftFragment.setOnMenuSelect(this);
        replaceFragment(R.id.main_menu, leftFragment);
        // MainFragment is also what onItemSelect's default case shows, so the first content
        // matches menu entry 0.
        replaceFragment(R.id.main_content, new MainFragment());

        // A teacher still logged in from an earlier run: restart push and refresh the gold.
        if (UserModelManage.getInstance().isLogin()) {
            ((TeacherApplication) getApplication()).login();
            UserModelManage.getInstance().updateTeacherInfor(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The menu's list exists only once onStart has run the fragment transactions.
        leftFragment.setSelectNum(0, 0);
    }

    /**
     * Children 0 to 3 of group 0, in the order of LeftFragment's menu.
     */
    @Override
    public void onItemSelect(int groupPosition, int childPosition) {
        Fragment fragment;
        // Only childPosition is read: any group, and child 0 or any number past 3, falls to
        // MainFragment; for example (0, 2) shows CircleMainFragment.
        switch (childPosition) {
            case 1:
                fragment = new MyAnswerContainerFragment();
                break;
            case 2:
                fragment = new CircleMainFragment();
                break;
            case 3:
                fragment = new MyMessageFragment();
                break;
            default:
                fragment = new MainFragment();
                break;
        }
        // A new fragment is made on every pick, so picking the current entry again rebuilds its
        // page.
        replaceFragment(R.id.main_content, fragment);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action-bar home button; every other item goes to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the Back press, so the activity is left only when the drawer is
        // already closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
