package com.study.library.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.study.library.dialog.ListDialog;

import java.io.File;

/**
 * 选择照片: the camera (EditImageUtil.PHOTOTAKE) or the gallery (PHOTOCHOOSE), shared by the screens
 * that attach a photo; the photo then goes to the image editor, which the screen starts itself.
 */
public class PhotoPicker {

	public static void choose(final Fragment fragment) {
		ListDialog.show(fragment.getActivity(), "选择获取照片方式", new String[] { "直接拍照", "相册选取" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// The camera writes into the file the editor will open.
					String path = EditImageUtil.getInstance().createFilePath(fragment.getActivity(), true);
					if (!TextUtils.isEmpty(path)) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
						fragment.startActivityForResult(intent, EditImageUtil.PHOTOTAKE);
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					fragment.startActivityForResult(intent, EditImageUtil.PHOTOCHOOSE);
				}
			}
		});
	}

	/**
	 * Takes the camera's or the gallery's result; true when EditImageUtil holds a photo for the
	 * editor.
	 */
	public static boolean readyForEditor(Fragment fragment, int requestCode, int resultCode, Intent data) {
		if (requestCode == EditImageUtil.PHOTOTAKE) {
			if (resultCode == Activity.RESULT_OK) {
				return true;
			}
			EditImageUtil.getInstance().removeImageFile();
		} else if (requestCode == EditImageUtil.PHOTOCHOOSE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			String path = "file".equals(uri.getScheme()) ? uri.getPath() : ToolUtil.getRealPathFromURI(uri, fragment.getActivity());
			if (!TextUtils.isEmpty(path)) {
				EditImageUtil.getInstance().setSaveFilePath(path);
				return true;
			}
		}
		return false;
	}
}
