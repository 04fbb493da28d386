/*
 * Keeps a singleton list of listener and event-type pairs in registration order. dispatchEvent
 * passes the content to the first pair whose type matches and whose listener is not null, and
 * reports whether any pair received it.
 */
package com.study.library.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DispatchEventUtil
{
	private List<OnEvent> mList = new ArrayList<DispatchEventUtil.OnEvent>();

	private static DispatchEventUtil mDispatchEventUtil;

	public static DispatchEventUtil getInstance()
	{
		if (mDispatchEventUtil == null)
		{
			synchronized (DispatchEventUtil.class)
			{
				mDispatchEventUtil = new DispatchEventUtil();
			}
		}
		return mDispatchEventUtil;
	}

	public boolean dispatchEvent(EventType eType, String content)
	{
		for (OnEvent onEvent : mList)
		{
			// Stops at the first match, so if two PUSH listeners are registered, only the earlier
			// one receives the event.
			if (onEvent != null && onEvent.tEventType == eType && onEvent.tOnEventListener != null)
			{
				onEvent.tOnEventListener.onEvent(content);
				return true;
			}
		}
		return false;
	}

	public void addOnEventListener(OnEventListener onEventListener, EventType eventType)
	{
		// Duplicates are not checked; adding the same listener twice stores two entries.
		mList.add(new OnEvent(onEventListener, eventType));
	}

	public void removeOnEventListener(OnEventListener l)
	{

		for (Iterator<OnEvent> it = mList.iterator(); it.hasNext();)
		{
			OnEvent onEvent = it.next();
			// Compares by reference and removes only the first entry for that listener.
			if (onEvent.tOnEventListener == l)
			{
				it.remove();
				break;
			}
		}

	}

	public enum EventType
	{
		PUSH
	}

	public interface OnEventListener
	{
		public void onEvent(String content);
	}

	public class OnEvent
	{
		public OnEvent(OnEventListener onEventListener, EventType eventType)
		{
			this.tOnEventListener = onEventListener;
			this.tEventType = eventType;
		}

		public OnEventListener tOnEventListener;
		public EventType tEventType;
	}
}
