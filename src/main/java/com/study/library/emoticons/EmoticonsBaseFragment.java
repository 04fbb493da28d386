package com.study.library.emoticons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.study.library.R;
import com.study.library.fragment.BaseUploadImageFragment;
import com.study.library.tools.EditImageUtil;
import com.study.library.tools.PhotoPicker;
import com.study.library.tools.ToolUtil;
import com.pelbeza.commons.tools.BitmapUtil;


/**
 * 带表情的评论栏: the comment bar (emoticon toggle, picture, preview, text, send) and the
 * emoticon panel. Send hands Html.toHtml of the text to onPostClick, each emoticon written as
 * &lt;img src="n.png"&gt;. The picture goes camera/gallery (1000/1002) → editor (1001) →
 * uploadBitmap; uploading and posting are left to the subclass (onPostClick, postReal).
 */
public abstract class EmoticonsBaseFragment extends BaseUploadImageFragment {
	// 表情面板列数
	private static final int EMOTICON_COLUMNS = 8;

	/**
	 * Both fields stay null until initCommonEmoticons has run.
	 */
	public EditText commentEditText;
	public ImageView postImg;
	private ViewGroup mEmoticonsCover;
	// 软键盘是否弹出
	private boolean mKeyboardShown = false;

	/**
	 * 发送, with the comment as HTML (Html.toHtml of the edit text)
	 */
	public abstract void onPostClick(String html);

	/**
	 * Starts the app's image editor for request 1001 (EditImageUtil.PHOTOOK).
	 */
	public abstract void startImageEditActivity();

