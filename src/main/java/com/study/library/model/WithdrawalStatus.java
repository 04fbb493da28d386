/*
 * Withdrawal request states; no ids, so mappings rely on names or order.
 */
package com.study.library.model;

public enum WithdrawalStatus {
	// 申请中、同意、拒绝
    REQUEST,
    SUCCESS,
    REJECT
}
