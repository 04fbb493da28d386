/*
 * Lists the server environments as single-choice rows, with the current one checked from
 * BaseApi.selectEvnindex. Tapping a row passes its position to BaseApi.switchEnv, refreshes
 * WebViewFragment's URL and closes the screen. Row position is the only link between a label and
 * an environment.
 */
package com.study.teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.study.library.api.base.BaseApi;
import com.study.library.base.BaseActivity;
import com.study.library.fragment.WebViewFragment;

/**
 * 切换服务器环境（仅调试版）。不保存，重新启动后是正式环境。
 *
 */
public class EnvHostChangeActivity extends BaseActivity {

    /**
     * In the order of BaseApi.switchEnv.
     */
    private static final String[] ENVS = new String[]{"正式环境", "测试环境", "局域网环境1", "局域网环境2", "局域网环境3"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("切换环境");
        ListView listView = new ListView(this);
        // Without single-choice mode, setItemChecked below would show no checked row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, ENVS));
        listView.setItemChecked(BaseApi.selectEvnindex, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseApi.switchEnv(position);
                // Called after switchEnv, so any URL it rebuilds uses the environment just chosen.
                WebViewFragment.refreshUrl();
                finish();
            }
        });
        setContentView(listView);
    }
}
