/*
 * Keeps an in-memory list of collected questions, newest first and capped at 100, behind a
 * process-wide singleton. The list is loaded from SharedPreferencesUtil when the singleton is
 * first created and saved whole after each add or remove that changes it. Questions are matched by
 * comparing getId with ==. A single listener is told about each change before the list is saved.
 */
package com.study.library.tools;

import android.content.Context;

import com.study.library.model.Question;
import com.study.library.model.Subject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectedQuestionHelper
{
	private List<Question> collectedQuestionList = new ArrayList<Question>();
	private OnCollectedQuestionChangeListener onCollectedQuestionChangeListener;
	private static CollectedQuestionHelper collectedQuestionHelper;
	private static Object lockKey = new Object();
	private final String COLLECTIONQUESTION = "collection_question";

	// 最多存储
	private final int maxSize = 100;

	/**
	 * The context is used only when the instance is first created; later calls ignore it.
	 */
	public static CollectedQuestionHelper getInstance(Context context)
	{
		if (collectedQuestionHelper == null)
		{
			synchronized (lockKey)
			{
				collectedQuestionHelper = new CollectedQuestionHelper(context);
			}
		}
		return collectedQuestionHelper;
	}

	private CollectedQuestionHelper(Context context)
	{
		collectedQuestionList = SharedPreferencesUtil.getInstance(context).getList(COLLECTIONQUESTION, Question.class);
	}

	public List<Question> getCollectedQuestionList()
	{
		return this.collectedQuestionList;
	}

	/**
	 * A null subject or Subject.ALL returns the stored list itself, so changes to it affect the
	 * helper; any other subject returns a new filtered list.
	 */
	public List<Question> getCollectedQuestionList(Subject subject)
	{
		List<Question> tQuestionList;
		if (subject == null || subject.equals(Subject.ALL))
		{
			tQuestionList = collectedQuestionList;
		} else
		{
			tQuestionList = new ArrayList<Question>();
			for (Question question : collectedQuestionList)
			{
				if (subject.equals(question.getSubject()))
				{
					tQuestionList.add(question);
				}
			}
		}
		return tQuestionList;
	}

	public void addQuestion(Context context, Question q)
	{
		if (q == null || context == null)
		{
			return;
		}

		for (Question tq : collectedQuestionList)
		{
			if (q.getId() == tq.getId())
			{
				return;
			}
		}

		// A full list drops its oldest entry first, so it never holds more than maxSize.
		if(collectedQuestionList.size() >= maxSize) {
			// The tail holds the oldest entry because new ones go in at index 0; with 100 entries,
			// adding another removes index 99 and then inserts, so the size stays 100.
			collectedQuestionList.remove(collectedQuestionList.size() - 1);
		}

		collectedQuestionList.add(0, q);

		if (onCollectedQuestionChangeListener != null)
		{
			onCollectedQuestionChangeListener.questionCollectionChanged();
		}

		SharedPreferencesUtil.getInstance(context).saveList(COLLECTIONQUESTION, collectedQuestionList);
	}

	public void removeQuestion(Context context, Question q)
	{
		if (q == null || context == null)
		{
			return;
		}

		for (Question tq : collectedQuestionList)
		{
			if (q.getId() == tq.getId())
			{
				// Returning right after the removal keeps the for-each loop from touching the list
				// after it has changed, which would throw ConcurrentModificationException.
				collectedQuestionList.remove(tq);

				if (onCollectedQuestionChangeListener != null)
				{
					onCollectedQuestionChangeListener.questionCollectionChanged();
				}

				SharedPreferencesUtil.getInstance(context).saveList(COLLECTIONQUESTION, collectedQuestionList);
				return;
			}
		}
	}

	public boolean isCollected(Question q)
	{
		if (q == null)
		{
			return false;
		}

		for (Question tq : collectedQuestionList)
		{
			if (q.getId() == tq.getId())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds one listener; a new call replaces the previous one, and null turns notification off.
	 */
	public void setOnCollectedQuestionChangeListener(OnCollectedQuestionChangeListener l)
	{
		this.onCollectedQuestionChangeListener = l;
	}

	public interface OnCollectedQuestionChangeListener
	{
		public void questionCollectionChanged();
	}
}
