/*
 * Builds the side menu: a header that shows the signed-in teacher's name, avatar, gold count and
 * description (or a logged-out view), and an expandable list of fixed menu groups. initdata fills
 * groupArray and childArray before onViewCreated creates the adapter, so the group and child
 * positions tested in the child click handler are indices into those lists. In the first group,
 * picks that stay inside the host are marked as selected in the adapter and reported to the
 * registered MenuSelect. Other entries start activities directly. setSelectNum lets the host mark
 * an item as selected without a click.
 */
package com.study.teacher.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.earn.teacher.R;
import com.study.library.api.base.BaseApi;
import com.study.library.fragment.WebViewFragment;
import com.study.library.model.Teacher;
import com.study.teacher.adapter.LeftFragmentAdapter;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.EnvHostChangeActivity;
import com.study.teacher.ui.LoginActivity;
import com.study.teacher.ui.RankActivity;
import com.study.teacher.ui.SettingPushActivity;
import com.study.teacher.ui.WebViewActivity;
import com.study.teacher.ui.personalcenter.PersonalMainActivity;
import com.study.teacher.ui.personalcenter.WithdrawalActivity;
import com.pelbeza.commons.base.AndFragment;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.List;

public class LeftFragment extends AndFragment implements
		View.OnClickListener {

    private ExpandableListView mListView;
    /**
     * Group titles in display order; index i pairs with childArray.get(i).
     */
    private List<String> groupArray;
    /**
     * Child titles for each group, kept at the same index as their group title.
     */
    private List<List<String>> childArray;
    private LeftFragmentAdapter<String, String> leftFragmentAdapter;
    /**
     * Stays null until setOnMenuSelect is called, and it is null-checked before each use.
     */
    private MenuSelect menuSelect;

    @Override
    protected int contentView() {
        return R.layout.fragment_main_left;
    }

    public void onRefreshUI() {

    }

    /**
     * Rebinds the header from the current teacher on each resume, so a login or logout made
     * elsewhere shows when the menu comes back. The adapter already exists because onViewCreated
     * runs before onResume.
     */
    public void onResume() {
        Teacher teacher = UserModelManage.getInstance().getTeacher();
        if (teacher != null) {
            aq.id(R.id.login_ok).visible();
            aq.id(R.id.login_no).gone();

            aq.id(R.id.name_tv).getTextView().setText(teacher.getName());
            // Loads the avatar from its URL with memory and file caching, using head_bg as the
            // fallback image.
            aq.id(R.id.avatar_iv).image(teacher.getAvatar(), true, true, 0, R.drawable.head_bg, new BitmapAjaxCallback());
            aq.id(R.id.gold_tv).text(teacher.getGold() + "");
            // A null or empty description falls back to the default_des string.
            if (!TextUtils.isEmpty(teacher.getDescription())) {
                aq.id(R.id.describe_tv).text(teacher.getDescription());
            } else {
                aq.id(R.id.describe_tv).text(R.string.default_des);
            }
        } else {
            // Logged-out defaults: a literal zero gold label and the cached head_bg image as the
            // avatar.
            aq.id(R.id.gold_tv).text("0学币");
            aq.id(R.id.avatar_iv).image(aq.getCachedImage(R.drawable.head_bg));
            aq.id(R.id.login_ok).gone();
            aq.id(R.id.login_no).visible();
        }
        leftFragmentAdapter.notifyDataSetChanged();
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initdata();

        mListView = aq.id(R.id.expandableListView).getExpandableListView();
        leftFragmentAdapter = new LeftFragmentAdapter(getActivity(), groupArray, childArray);
        mListView.setAdapter(leftFragmentAdapter);
        // Every group starts expanded, and because the group click handler returns true, groups
        // can never be collapsed.
        for (int i = 0; i < groupArray.size(); i++) {
            mListView.expandGroup(i);
        }
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Consuming the group click blocks the default expand/collapse toggle.
                return true;
            }
        });
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // In group 0, child 4 opens the ranking screen even when logged out, and children
                // 1 and 3 need a login. For example, when logged out, tapping child 1 opens
                // LoginActivity and leaves the selection as it was, while tapping child 0 selects
                // it and calls onItemSelect(0, 0).
                if (groupPosition == 0) {
                    if (childPosition == 4) {
                        startActivityClass(RankActivity.class);
                    } else if (!UserModelManage.getInstance().isLogin() && (childPosition == 1 || childPosition == 3)) {
                        startActivityClass(LoginActivity.class);
                    } else {

                        // The selection is passed to the adapter as the child's title text, not as
                        // its position.
                        leftFragmentAdapter.setSelectData(childArray.get(groupPosition).get(childPosition));
                        if (menuSelect != null) {
                            menuSelect.onItemSelect(groupPosition, childPosition);
                        }
                    }
                } else if (groupPosition == 1) {
                    if (childPosition == 0) {
                        // Shares a plain-text line built from the server URL plus the download
                        // path, through the system chooser.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "我正在使用小老师帮助别人解答问题赚钱！下载地址" + BaseApi.getServerUrl() + "/common/download/teacher");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "分享到:"));

                    } else if (childPosition == 1) {
                        startActivityClass(SettingPushActivity.class);
                    } else if (childPosition == 2) {
                        FeedbackAgent agent = new FeedbackAgent(getActivity());
                        agent.startFeedbackActivity();
                    } else if (childPosition == 3) {
                        // refreshUrl is called before the web view is launched with TEACHER_URL as
                        // its address.
                        WebViewFragment.refreshUrl();
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra(WebViewFragment.LOAD_URL, WebViewFragment.TEACHER_URL);
                        startActivity(intent);
                    }

                } else if (groupPosition == 2) {
                    if (childPosition == 0) {
                        startActivityClass(EnvHostChangeActivity.class);
                    }

                }

                return false;
            }
        });
        aq.id(R.id.user_ll).clicked(this);
        aq.id(R.id.withdrawal_btn).clicked(this);
    }

    /**
     * Ignores positions outside childArray and calls made before the adapter exists; for example,
     * setSelectNum(0, 5) does nothing because group 0 holds only indices 0 to 4.
     */
    public void setSelectNum(int groupPosition, int childPosition) {
        if (leftFragmentAdapter != null && groupPosition < childArray.size() && childPosition < childArray.get(groupPosition).size()) {
            leftFragmentAdapter.setSelectData(childArray.get(groupPosition).get(childPosition));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_ll:
                // The user header opens the personal page when logged in and the login screen
                // otherwise.
                if (UserModelManage.getInstance().isLogin()) {
                    startActivityClass(PersonalMainActivity.class);
                } else {
                    startActivityClass(LoginActivity.class);
                }
                break;
            case R.id.withdrawal_btn:
                if (!UserModelManage.getInstance().isLogin()) {
                    startActivityClass(LoginActivity.class);
                } else {
                    // Withdrawal needs at least 1000 gold: with 999 a toast is shown, and with
                    // 1000 WithdrawalActivity opens.
                    if (UserModelManage.getInstance().getTeacher().getGold() < 1000) {
                        showToastShort("学币少于1000，不能提现");
                    } else {
                        Intent intent = new Intent(getActivity(), WithdrawalActivity.class);
                        startActivity(intent);
                    }

                }

                break;

            default:
                break;
        }
    }


    /**
     * The order of the addInfo calls fixes the group positions that the child click handler
     * checks, so reordering them changes what each tap does.
     */
    private void initdata() {
        groupArray = new ArrayList<String>();
        childArray = new ArrayList<List<String>>();
        addInfo("常用", new String[]{"待回答的问题", "我的回答", "圈子", "我的消息", "排行榜"});
        addInfo("设置", new String[]{"分享应用", "推送提醒", "反馈", "关于我们"});
        if (AQUtility.isDebug()) {
            addInfo("切换环境", new String[]{"切换环境"});
        }

    }

    /**
     * Appends the group title and a new list of its children together, which keeps groupArray and
     * childArray index-aligned.
     */
    private void addInfo(String groupName, String[] childName) {
        groupArray.add(groupName);
        List<String> childItem = new ArrayList<String>();
        for (int i = 0; i < childName.length; i++) {
            childItem.add(childName[i]);
        }

        childArray.add(childItem);
    }

    public void setOnMenuSelect(MenuSelect menuSelect) {
        this.menuSelect = menuSelect;
    }


    /**
     * Receives the group and child positions of a first-group pick that was not redirected to the
     * ranking or login screen.
     */
    public interface MenuSelect {
        public void onItemSelect(int groupPosition, int childPosition);

    }

}
