/*
 * Flattens a grouped message response into one list, in which each group contributes a title row
 * followed by one row per message, and draws the two kinds of row with separate layouts. getCount
 * uses a size cached by resize, while getItem walks the groups again on every call to find what
 * sits at a position. Both therefore have to skip the same groups, and both skip any group whose
 * message list is null. The selection is a position-to-checked map supplied by the caller and read
 * back as messages. After deleteSelected removes those messages from the response, it recomputes
 * the size and clears the selection, because the positions have shifted.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.notepad.Message;
import com.pelrero.websales.app.core.notepad.MessageGroup;
import com.pelrero.websales.app.core.notepad.MessageGroupResponse;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.StringUtil;

public class MessageListAdapter extends BaseAdapter {
    /**
     * These two view types also serve as ListView's recycling keys, so a convertView handed to a
     * row filler always comes from a row of the same kind.
     */
    private static final int MESSAGE_TYPE = 0;
    private static final int TITLE_TYPE = 1;
    private static final int TYPE_COUNT = 2;
    private static final int UNKNOWN_TYPE = -1;

    private final LayoutInflater _inflater;
    private final Context _context;
    private MessageGroupResponse _response;
    /**
     * Total row count across all groups, cached by resize; the constructor, setResponse and
     * deleteSelected recompute it.
     */
    private int _size;
    /**
     * Checked state keyed by list position, not by message; null means nothing is selected.
     */
    private SparseBooleanArray _checkedList;

    public MessageListAdapter(Context context, MessageGroupResponse response) {
        _context = context;
        _inflater = LayoutInflater.from(context);
        _response = response;
        resize();
    }

    @Override
    public int getCount() {
        return _size;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);
        if (o instanceof MessageGroup) {
            return TITLE_TYPE;
        }

        if (o instanceof Message) {
            return MESSAGE_TYPE;
        }

        return UNKNOWN_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public Object getItem(int position) {
        if (_response == null || _response.getGroups() == null) {
            return null;
        }

        // Position of the current group's title row.
        int groupStart = 0;

        for (MessageGroup g : _response.getGroups()) {
            if (g.getMessages() == null) {
                continue;
            }

            // One title row plus the messages, so a group with an empty message list still yields
            // a lone title row.
            int groupSize = g.getMessages().size() + 1;

            // Example: groups with 2 and 3 messages take positions 0–2 and 3–6; position 3 gives
            // the second group itself, and position 4 gives index 1, the first message of that
            // group.
            if (position >= groupStart && position < groupStart + groupSize) {
                int index = position - groupStart;

                if (index == 0) {
                    return g;
                }

                return g.getMessages().get(index - 1);
            }

            groupStart += groupSize;
        }

        // Reached for any position past the last row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TITLE_TYPE: return fillTitleRow(position, convertView);
            case MESSAGE_TYPE: return fillMessageRow(position, convertView);
        }

        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        Message m = getMessage(position);
        // Only message rows can be clicked or selected; group title rows are disabled.
        return m != null && super.isEnabled(position);
    }

    public void deleteSelected() {
        if (_response != null) {
            // All selected messages are collected before any removal, since each removal changes
            // which item sits at each position.
            for (Message m : getSelectedMessages()) {
                _response.remove(m);
            }

            resize();

            // Old positions no longer point at the same rows, so the selection starts over empty.
            _checkedList = new SparseBooleanArray();
        }
    }

    public void setResponse(MessageGroupResponse response) {
        _response = response;
        // This only recomputes the size; the caller still has to notify the adapter to redraw.
        resize();
    }

    @Nullable
    public Message getMessage(int position) {
        Object o = getItem(position);
        return o instanceof Message ? (Message) o : null;
    }

    public List<Message> getSelectedMessages() {
        List<Message> messages;

        if (_checkedList == null) {
            messages = new ArrayList<>();
        }
        else {
            // The map's size serves only as a capacity hint; the map may include unchecked
            // positions or title rows.
            messages = new ArrayList<>(_checkedList.size());

            // Walks every position rather than the map's keys, so only positions still inside the
            // list count, and checked title rows are dropped by the null check.
            for (int i = 0; i < getCount(); i++) {
                if (_checkedList.get(i)) {
                    Message m = getMessage(i);
                    if (m != null) {
                        messages.add(m);
                    }
                }
            }
        }

        return messages;
    }

    public void setSelectedMessages(SparseBooleanArray list) {
        // Stores a clone, so later changes to the caller's array do not alter the selection here.
        _checkedList = list != null ? list.clone() : null;
    }

    @Nullable
    public MessageGroup getGroup(int position) {
        Object o = getItem(position);
        return o instanceof MessageGroup ? (MessageGroup) o : null;
    }

    private View fillMessageRow(int position, View convertView) {
        MessageViewHolder holder;
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.fragment_notepad_message_list_row, null);

            holder = new MessageViewHolder();
            holder.row = convertView.findViewById(R.id.fragment_message_list_row);
            holder.icon = (ImageView) convertView.findViewById(R.id.fragment_message_list_row_icon);
            holder.status = (ImageView) convertView.findViewById(R.id.fragment_message_list_row_status);
            holder.from = (TextView) convertView.findViewById(R.id.fragment_message_list_row_from);
            holder.subject = (TextView) convertView.findViewById(R.id.fragment_message_list_row_subject);
            holder.date = (TextView) convertView.findViewById(R.id.fragment_message_list_row_date);

            convertView.setTag(holder);
        }
        else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        Message message = getMessage(position);

        if (message == null) {
            return null;
        }

        holder.from.setText(trim(message.getFrom()));
        holder.subject.setText(message.getSubject());
        holder.date.setText(message.getDate());

        // Each known status shows its own icon; any other value hides the icon, which also clears
        // one left over on a recycled row.
        switch (message.getStatus()) {
            case MONEY:
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_money));
                break;

            case INFORMATION:
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_info));
                break;

            case IMPORTANT:
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_important));
                break;

            case FOLLOW_IMMEDIATELY:
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_follow_imd));
                break;

            case FOLLOW_URGENTLY:
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_follow_urgently));
                break;

            case FOLLOW_AS_FAR_AS_POSSIBLE:
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_follow_as_pos));
                break;

            default:
                holder.status.setVisibility(View.GONE);
                break;
        }

        // Read messages get the opened icon and a normal sender; unread ones get the closed icon,
        // a bold sender and the other date colour.
        if (message.getIsRead()) {
            holder.icon.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_mail_opened));
            holder.from.setTypeface(null, Typeface.NORMAL);
            holder.date.setTextColor(_context.getResources().getColor(R.color.message_title_text));
        }
        else {
            holder.icon.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_mail_closed));
            holder.from.setTypeface(null, Typeface.BOLD);
            holder.date.setTextColor(_context.getResources().getColor(R.color.message_date_text));
        }

        return convertView;
    }

    private View fillTitleRow(int position, View convertView) {
        TitleViewHolder holder;
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.fragment_notepad_message_list_title_row, null);

            holder = new TitleViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.fragment_message_list_title_row_title);

            convertView.setTag(holder);
        }
        else {
            holder = (TitleViewHolder) convertView.getTag();
        }

        MessageGroup group = getGroup(position);

        if (group == null) {
            return null;
        }

        // The unread count is appended only when it is positive; e.g. a title "Work" with 3 unread
        // shows "Work (3)", and with 0 unread just "Work".
        holder.title.setText(
                group.getUnreadCount() > 0
                    ? String.format("%s (%s)", group.getTitle(), group.getUnreadCount())
                    : group.getTitle());

        return convertView;
    }

    private static class TitleViewHolder {
        TextView title;
    }

    private static class MessageViewHolder {
        View row;
        ImageView icon;
        ImageView status;
        TextView from;
        TextView subject;
        TextView date;
    }

    /**
     * Follows the same skipping rule as getItem: a group with a null message list adds nothing,
     * and any other group adds its message count plus one title row.
     */
    private void resize() {
        int size = 0;

        if (_response != null && _response.getGroups() != null) {
            for (MessageGroup g : _response.getGroups()) {
                if (g.getMessages() == null) {
                    continue;
                }

                size += g.getMessages().size() + 1;
            }
        }

        _size = size;
    }

    /**
     * Trims whitespace, removes one trailing ch and recurses until none is left; e.g. "a ; ;"
     * becomes "a ; ", then "a " after trimming to "a ;", and finally "a". Null or blank input is
     * returned as given.
     */
    private String trim(String input, String ch) {
        if (StringUtil.isBlank(input)) {
            return input;
        }

        String result = input.trim();

        if (result.endsWith(ch)) {
            result = result.substring(0, result.length() - 1);
            result = trim(result, ch);
        }

        return result;
    }

    private String trim(String input) {
        // Applied to the sender field so that trailing semicolons are stripped.
        return trim(input, ";");
    }
}
