/*
 * Shared base for app fragments that drive the hosting activity's ActionBarSherlock action bar.
 * initSubjectSelectList switches the bar to list navigation with a subject drop-down, and
 * resumeNavToStandard returns it to standard mode, so a fragment that turns the list on is
 * expected to restore the bar later. The class also looks up a slide view in the activity layout
 * and builds one progress dialog on first use, caching both in fields so later calls return the
 * same objects. Every action-bar method casts getActivity() to SherlockFragmentActivity, so the
 * fragment must be attached to such an activity.
 */
package com.study.library.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.study.library.R;
import com.study.library.model.Subject;
import com.study.library.modelmanage.CommonModelManageLibrary;
import com.study.library.view.SlideView;
import com.pelbeza.commons.base.AndFragment;

import java.util.ArrayList;

public abstract class BaseFragment extends AndFragment{

    //条幅, 多个地方用
    private SlideView mSlideView;
    private ProgressDialog mProgressDialog;


    /**
     * 班型和科目选择设置,班型不变化, 选择科目
     */
    public Subject initSubjectSelectList(ActionBar.OnNavigationListener onNavigationListener ) {
        // Delegates with a fixed default title, so the drop-down is the same and only the title
        // text differs.
        return initSubjectSelectList(onNavigationListener , "小老师");
    }

    /**
     * 班型和科目选择设置, 班型不变化, 选择科目
     */
    public Subject initSubjectSelectList(ActionBar.OnNavigationListener onNavigationListener , String title ){
        // The current subject and the grade's subject array come from the shared model manager,
        // and the drop-down lists the grade's subjects in array order, so adapter position i
        // stands for subjects[i] in the navigation listener.
        Subject currentSubject = CommonModelManageLibrary.getInstance().getSubject(getActivity());
        ArrayList<String> subjectList = new ArrayList<String>();
        Subject subjects[] = CommonModelManageLibrary.getInstance().getGrade(getActivity()).getSubjects();
        // Defaults to the first entry, so if the current subject is null or not among the grade's
        // subjects, item 0 is preselected; if several entries equal it, the last match wins.
        int subjectNum = 0 ;

        for(int i = 0 ; i < subjects.length; i++) {
            subjectList.add(getResources().getString( subjects[i].getNameRes() ));
            if( subjects[i].equals(currentSubject)) {
                subjectNum = i ;
            }
        }
        SherlockFragmentActivity sherlockActivity = (SherlockFragmentActivity) getActivity();
        // The bar's themed context is used so the drop-down items are styled like the action bar
        // rather than the activity.
        Context context = sherlockActivity.getSupportActionBar().getThemedContext();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context,
                R.layout.sherlock_spinner_dropdown_item,
                subjectList);
        ActionBar actionBar = sherlockActivity.getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(adapter, onNavigationListener);
        actionBar.setTitle(title);
        // Done after the adapter is attached, because the index refers to positions in that
        // adapter; for example, a current subject at subjects[2] selects the third row.
        actionBar.setSelectedNavigationItem(subjectNum);
        return currentSubject;
    }

    /**
     * 恢复标准导航栏
     */
    public void resumeNavToStandard(){
        SherlockFragmentActivity sherlockActivity = (SherlockFragmentActivity) getActivity();
        // Only the navigation mode is reset; the adapter and title set by initSubjectSelectList
        // are left as they were.
        sherlockActivity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * 获取滑动条
     */
    public SlideView getSlideView() {
        if( mSlideView == null ) {
            // Looked up in the activity's view tree and cached; if no such view exists the field
            // stays null and the lookup is repeated on the next call.
            mSlideView = (SlideView) getActivity().findViewById(R.id.root_view_slide);
        }
        return mSlideView;
    }


    /**
     * 获取自定义导航栏内容
     */
    public View getCustomView() {
        SherlockFragmentActivity sherlockActivity = (SherlockFragmentActivity) getActivity();
        ActionBar actionBar = sherlockActivity.getSupportActionBar();
        View actionView = actionBar.getCustomView();
        return actionView;
    }

    public ProgressDialog getProgressDialog() {
        if( mProgressDialog == null ) {
            // Created once per fragment and reused, so show and dismiss calls from different
            // uploads all act on this one dialog.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("正在提交...");
        }
        return mProgressDialog;
    }
}
