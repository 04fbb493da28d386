/*
 * Question states, each tied to a string resource for its alert text. get maps an int to a
 * constant by position, so a stored number means declaration order, with 0 as READY and 7 as
 * ERROR.
 */
package com.study.library.model;

import com.study.library.R;

public enum QuestionStatus {
	READY(R.string.question_ready),                      /* 准备中灰色 */
    REFUNDING(R.string.question_refunding),
	ANSWERING(R.string.question_answering),              /* 回答中灰色 */
    FINISHED(R.string.question_finished),                /* 等待学生满意度评价 灰色 */
	ANSWERED_UNPAID(R.string.question_anstered_unpaid),  /* 已回答未支付橙色 */
	ANSWERED_PAID(R.string.question_anstered_paid),      /* 学生已支付灰色 */
    OFF_SHELVES(R.string.question_off_shelves),          /* 下架 灰色  */
    ERROR(R.string.question_error);                      /* 状态异常 灰色 */

    private int alertRes;

    /**
     * Values outside 0..7 throw.
     */
    public static QuestionStatus get(int ordinal) {
        return values()[ordinal];
    }

	private QuestionStatus(int alertRes) {
		this.alertRes = alertRes;
	}

	public int getAlertRes() {
		return alertRes;
	}

	/**
	 * Enum constants are single shared instances, so this changes the alert resource everywhere
	 * for the rest of the process.
	 */
	public void setAlertRes(int alertRes) {
		this.alertRes = alertRes;
	}
	
	
	
}
