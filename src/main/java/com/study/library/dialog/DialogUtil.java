/*
 * Static helpers that build and immediately show platform dialogs: a reward notice, alert dialogs
 * with one or two buttons, and a spinner progress dialog. Two reflection helpers flip the dialog's
 * internal showing flag. This lets a button click be kept from closing the dialog and then allowed
 * to close it again later.
 */
package com.study.library.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.study.library.R;

import java.lang.reflect.Field;

public class DialogUtil {
	public static void showRubberViewDialog(Context context, int gold, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog_rubber, null);
		TextView textView = (TextView) layout.findViewById(R.id.rubber_view);
		textView.setText("恭喜！本次分享获得" + gold + "学币");
		Dialog dialogRubber = new AlertDialog.Builder(context).setTitle("分享送学币啦").setView(layout)
				.setPositiveButton("领取", positiveListener).setNegativeButton("查看抽奖规则", negativeListener).show();
		// Set after show, so the back key no longer cancels the reward dialog and only its buttons
		// close it.
		dialogRubber.setCancelable(false);
	}

	public static void showAlertDialog(Context context, String title, String msg) {
		showAlertDialog(context, title, msg, "确定");
	}

	public static void showAlertDialog(Context context, String title, String msg, String positiveButtonText) {
		Dialog alertDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setIcon(R.drawable.ic_launcher).setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// A touch outside closes the dialog, and the button listener dismisses it explicitly.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	public static Dialog showAlertDialog(Context context, String title, String msg, String positiveButtonText,
			DialogInterface.OnClickListener positiveListener, String negativeButtonText,
			DialogInterface.OnClickListener negativeListener) {
		Dialog alertDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setIcon(R.drawable.ic_launcher).setPositiveButton(positiveButtonText, positiveListener)
				.setNegativeButton(negativeButtonText, negativeListener).create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		// Returned already showing, so the caller can keep a reference and dismiss it later.
		return alertDialog;
	}

	public static ProgressDialog showProgressDialog(Context context, String msg) {
		ProgressDialog mpDialog = new ProgressDialog(context);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(msg);
		mpDialog.show();
		// The dialog stays up until the caller dismisses it when the work ends.
		return mpDialog;
	}

	/**
	 * dialog控制按钮事件不可用（点击按钮后不关闭对话框）
	 */
	public static void disenableDialogButton(DialogInterface dialog) {
		try {
			// Looks up mShowing on the direct superclass of the dialog's runtime class. If that
			// class does not declare the field, the exception is printed and the dialog is left
			// unchanged. With the flag false, a button click's dismiss finds the dialog not
			// showing, so the dialog stays on screen.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * dialog控制按钮事件可用
	 */
	public static void enableDialogButton(DialogInterface dialog) {
		try {
			// Restores the flag so the next dismiss closes the dialog. Call this before dismissing
			// a dialog that was passed to disenableDialogButton.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
