/*
 * Shows a titled list dialog whose listener receives the index of the tapped item. The list
 * overload converts the ArrayList to an array and delegates to the array version, and both return
 * the dialog already shown.
 */
package com.study.library.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

public class ListDialog {

	public static AlertDialog show(FragmentActivity activity, String title, String[] items,
			DialogInterface.OnClickListener l) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setItems(items, l);
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	public static AlertDialog show(FragmentActivity activity, String title, ArrayList<String> list,
			DialogInterface.OnClickListener l) {
		return show(activity, title, list.toArray(new String[list.size()]), l);
	}
}
