/*
 * Turns a Message into a click action and display text according to its type. messageDeal opens
 * MessageActivity only for PAID and REFUND, and passes the whole message as a JSON string in the
 * "message" extra. messageShow writes text for each type into a TextView, using getReason and
 * getWithdrawal. Those two, like getQuestionFromMessage, parse the message description as a JSON
 * object and read a single field from it. The three parsing helpers dereference the message
 * without a null check, so callers must pass a non-null message.
 */
package com.study.teacher.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.study.library.model.Message;
import com.study.library.model.Question;
import com.study.library.model.Withdrawal;
import com.study.library.tools.ToolUtil;
import com.study.teacher.ui.message.MessageActivity;

/**
 * 解析 Message的工具类。用于Message 的展示和点击动作的处理。
 *
 */
public class MessageHandler{

    /**
     * 消息 的处理。
     *
     * @param context
     * @param message
     */
    public static void messageDeal(Context context, Message message) {
        // A null message is ignored and no activity is started.
        if (message != null) {
            switch (message.getType()) {
                // COMMON_MESSAGE and the refund-result and withdrawal types only break, so
                // clicking them opens nothing.
                case COMMON_MESSAGE:
                    break;
                case PAID:
                case REFUND:
                    // fastjson serializes the entire message, so the receiving screen gets every
                    // field, not just an id.
                    String strMessage = JSON.toJSONString(message);
                    Intent intent = new Intent(context, MessageActivity.class);
                    intent.putExtra("message", strMessage);
                    context.startActivity(intent);
                    break;

                case REFUND_ACCEPT:
                    break;
                case REFUND_REJECT:
                    break;
                case WITHDRAWAL_SUCCESS:
                    break;
                case WITHDRAWAL_FAILED:
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 消息 的在界面内容上的显示。
     *
     * @param message
     * @param textView
     */
    public static void messageShow(Message message, TextView textView) {
        // If either argument is null, the TextView is left unchanged.
        if (message != null && textView != null) {
            switch (message.getType()) {

                // PAID, JUDGE_FAILED and JUDGE_SUCCESS show the same thing: the reason, or the
                // title when no reason is set, followed by a fixed thank-you line.
                case PAID:
					textView.setText(getReason(message) + "\n\n感谢您对我们软件的支持!");
				break;

                case JUDGE_FAILED:
                    textView.setText(getReason(message) + "\n\n感谢您对我们软件的支持!");
                    break;
                case JUDGE_SUCCESS:
                    textView.setText(getReason(message) + "\n\n感谢您对我们软件的支持!");
                    break;

                case REFUND:

                    // The title comes first and the reason after it. When the description has no
                    // non-empty reason, getReason returns the title, so the title appears twice.
                    textView.setText(message.getTitle() + "\n\n理由：" + getReason(message));
                    break;

                // Both refund results show fixed text, and nothing from the message itself is
                // used.
                case REFUND_ACCEPT:
                    textView.setText("管理员已经接受学生的不满意申请，学币已经返还给学生。\n\n请注意您的答题质量!");
                    break;
                case REFUND_REJECT:
                    textView.setText("管理员已拒绝学生的重新回答申请，认为您的答案正确无误，学币转到你的账户。 \n\n感谢您对我们软件的支持!");
                    break;
                case WITHDRAWAL_SUCCESS:
                    // When the description has no parseable withdrawal field, setText is skipped
                    // and the TextView keeps its previous text.
                    Withdrawal tWithdrawal = getWithdrawal(message);
                    if (tWithdrawal != null) {
                        textView.setText("您在" + ToolUtil.getDate(tWithdrawal.getCreatedTime()) + "提现" + tWithdrawal.getMoney() + "元成功，请及时查看你的支付宝，或者银行卡，如果有问题请及时联系工作人员。 \n\n感谢您对我们软件的支持!");
                    }
                    break;
                case WITHDRAWAL_FAILED:
                    Withdrawal tWithdrawal2 = getWithdrawal(message);
                    if (tWithdrawal2 != null) {
                        textView.setText("您在" + ToolUtil.getDate(tWithdrawal2.getCreatedTime()) + "提现" + tWithdrawal2.getMoney() + "元失败。如有疑问请及时联系工作人员 \n\n感谢您对我们软件的支持!");
                    }
                    break;
                // Both certificate types fall through to COMMON_MESSAGE and show the raw
                // description as it is stored.
                case CERTIFICATE_APPLY_SUCCESS:

                case CERTIFICATE_APPLY_FAILED:

                case COMMON_MESSAGE:
                    if (message != null) {
                        textView.setText(message.getDescription());
                    }
                    break;
                // Any other type leaves the TextView unchanged.
                default:
                    break;
            }
        }

    }

    /**
     * 解析出 问题。
     *
     * @param message
     * @return
     */
    public static Question getQuestionFromMessage(Message message) {
        // A null or empty description returns null without any parsing.
        String descriStr = message.getDescription();
        Question question = null;
        if (!TextUtils.isEmpty(descriStr)) {
            // The description must be JSON-object text; a parse failure here is outside the try
            // block and reaches the caller. getString also accepts a nested object. For example,
            // {"question":{"id":5}} yields the text {"id":5}, which is then parsed into a
            // Question.
            String questionStr = JSON.parseObject(descriStr).getString("question");
            if (!TextUtils.isEmpty(questionStr)) {
                try {
                    // Only this nested parse is guarded; a malformed question value leaves the
                    // result null instead of throwing.
                    question = JSON.parseObject(questionStr, Question.class);
                } catch (Exception e) {
                }
            }
        }

        return question;
    }

    /**
     * 从消息中 解出 提现单信息
     *
     * @param message
     * @return
     */
    public static Withdrawal getWithdrawal(Message message) {
        // This follows the same steps as getQuestionFromMessage, but reads the "withdrawal" field.
        // A missing field returns null, which messageShow uses to skip setting text.
        String descriStr = message.getDescription();
        Withdrawal withdrawal = null;
        if (!TextUtils.isEmpty(descriStr)) {
            String withdrawalStr = JSON.parseObject(descriStr).getString("withdrawal");
            if (!TextUtils.isEmpty(withdrawalStr)) {
                try {
                    // A malformed withdrawal value is swallowed and gives null.
                    withdrawal = JSON.parseObject(withdrawalStr, Withdrawal.class);
                } catch (Exception e) {
                }
            }
        }

        return withdrawal;
    }

    /**
     * 获取消息中的 理由 reason，没有时用消息标题
     *
     * @param message
     * @return
     */
    public static String getReason(Message message) {
        // There are three outcomes. An empty description gives "". A description of
        // {"reason":"late"} gives "late". A description of {"id":1}, or one with an empty reason,
        // falls back to the message title.
        String descriStr = message.getDescription();
        String reasonStr = "";
        if (TextUtils.isEmpty(descriStr)) {
            reasonStr = "";
        } else {
            // Non-JSON description text throws here, because there is no try block in this method.
            reasonStr = JSON.parseObject(descriStr).getString("reason");
            if (TextUtils.isEmpty(reasonStr)) {
                reasonStr = message.getTitle();
            }
        }

        return reasonStr;
    }

}
