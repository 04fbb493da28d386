/*
 * Hosts PersonalMainFragment and adds a logout action to the options menu.
 */
package com.study.teacher.ui.personalcenter;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.study.library.base.BaseActivity;
import com.study.teacher.TeacherApplication;
import com.study.teacher.fragment.personalcenter.PersonalMainFragment;

/**
 * 用户信息页面
 *
 */
public class PersonalMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragmentWithSile(new PersonalMainFragment());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The logout item always sits in the action bar. Tapping it calls
        // TeacherApplication.logout and then closes this page.
        MenuItem logout = menu.add("退出登录");
        logout.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        logout.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
               ((TeacherApplication)(getApplication())).logout();
                finish();

                // Returning true marks the click as handled.
                return true;
            }
        });
        // Returning true lets the menu with the logout item be displayed.
        return true;
    }
}
