package com.study.library.model;

import android.text.TextUtils;

/**
 * 教师
 */
public class Teacher extends UserBase {

	private static final long serialVersionUID = -6480527136542097419L;

	/**
	 * Lower-case hex MD5 of the plain password, sent with every changing call.
	 */
	private String password;
	private int gold;
	/**
	 * In tenths of a yuan.
	 */
	private int offerMoney;
	private String identityDesc;
	private Identity identity;
	private String identityString;
	private boolean certificate;
	private Tag tags;
	/**
	 * 1-based place in a rank list, set by the client.
	 */
	private int rank;
	private boolean firstRegist;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getOfferMoney() {
		return offerMoney;
	}

	public void setOfferMoney(int offerMoney) {
		this.offerMoney = offerMoney;
	}

	public String getIdentityDesc() {
		return identityDesc;
	}

	public void setIdentityDesc(String identityDesc) {
		this.identityDesc = identityDesc;
	}

	public void setIdentity(Identity identity) {
		this.identity = identity;
	}

	/**
	 * The server's badge text, else the name of the identity; never null.
	 */
	public String getIdentityString() {
		if (!TextUtils.isEmpty(identityString)) {
			return identityString;
		}
		return identity == Identity.SCHOOL_TEACHER ? "校内老师" : "大学生";
	}

	public void setIdentityString(String identityString) {
		this.identityString = identityString;
	}

	/**
	 * True when the server says so or the certificate in tags has succeeded.
	 */
	public boolean isCertificate() {
		return certificate || (tags != null && tags.getCertificate() != null
				&& tags.getCertificate().getStatus() == CertificateStatus.SUCCESS);
	}

	public void setCertificate(boolean certificate) {
		this.certificate = certificate;
	}

	public Tag getTags() {
		return tags;
	}

	public void setTags(Tag tags) {
		this.tags = tags;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public boolean isFirstRegist() {
		return firstRegist;
	}

	public void setFirstRegist(boolean firstRegist) {
		this.firstRegist = firstRegist;
	}
}
