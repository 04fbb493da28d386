/*
 * Hosts an EditImageFragment and sends every close through it. finish() asks the fragment to
 * finish, and the fragment's Onfinish callback calls superFinish to actually close the activity.
 * The options menu adds an always-visible delete action, which removes the image file through
 * EditImageUtil and then takes the same finish path.
 */
package com.study.teacher.ui.imagehandle;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.study.library.base.BaseActivity;
import com.study.library.fragment.EditImageFragment;
import com.study.library.tools.EditImageUtil;

/**
 * 图片编辑界面
 */
public class ImageEditActivity extends BaseActivity {
    private EditImageFragment editImageFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editImageFragment = new EditImageFragment();
        replaceFragment(editImageFragment);

        // The callback must reach the base finish directly; if it called this.finish, control
        // would go back to the fragment again.
        editImageFragment.setOnfinish(new EditImageFragment.Onfinish() {
            @Override
            public void finish() {
                superFinish();
            }
        });

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem delete = menu.add("删除照片");
        delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                EditImageUtil.getInstance().removeImageFile();
                finish();
                return false;
            }
        });
        return true;
    }

    /**
     * Bypasses the overridden finish, so the fragment's callback can close the activity.
     */
    private void superFinish(){
        super.finish();
    }

    // 关闭时先交给fragment处理，由其回调superFinish
    @Override
    public void finish() {
        // The fragment is null only before onCreate assigns it; in that case the base finish
        // closes the activity directly.
        if (editImageFragment!=null){
            editImageFragment.finish();
        }else{
            super.finish();
        }

    }
}
