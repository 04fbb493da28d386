package com.study.library.model;

/**
 * Payment and refund states of an answer; code that indexes by ordinal depends on this order.
 */
public enum AnswerStatus {
    UNPAID,      /* 待支付 */
    PAID,        /* 已支付 */
    UNSATISFY,   /* 不满意，举报 */
    REFUND,      /* 已退单 */
    REQUEST;     /* 学生同意，老师退单 */

    /**
     * Shared key string for passing an answer type, not a status value.
     */
    public static final String ANSWEREDTYPE="answer_type";
}
