/*
 * Collects a real-name certificate application, made up of name, school, an identity radio choice,
 * an identity-card photo and a qualification photo, and uploads it. A photo tap goes to getPhoto,
 * which offers camera or gallery; onActivityResult then sends the image to ImageEditActivity. The
 * edited result is read from the file path held by the EditImageUtil singleton. photoTakeType
 * decides which of the two bitmaps and image views receives that result, so it is set before any
 * photo flow starts. isRunning blocks further photo taps while a background task re-saves an
 * existing bitmap for editing. commit validates the fields, writes both bitmaps to temp files,
 * calls TeacherApi_1_2.uploadCertificate, and deletes the temp files when the request completes.
 */
package com.study.teacher.fragment.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.androidquery.util.AQUtility;
import com.earn.teacher.R;
import com.study.library.api.TeacherApi_1_2;
import com.study.library.api.base.ResultCallback;
import com.study.library.dialog.ScaleImageDialog;
import com.study.library.model.Certificate;
import com.study.library.tools.EditImageUtil;
import com.study.library.tools.ToolUtil;
import com.study.teacher.modelmanage.UserModelManage;
import com.study.teacher.ui.imagehandle.ImageEditActivity;
import com.pelbeza.commons.base.AndFragment;
import com.pelbeza.commons.tools.BitmapUtil;
import com.pelbeza.commons.tools.Images;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 实名认证申请
 */
