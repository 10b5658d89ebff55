/*
 * Turns one message group's JSON into its id, title, unread count, expanded flag and list of
 * Message objects. JsonUtils.getList fills the list, using an inline creator that builds one
 * Message per JSON object. The group can filter out its unread messages and remove a single
 * message. MessageGroupResponse uses both operations across all groups.
 */
package com.pelrero.websales.app.core.notepad;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageGroup {
	private static final String JSON_UID ="uid";
	private static final String JSON_TITLE = "title";
	private static final String JSON_UNREAD_COUNT = "unreadCount";
	private static final String JSON_IS_EXPANDED = "isExpanded";
	private static final String JSON_MESSAGES = "messages";

	private String _uid;
	private String _title;
	private int _unreadCount;
	private boolean _isExpanded;
	private List<Message> _messages;

	/**
	 * uid, title, unreadCount and isExpanded are required keys, and a missing one throws
	 * JSONException.
	 */
	public MessageGroup(JSONObject json) throws JSONException {
		_uid = json.getString(JSON_UID);
		_title = json.getString(JSON_TITLE);
		_unreadCount = json.getInt(JSON_UNREAD_COUNT);
		_isExpanded =json.getBoolean(JSON_IS_EXPANDED);
		_messages = JsonUtils.getList(json, JSON_MESSAGES, new IJsonCreator<Message>() {
			@Override
			public Message create(JSONObject json) throws JSONException {
				return new Message(json);
			}
		});
	}

	public String getUid() {
		return _uid;
	}

	public String getTitle() {
		return _title;
	}

	public int getUnreadCount() {
		return _unreadCount;
	}

	public boolean getIsExpanded() {
		return _isExpanded;
	}

	public List<Message> getMessages() {
		return _messages;
	}

	/**
	 * Returns null when the group has no message list, and otherwise a list that may be empty. The
	 * server's unread count only sets the initial capacity; the contents come from each message's
	 * getIsRead(), so a stale count does not change the result.
	 */
	public List<Message> getUnreadMessages() {
		List<Message> res = null;

		if (getMessages() != null) {
			res = new ArrayList<Message>(_unreadCount);

			for (Message message : getMessages()) {
				if (!message.getIsRead()) {
					res.add(message);
				}
			}
		}

		return res;
	}

	/**
	 * indexOf finds the message by equals(), and only the first match is removed. The true result
	 * tells MessageGroupResponse.remove that the message was found here, so it can stop searching.
	 */
	public boolean remove(Message message) {
		if (getMessages() != null) {
			int index = getMessages().indexOf(message);
			if (index != -1) {
				getMessages().remove(index);
				return true;
			}
		}

		return false;
	}
}