	/**
	 * Must be called once, before showKeyboard, closeKeyboard or onBackPressed, which all use the
	 * views set up here; a second call would inflate a second footer.
	 */
	public void initCommonEmoticons(final ViewGroup root, ViewGroup footer, ViewGroup emoticonsCover) {
		mEmoticonsCover = emoticonsCover;
		LayoutInflater.from(getActivity()).inflate(R.layout.layout_emoticons_footer, footer, true);
		commentEditText = (EditText) footer.findViewById(R.id.emoticons_edit);
		postImg = (ImageView) footer.findViewById(R.id.emoticons_post_img);
		Button sendBtn = (Button) footer.findViewById(R.id.emoticons_send_btn);
		sendBtn.setText("发送");
		commentEditText.setHint("写评论");

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is not cleared here; that is left to onPostClick.
				closeKeyboard();
				onPostClick(Html.toHtml(commentEditText.getText()));
			}
		});

		// 表情和软键盘互相切换
		footer.findViewById(R.id.emoticons_toggle_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEmoticonsCover.getVisibility() == View.VISIBLE) {
					// The panel is hidden before the keyboard opens, and the keyboard closed
					// before the panel shows, so the two never share the screen.
					mEmoticonsCover.setVisibility(View.GONE);
					showSoftInput();
				} else {
					hideSoftInput();
					mEmoticonsCover.setVisibility(View.VISIBLE);
				}
			}
		});

		footer.findViewById(R.id.emoticons_pic_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An attached picture is opened in the editor again, where it can also be deleted.
				if (uploadBitmap != null) {
					startImageEditActivity();
				} else {
					PhotoPicker.choose(EmoticonsBaseFragment.this);
				}
			}
		});

		// 点输入框弹出软键盘, 收起表情
		commentEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Acts on ACTION_DOWN only, once per touch.
					mEmoticonsCover.setVisibility(View.GONE);
					mKeyboardShown = true;
				}
				// false lets the EditText handle the touch as usual: focus and cursor placement.
				return false;
			}
		});

		// The visible window frame shrinks while the soft keyboard is up; this also notices the
		// keyboard being closed by the user, e.g. with the back key.
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Separate from mKeyboardShown, which show/hideSoftInput set before any layout has
			// happened.
			private boolean mMeasuredShown = false;

			@Override
			public void onGlobalLayout() {
				Rect frame = new Rect();
				root.getWindowVisibleDisplayFrame(frame);
				int screenHeight = root.getRootView().getHeight();
				// The keyboard counts as shown when more than a quarter of the height is covered.
				// Example: root 1920, frame bottom 1100 gives 820 > 480.
				boolean shown = screenHeight - frame.bottom > screenHeight / 4;
				// Acts only on a change, so a layout pass while the keyboard is still measured as
				// up does not close a panel that was just opened.
				if (shown != mMeasuredShown) {
					mMeasuredShown = shown;
					mKeyboardShown = shown;
					if (shown) {
						mEmoticonsCover.setVisibility(View.GONE);
					}
				}
			}
		});

		// 表情面板: cell n-1 holds emoticon n
		final Bitmap[] emoticons = EmotionManager.getInstance(getActivity()).emoticons;
		final int cellHeight = ToolUtil.dp2px(getActivity(), 40);
		int padding = ToolUtil.dp2px(getActivity(), 8);
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(EMOTICON_COLUMNS);
		grid.setPadding(padding, padding, padding, padding);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return emoticons.length;
			}

			@Override
			public Object getItem(int position) {
				return emoticons[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(getActivity());
					imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
				imageView.setImageBitmap(emoticons[position]);
				return imageView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cell 0 is emoticon 1, written as "1.png".
				insertEmoticon(position + 1);
			}
		});
		emoticonsCover.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The panel starts hidden; only the toggle button opens it.
		emoticonsCover.setVisibility(View.GONE);
	}

	/**
	 * Puts emoticon n at the cursor as one placeholder character under an ImageSpan whose source
	 * is "n.png", so one backspace removes it and Html.toHtml writes &lt;img src="n.png"&gt;.
	 */
	private void insertEmoticon(int n) {
		// n is 1-based; any value outside 1 to emoticons.length throws
		// ArrayIndexOutOfBoundsException.
		Drawable drawable = new BitmapDrawable(getResources(), EmotionManager.getInstance(getActivity()).emoticons[n - 1]);
		// Without bounds the ImageSpan would draw at zero size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// One character, so the span covers 0 to 1 and the emoticon takes a single cursor step.
		SpannableString emoticon = new SpannableString("\uFFFC");
		emoticon.setSpan(new ImageSpan(drawable, n + ".png"), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		Editable text = commentEditText.getText();
		// getSelectionStart is -1 when there is no selection; clamping inserts at the start
		// instead.
		int start = Math.max(0, commentEditText.getSelectionStart());
		int end = Math.max(0, commentEditText.getSelectionEnd());
		// A selection can run backwards: 5..2 replaces 2..5. A selected range is overwritten by
		// the emoticon.
		text.replace(Math.min(start, end), Math.max(start, end), emoticon);
	}

	/**
	 * 回复: the text becomes the given HTML (the reply prefix), the cursor goes to its end and the
	 * keyboard replaces the emoticon panel.
	 */
	public void showKeyboard(String html) {
		commentEditText.setText(Html.fromHtml(html));
		// Puts the cursor after the reply prefix so typing continues from there.
		commentEditText.setSelection(commentEditText.length());
		mEmoticonsCover.setVisibility(View.GONE);
		showSoftInput();
	}

	/**
	 * Hides the soft keyboard and the emoticon panel; true only if either was open.
	 */
	public boolean closeKeyboard() {
		// Returns false only when neither the keyboard nor the panel is open.
		if (!mKeyboardShown && mEmoticonsCover.getVisibility() != View.VISIBLE) {
			return false;
		}
		hideSoftInput();
		mEmoticonsCover.setVisibility(View.GONE);
		return true;
	}

	/**
	 * 返回键: closes an open keyboard or panel and returns true; false when neither was open.
	 */
	public boolean onBackPressed() {
		return closeKeyboard();
	}

	private void showSoftInput() {
		// The keyboard opens only for a focused view, so focus comes first.
		commentEditText.requestFocus();
		// getActivity() is null once detached, so this must only run while attached.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(commentEditText, 0);
		mKeyboardShown = true;
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
		mKeyboardShown = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first so the base class can handle its own request codes.
		super.onActivityResult(requestCode, resultCode, data);
		if (PhotoPicker.readyForEditor(this, requestCode, resultCode, data)) {
			startImageEditActivity();
		}
		if (requestCode == EditImageUtil.PHOTOOK && resultCode == Activity.RESULT_OK) {
			String path = EditImageUtil.getInstance().getFilePath();
			// picUrl is cleared either way: an earlier upload no longer matches the picture.
			picUrl = null;
			if (TextUtils.isEmpty(path)) {
				// 图片已删除
				uploadBitmap = null;
				postImg.setImageDrawable(null);
			} else {
				// Decoded scaled down to the editor's bounds; an unreadable file gives null, so
				// there is no picture and the preview stays empty.
				uploadBitmap = BitmapUtil.getBitmap(EditImageUtil.bitmapWidth, EditImageUtil.bitmapHeight, path);
				postImg.setImageBitmap(uploadBitmap);
			}
		}
	}
}