public class CertificateUploadFragment extends AndFragment implements
		View.OnClickListener {

	/**
	 * Identity-card photo, filled when photoTakeType is 0; commit refuses to submit while it is
	 * null.
	 */
	private Bitmap bitmap0;
	/**
	 * Qualification photo, filled by any photoTakeType other than 0; commit also requires it.
	 */
	private Bitmap bitmap1;
	private ProgressDialog mProgressDialog;
	/**
	 * While true, taps on both image views are ignored.
	 */
	private boolean isRunning = false;
	/**
	 * Built lazily on the first getPhoto call and shown again afterwards.
	 */
	private AlertDialog mAlertDialog;
	//table的选择索引，0表示选择的是第一张图片，1表示选择的是第二张图片
	private int photoTakeType = -1;
	/**
	 * The tag of the checked button becomes the identity sent in commit.
	 */
	private RadioGroup identity_rg;

	@Override
	public void onRefreshUI() {

	}

	@Override
	protected int contentView() {
		return R.layout.fragment_certificate_upload;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListener();
	}

	private void initListener() {
		aq.id(R.id.commit_btn).clicked(this);
		aq.id(R.id.sample_tv).clicked(this);
		aq.id(R.id.identity_card_img).clicked(this);
		aq.id(R.id.qualification_img).clicked(this);
		identity_rg = (RadioGroup) aq.id(R.id.identity_rg).getView();
		identity_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedid) {
				// Radio button r0 asks for the school where the user teaches; any other choice
				// asks for the university attended or graduated from.
				if(rg.findViewById(R.id.r0).getId()==checkedid){
					 aq.id(R.id.school_et).getEditText().setHint("请填写您的执教学校");
				}else{
					 aq.id(R.id.school_et).getEditText().setHint("请填写您就读/毕业大学");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sample_tv:
			  ScaleImageDialog scaleImageDialog=new ScaleImageDialog(getActivity());
			  scaleImageDialog.show(R.drawable.identity_card_simple);
			break;
		case R.id.identity_card_img:
			if (!isRunning){
				// The same slot was tapped again and already has a photo, so the editor opens on
				// the file EditImageUtil currently points to, which the last flow for this slot
				// left there.
				if(photoTakeType==0){
					if(bitmap0!=null){
						Intent intent = new Intent(getActivity(), ImageEditActivity.class);
						startActivityForResult(intent, EditImageUtil.PHOTOOK);
					}else{
						getPhoto();
					}
				}else{
					// Switching slots sets the type first, so the edit result lands in bitmap0.
					photoTakeType=0;
					if(bitmap0!=null){
						final ProgressDialog progressDialog = ProgressDialog.show(
								getActivity(), "提示", "正在重新载入图片……");
						// isRunning is set here, on the UI thread, so a second tap made before
						// the task starts is stopped by the check above.
						isRunning = true;
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								// Runs off the UI thread. The old file is removed and a fresh path
								// is created before bitmap0 is saved, so the editor opens this
								// slot's picture and not the other slot's.
								EditImageUtil.getInstance().removeImageFile();

								EditImageUtil.getInstance().createFilePath(
										getActivity(), true);
								EditImageUtil.getInstance()
										.saveBitmap(bitmap0);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								Intent intent = new Intent(getActivity(),
										ImageEditActivity.class);
								startActivityForResult(intent, EditImageUtil.PHOTOOK);
								// Cleared only after the task finishes, which re-enables both
								// image taps.
								isRunning = false;
								progressDialog.dismiss();
							}

						}.execute();
					}else{
						getPhoto();
					}
				}
			}
			
			break;
		case R.id.qualification_img:
			if (!isRunning){
				if(photoTakeType==1){
					if(bitmap1!=null){
						Intent intent = new Intent(getActivity(), ImageEditActivity.class);
						startActivityForResult(intent, EditImageUtil.PHOTOOK);
				}else{
					getPhoto();
				}
			}else{
				// Mirrors the identity-card branch for slot 1 and bitmap1.
				photoTakeType=1;
				if(bitmap1!=null){
					final ProgressDialog progressDialog = ProgressDialog.show(
							getActivity(), "提示", "正在重新载入图片……");
					isRunning = true;
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							EditImageUtil.getInstance().removeImageFile();

							EditImageUtil.getInstance().createFilePath(
									getActivity(), true);
							EditImageUtil.getInstance()
									.saveBitmap(bitmap1);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							isRunning = false;
							Intent intent = new Intent(getActivity(),
									ImageEditActivity.class);
							startActivityForResult(intent, EditImageUtil.PHOTOOK);
							progressDialog.dismiss();
						}
	
					}.execute();
				}else{
					getPhoto();
				}
			}
			}
			break;
		case R.id.commit_btn:
			commit();
			break;
		case R.id.certificate_btn:
			getPhoto();
			break;
		default:
			break;
		}
	}

	/**
	 * Option 0 launches the camera with a prepared output file. Option 1 picks from the gallery.
	 * Results return to onActivityResult with PHOTOTAKE or PHOTOCHOOSE.
	 */
	private void getPhoto() {
		String[] photoOptions = new String[] { "直接拍照", "相册选取" };

		if (mAlertDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("选择获取照片方式");
			builder.setItems(photoOptions,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent intent = new Intent(
										android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

								// location for the clicked picture
								String path = EditImageUtil.getInstance()
										.createFilePath(getActivity(), true);
								// When no file path can be created, the camera is not launched and
								// the dialog simply closes.
								if (path != null && !path.equals("")) {
									File outfile = new File(path);
									Uri outputFileUri = Uri.fromFile(outfile);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											outputFileUri);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivityForResult(
											intent,
											EditImageUtil.PHOTOTAKE);
								}

							} else if (which == 1) {// photo
								Intent intentSelectPhoto = new Intent(
										Intent.ACTION_PICK, null);
								intentSelectPhoto
										.setDataAndType(
												android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
								intentSelectPhoto
										.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

								startActivityForResult(
										intentSelectPhoto,
										EditImageUtil.PHOTOCHOOSE);
							}
						}
					});
			mAlertDialog = builder.create();
		}
		mAlertDialog.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EditImageUtil.PHOTOTAKE:// 拍照
			// The camera has already written to EditImageUtil's path through EXTRA_OUTPUT, so the
			// editor can open that file directly. A cancel deletes the prepared file.
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(getActivity(),
						ImageEditActivity.class);
				startActivityForResult(intent, EditImageUtil.PHOTOOK);
			} else {
				EditImageUtil.getInstance().removeImageFile();
			}
			break;
		case EditImageUtil.PHOTOOK:// 编辑图片返回
			if (resultCode == Activity.RESULT_OK) {
				// An empty path after editing is treated as a removed image, and the current slot
				// is cleared.
				if (TextUtils.isEmpty(EditImageUtil.getInstance().getFilePath())) {
					if(photoTakeType==0){
						aq.id(R.id.identity_card_img).getImageView().setImageBitmap(null);
						bitmap0 = null;
					}else{
						aq.id(R.id.qualification_img).getImageView().setImageBitmap(null);
						bitmap1 = null;
					}
				} else {
					Bitmap bitmap = BitmapUtil.getBitmap(EditImageUtil.bitmapWidth, EditImageUtil.bitmapHeight,
							EditImageUtil.getInstance().getFilePath());
					// photoTakeType 0 fills the identity card; any other value, including -1,
					// fills the qualification slot.
					if(photoTakeType==0){
						bitmap0 = bitmap;
						aq.id(R.id.identity_card_img).image(bitmap);
					}else{
						bitmap1 = bitmap;
						aq.id(R.id.qualification_img).image(bitmap);
					}
				}
			}
			break;
		case EditImageUtil.PHOTOCHOOSE:// 相册选取
			if (resultCode == Activity.RESULT_OK) {
				Uri imageFileUri = data.getData();
				if (imageFileUri != null) {
					String filemanagerstring;
					// A file URI is read as a direct path; other URIs are resolved through
					// MediaStore.
					if ("file".equals(imageFileUri.getScheme())) {
						filemanagerstring = imageFileUri.getPath();
					} else {
						filemanagerstring = getRealPathFromURI(imageFileUri);
					}
					if (filemanagerstring != null && !filemanagerstring.equals("")) {
						// Points EditImageUtil at the chosen gallery file, so the editor works on
						// that file instead of a new one.
						EditImageUtil.getInstance().setSaveFilePath(
								filemanagerstring);
						Intent intent = new Intent(getActivity(),
								ImageEditActivity.class);
						startActivityForResult(intent, EditImageUtil.PHOTOOK);
					}
				}
			}
			break;
		}
	}

	/**
	 * 
	 * @param contentUri
	 *            文件管理器路径
	 * @return String 真实路径
	 */
	private String getRealPathFromURI(Uri contentUri) {
		// Reads the DATA column of the first row. It returns null when the cursor is null or when
		// any exception occurs, for example a missing column. managedQuery ties the cursor to the
		// activity's lifecycle.
		String res = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().managedQuery(contentUri, proj, null,
					null, null);
			if (cursor == null) {
				res = null;
			} else {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				res = cursor.getString(column_index);
			}
		} catch (Exception e) {
		}
		return res;
	}

	private void commit() {
		// Checks run in this order: login, then name, then school, then both photos. The first
		// failure shows a toast and stops the submit.
		if (!UserModelManage.getInstance().isLogin()) {
			showToastShort("请先登录");
			return;
		}
		// A null text is rejected here, and text that is empty after trimming is rejected just
		// below.
		if (aq.id(R.id.real_name_et).getText() == null) {
			showToastShort("请填写姓名");
			return;
		}
		String real_name = aq.id(R.id.real_name_et).getText().toString()
				.trim();
		if (TextUtils.isEmpty(real_name)) {
			showToastShort("请填写姓名");
			return;
		}
		if (aq.id(R.id.school_et).getText() == null) {
			showToastShort("所在学校名称(或者毕业院校)");
			return;
		}
		String school = aq.id(R.id.school_et).getText().toString()
				.trim();
		if (TextUtils.isEmpty(school)) {
			showToastShort("所在学校名称(或者毕业院校)");
			return;
		}
		View checkedRadioButton = identity_rg.findViewById(identity_rg.getCheckedRadioButtonId());
		// The identity sent is the checked button's tag, not its visible label.
		String identity = checkedRadioButton.getTag().toString();
		
		// Built from the logged-in teacher's id before the photo checks run.
		Certificate certificate = new Certificate(UserModelManage
				.getInstance().getTeacher().getId(), real_name, identity,school);
		
		if (bitmap0 == null) {
			showToastShort("请上传手持身份证照");
			return;
		}
		if (bitmap1 == null) {
			showToastShort("请上传工作证件");
			return;
		}
		File file0 = null;
		try {
			if (bitmap0 != null) {
				// A temp file that cannot be created stops the submit with a message.
				file0 = File.createTempFile("temp", "png");
				// The bitmap's bytes from Images.Bitmap2Bytes are written to the temp file, which
				// is then uploaded.
				AQUtility.write(file0, Images.Bitmap2Bytes(bitmap0));
			}
		} catch (IOException e) {
			showToastShort("上传失败，请重新提交");
			return;
		}
		File file1 = null;
		try {
			if (bitmap1 != null) {
				file1 = File.createTempFile("temp", "png");
				AQUtility.write(file1, Images.Bitmap2Bytes(bitmap1));
			}
		} catch (IOException e) {
			showToastShort("上传失败，请重新提交");
			return;
		}
		// Final copies that let the callback delete the temp files.
		final File sentFile0 = file0, sentFile1 = file1;
		// One progress dialog is created and reused on later submits.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(getActivity(),
					"申请实名认证", "正在提交……");
		} else {
			mProgressDialog.show();
		}
		// Sends both files, the teacher's stored password and the certificate; the callbacks
		// report the outcome.
		TeacherApi_1_2.uploadCertificate(aq, new ResultCallback() {
			@Override
			protected void onResultSuccess(JSONObject response) {
				showToastShort("提交认证审核成功！");
				// Tells PersonalMainFragment to reload.
				PersonalMainFragment.isNeedReflesh=true;
			}
			
			@Override
			protected void onComplete(String url, JSONObject json) {
				// Deletes the temp files and dismisses the dialog once the request completes.
				super.onComplete(url, json);
				// The temp files have been sent; they are not kept.
				sentFile0.delete();
				sentFile1.delete();
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}

			@Override
			protected void onResultFailed(JSONObject response) {
				// Shows the server's message, as extracted by ToolUtil.getMsg.
				showToastShort(ToolUtil.getMsg(response));
			}

		}, file0, file1,UserModelManage
		.getInstance().getTeacher().getPassword(),certificate);
	}
}
