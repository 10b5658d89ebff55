/*
 * Parses the "data" array of a response into MessageGroup objects and works across all of them.
 * getUnreadMessages joins each group's unread messages in group order. remove deletes a message
 * from the first group that holds it and drops that group if it ends up empty.
 */
package com.pelrero.websales.app.core.notepad;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageGroupResponse {
    private List<MessageGroup> _groups = null;

    public MessageGroupResponse(JSONObject json) throws JSONException {
        _groups = JsonUtils.getList(json, "data", new IJsonCreator<MessageGroup>() {
            @Override
            public MessageGroup create(JSONObject json) throws JSONException {
                return new MessageGroup(json);
            }
        });
    }

    public List<MessageGroup> getGroups() {
        return _groups;
    }

    /**
     * Returns null when there are no groups. When groups exist but none has unread messages, it
     * returns an empty list.
     */
    public List<Message> getUnreadMessages() {
        List<Message> res = null;

        if (_groups != null) {
            res = new ArrayList<Message>();

            for(MessageGroup group : _groups){
                List<Message> unreadMessages = group.getUnreadMessages();
                if (unreadMessages != null) {
                    res.addAll(unreadMessages);
                }
            }
        }

        return res;
    }

    /**
     * The search stops at the first group whose remove succeeds. Returning right after
     * _groups.remove matters: if the for-each loop went on after the list changed, it would throw
     * ConcurrentModificationException.
     */
    public void remove(Message message) {
        if (_groups != null) {
            for (MessageGroup group : _groups) {
                if (group.remove(message)) {
                    // drop the group once it has no messages left
                    if (group.getMessages() == null || group.getMessages().size() == 0) {
                        _groups.remove(_groups.indexOf(group));
                    }
                    return;
                }
            }
        }
    }
}
