/*
 * Hosts a new CertificateUploadFragment through replaceFragmentWithSile after the base onCreate;
 * the activity adds no other behaviour.
 */
package com.study.teacher.ui.personalcenter;

import android.os.Bundle;

import com.study.library.base.BaseActivity;
import com.study.teacher.fragment.personalcenter.CertificateUploadFragment;

/**
 * 证书信息的上传页面
 *
 */
public class CertificateUploadActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      replaceFragmentWithSile(new CertificateUploadFragment());
    }
}
