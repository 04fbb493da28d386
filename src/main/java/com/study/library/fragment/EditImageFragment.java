/*
 * Screen for editing one image before it is saved: it loads the file path held by the
 * EditImageUtil singleton into a DrawScaleImageView and lets the user crop it with the system crop
 * activity, draw on it in a chosen color, or rotate it left. mBitmap tracks the latest edited
 * bitmap, and finish writes it back through EditImageUtil in a background task. The Onfinish
 * callback tells the host that editing is over; it is called when there is no image path and after
 * the save completes.
 */
package com.study.library.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.study.library.R;
import com.study.library.animation.ButtomUpAndDownAnimation;
import com.study.library.tools.EditImageUtil;
import com.study.library.view.DrawScaleImageView;
import com.pelbeza.commons.base.AndFragment;
import com.pelbeza.commons.tools.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class EditImageFragment extends AndFragment implements View.OnClickListener {


    /**
     * Latest edited bitmap: replaced by a crop, a finished drawing or a rotation, and written out
     * by finish.
     */
    private Bitmap mBitmap;
    private ImageView cutButton, drawButton, rotateButton;
    private LinearLayout drawLayout;
    private Button drawOk, clearDraw;
    private RadioGroup colorSelector;
    private ProgressDialog mpDialog;


    /**
     * Host callback set through setOnfinish; when it is null, the code that would notify the host
     * skips the call.
     */
    private Onfinish onfinish;
    private ButtomUpAndDownAnimation buttomUpAndDownAnimation;

    private DrawScaleImageView imageView;

    @Override
    public void onRefreshUI() {

    }

    @Override
    protected int contentView() {
        return R.layout.act_edit_image;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SherlockFragmentActivity sherlockActivity = (SherlockFragmentActivity) getActivity();
       sherlockActivity.getSupportActionBar().setTitle("保存");
        initUi();
        initListener();
    }

    private void initUi() {
        imageView = (DrawScaleImageView) aq.id(R.id.image).getView();
        cutButton = (ImageView) aq.id(R.id.cut_button).getView();
        drawButton = (ImageView) aq.id(R.id.draw_button).getView();
        // An intent extra named hide_draw, with any value, removes the drawing tool.
        if(getActivity().getIntent().hasExtra("hide_draw")) {
            drawButton.setVisibility(View.GONE);
        }
        rotateButton = (ImageView) aq.id(R.id.rotate_button).getView();
        drawLayout = (LinearLayout) aq.id(R.id.draw_layout).getView();
        drawOk = (Button) aq.id(R.id.draw_ok).getView();
        clearDraw = (Button) aq.id(R.id.clear).getView();
        colorSelector = (RadioGroup) aq.id(R.id.color_selector).getView();
        buttomUpAndDownAnimation = new ButtomUpAndDownAnimation(getActivity(), drawLayout);
        // The draw panel starts hidden and is slid in only by the draw button.
        buttomUpAndDownAnimation.hideView();
        drawLayout.setVisibility(View.GONE);
        // Must run after imageView is bound above, because it sets that view's bitmap.
        refreshImageView();


    }

    private void initListener() {
        cutButton.setOnClickListener(this);
        drawButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        drawOk.setOnClickListener(this);
        clearDraw.setOnClickListener(this);
        colorSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.red) {
                    imageView.setPaintColor(Color.RED);
                } else if (checkedId == R.id.white) {
                    imageView.setPaintColor(Color.WHITE);
                } else if (checkedId == R.id.black) {
                    imageView.setPaintColor(Color.BLACK);
                } else {
                    // Any other id falls back to red, the same as the red button.
                    imageView.setPaintColor(Color.RED);
                }
            }
        });
    }

    private void refreshImageView() {
        if (EditImageUtil.getInstance().getFilePath() != null) {
            // Decoded within EditImageUtil's static width and height bounds.
            mBitmap = BitmapUtil.getBitmap(EditImageUtil.bitmapWidth, EditImageUtil.bitmapHeight,EditImageUtil.getInstance().getFilePath());
            imageView.setImageBitmap(mBitmap);
        } else if (onfinish != null) {
            // With no file path there is nothing to edit, so the host is told to finish if a
            // callback is set.
            onfinish.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clear) {
            // Clear reloads the image from the file, which discards any drawing or rotation that
            // has not been saved, and then resets the view.
            refreshImageView();
            imageView.imageRestore();
        } else if (id == R.id.cut_button) {
            startPhotoZoom();
            MobclickAgent.onEvent(getActivity(), "photo_edit", "cut");
        } else if (id == R.id.draw_button) {
            // The view is prepared before drawing mode is turned on, and the color panel slides
            // in.
            imageView.initImage();
            buttomUpAndDownAnimation.showView();
            imageView.setDrawing(true);
            MobclickAgent.onEvent(getActivity(), "photo_edit", "mark");
        } else if (id == R.id.draw_ok) {
            buttomUpAndDownAnimation.hideView();

            // If saving the drawing gives null, mBitmap keeps its previous value.
            Bitmap tBitmap = imageView.saveDrawingBitmap();
            if (tBitmap != null) {
                mBitmap = tBitmap;
            }
        } else if (id == R.id.rotate_button) {
            MobclickAgent.onEvent(getActivity(), "photo_edit", "rotate");
            // Rotation is applied to mBitmap, so successive taps build on each other; a null
            // result leaves both the view and the field unchanged.
            Bitmap bitmap = EditImageUtil.getInstance().rotateLeft(mBitmap);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                mBitmap = bitmap;
            }
        }
    }

    /**
     * Crop destination set in startPhotoZoom and read back in onActivityResult once the crop
     * activity returns.
     */
    private String outPath;

    public void startPhotoZoom() {
        // Asks the system crop activity to edit the current file; without a path the user is told
        // loading failed and nothing starts.
        Intent intent = new Intent("com.android.camera.action.CROP");
        String path = EditImageUtil.getInstance().getFilePath();
        if (path == null || path.equals("")) {
            Toast.makeText(getActivity(), "获取图片失败", Toast.LENGTH_LONG).show();
            return;
        }

        File inFile = new File(path);
        intent.setDataAndType(Uri.fromFile(inFile), "image/*");

        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // createFilePath with false gives the crop destination; an empty result is treated as no
        // memory card, and the crop is not started.
        outPath = EditImageUtil.getInstance().createFilePath(getActivity(), false);
        if (outPath == null || outPath.equals("")) {
            // 没有SD卡
            Toast.makeText(getActivity(), "请插入内存卡", Toast.LENGTH_LONG).show();
            return;
        }

        intent.putExtra("output", Uri.fromFile(new File(outPath)));
        intent.putExtra("scale", true);

        // With return-data false, the crop activity writes to the output URI instead of returning
        // the bitmap in the intent.
        intent.putExtra("return-data", false);

        startActivityForResult(intent, EditImageUtil.PHOTORESOULT); // 启动系统裁切功能
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 保存系统裁切图片
        switch (requestCode) {

            case EditImageUtil.PHOTORESOULT:

                // 剪切图片
                if (resultCode == Activity.RESULT_OK) {
                    if (!TextUtils.isEmpty(outPath)) {
                        // On a successful crop, the cropped file's path is given to EditImageUtil
                        // and the view shows the cropped image; a cancelled crop leaves everything
                        // as it was.
                        EditImageUtil.getInstance().setSaveFilePath(outPath);
                        mBitmap = BitmapUtil.getBitmap(EditImageUtil.bitmapWidth, EditImageUtil.bitmapHeight,outPath);
                        imageView.setImageBitmap(mBitmap);
                    }
                }

                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    public void finish() {
        // The result is set to OK before anything is saved, so the host activity returns OK even
        // when there is no file path.
        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
        if (TextUtils.isEmpty(EditImageUtil.getInstance().getFilePath())) {
            if (onfinish != null)
                onfinish.finish();
            return;
        }
        // The save runs off the main thread behind a spinner dialog, and the host is notified in
        // onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                if (mpDialog == null) {
                    mpDialog = new ProgressDialog(getActivity());
                    mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mpDialog.setMessage("正在处理图片");

                }
                mpDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (mBitmap != null) {
                    // Called with true here, unlike the crop path, before mBitmap is written; with
                    // a null mBitmap nothing is saved and the host is still notified.
                    EditImageUtil.getInstance().createFilePath(getActivity(), true);
                    EditImageUtil.getInstance().saveBitmap(mBitmap);// 保存图片
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // If the fragment has been detached while saving, the dialog is not cancelled and
                // the host is not notified.
                if (isAdded()) {
                    mpDialog.cancel();
                    if (onfinish != null) {
                        onfinish.finish();
                    }
                }
            }
        }.execute();

    }

    public Onfinish getOnfinish() {
        return onfinish;
    }

    public void setOnfinish(Onfinish onfinish) {
        this.onfinish = onfinish;
    }

    /**
     * Implemented by the host to learn that editing ended.
     */
    public interface Onfinish {
        void finish();
    }
}
