/*
 * Binds one notification row from a Message. It sets the relative time and title, hides the unread
 * dot, then hands off to messageDeal for type-specific text. For STUDENT_POST_COMMENT the heading
 * becomes a fixed reply notice, and the message title is parsed as HTML into the body. Image tags
 * in that HTML resolve to emoticon bitmaps through an ImageGetter that is created lazily. For
 * every non-null message, MessageHandler.messageShow then runs on the body text view after the
 * switch.
 */
package com.study.teacher.viewholder;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.earn.teacher.R;
import com.study.library.emoticons.EmotionManager;
import com.study.library.model.Message;
import com.study.library.tools.TimeConversion;
import com.study.teacher.utils.MessageHandler;
import com.pelbeza.commons.androidquery.AndQuery;
import com.pelbeza.commons.base.AndAdapter;

import java.util.StringTokenizer;

/**
 * 消息提醒viewHolder
 */
public class MessageHolder extends AndAdapter.ViewHolder<Message> {

	/**
	 * Created on the first update and reused for every later bind by this holder.
	 */
	private Html.ImageGetter imageGetter;

	@Override
	public void update(Message item, AndQuery aq) {
		if (imageGetter == null) {
			imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					// Takes the text before the first dot as a 1-based emoticon index, so "3.png"
					// picks emoticons[2]; a non-number or out-of-range index gets no drawable.
					StringTokenizer st = new StringTokenizer(source, ".");
					try {
						Drawable d = new BitmapDrawable(aq.getContext()
								.getResources(), EmotionManager.getInstance(
								aq.getContext()).emoticons[Integer
								.parseInt(st.nextToken()) - 1]);
						// Scales the bounds to 1.2 times the intrinsic size, so a 40 by 40
						// emoticon is drawn at 48 by 48. The cast truncates any fraction.
						d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 1.2),
								(int) (d.getIntrinsicHeight() * 1.2));
						return d;
					} catch (RuntimeException e) {
						return null;
					}
				}
			};
		}
		if (!TextUtils.isEmpty("" + item.getCreatedTime())) {
			aq.id(R.id.time_tv).text(TimeConversion
					.TimeToNowListShow(item.getCreatedTime()));
		}
		aq.id(R.id.title_tv).text(item.getTitle() == null ? "" : item.getTitle());

		// The unread dot is hidden on every bind.
		aq.id(R.id.message_dot).gone();
		messageDeal(item, aq);

	}

	public void messageDeal(Message message, AndQuery aq) {
		if (message != null) {
			switch (message.getType()) {
			case STUDENT_POST_COMMENT:
				if (message != null) {
					// Overwrites the title set in update. The original title text is then shown as
					// HTML in the message body instead.
					aq.id(R.id.title_tv).text("你的帖子有人回复啦~~");
					Spanned span = Html.fromHtml(message.getTitle(), imageGetter,
							null);
					aq.id(R.id.message_tv).text(span);
				}
				break;
			default:
				break;
			}

			// Runs after the type-specific text is set, on the same message text view.
			MessageHandler.messageShow(message,
					aq.id(R.id.message_tv).getTextView());
		}

	}

}
