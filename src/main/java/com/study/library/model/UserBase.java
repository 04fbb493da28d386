package com.study.library.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Profile data shared by Teacher and Student. Two users are equal when they are of the same class
 * and have the same id.
 */
public class UserBase implements Serializable {

	private static final long serialVersionUID = 2315570478112386142L;

	private String userName;
	private String token;

	private int id;
	private String name;
	private String avatar;
	private String smallAvatar;
	private String description;
	private int level;
	private String levelName;
	private int experience;
	private int startExperience;
	private int nextExperience;
	private int questionCount;

	public UserBase() {}

	public UserBase(String userName, String token) {
		this.userName = userName;
		this.token = token;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSmallAvatar() {
		// Falls back to the full avatar when no small one is set, empty included.
		return TextUtils.isEmpty(smallAvatar) ? avatar : smallAvatar;
	}

	public void setSmallAvatar(String smallAvatar) {
		this.smallAvatar = smallAvatar;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Title of the current level as sent by the server, or "等级" when it sent none; never null.
	 */
	public String getLevelName(Context context) {
		return TextUtils.isEmpty(levelName) ? "等级" : levelName;
	}

	/**
	 * The level title as sent by the server, possibly null; kept so JSON copies carry it.
	 */
	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public int getExperience() {
		return experience;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public int getStartExperience() {
		return startExperience;
	}

	public void setStartExperience(int startExperience) {
		this.startExperience = startExperience;
	}

	public int getNextExperience() {
		return nextExperience;
	}

	public void setNextExperience(int nextExperience) {
		this.nextExperience = nextExperience;
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || o.getClass() != getClass()) return false;
		return id == ((UserBase) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
