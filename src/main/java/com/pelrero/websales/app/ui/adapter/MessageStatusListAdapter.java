/*
 * Shows every message status in a fixed order as a row with an icon, a text label and a check
 * mark, so that one status can be chosen. Positions map to statuses through the static LOOKUP
 * list, and getPosition and getStatus convert between the two. The selection is stored as a single
 * position, and only that row is checked. Changing the selection redraws the list at once.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.notepad.MessageStatus;

import java.util.ArrayList;
import java.util.List;

public class MessageStatusListAdapter extends BaseAdapter {
    /**
     * The order of the entries defines the list positions, so reordering them changes which
     * position stands for which status.
     */
    private static final List<MessageStatus> LOOKUP = new ArrayList<>();

    private LayoutInflater _inflater;
    private Context _context;
    /**
     * Position of the checked row; -1 checks no row.
     */
    private int _selected;

    static {
        LOOKUP.add(MessageStatus.UNKNOWN);
        LOOKUP.add(MessageStatus.MONEY);
        LOOKUP.add(MessageStatus.INFORMATION);
        LOOKUP.add(MessageStatus.IMPORTANT);
        LOOKUP.add(MessageStatus.FOLLOW_IMMEDIATELY);
        LOOKUP.add(MessageStatus.FOLLOW_URGENTLY);
        LOOKUP.add(MessageStatus.FOLLOW_AS_FAR_AS_POSSIBLE);
    }

    public MessageStatusListAdapter(Context context, MessageStatus selected) {
        _inflater = LayoutInflater.from(context);
        _context = context;
        // Starts at -1 so that a null status leaves nothing checked; a status missing from LOOKUP
        // also gives -1 through indexOf.
        _selected = -1;
        setSelected(selected);
    }

    @Override
    public int getCount() {
        return LOOKUP.size();
    }

    public Object getItem(int position) {
        return LOOKUP.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every status row, UNKNOWN included, can be picked.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.dialog_edit_message_status_row, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.dialog_edit_message_status_row_icon);
            holder.description = (TextView) convertView.findViewById(R.id.dialog_edit_message_status_row_desc);
            holder.flag = (CompoundButton) convertView.findViewById(R.id.dialog_edit_message_status_row_flag);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (getStatus(position)) {
            // UNKNOWN has no icon, so the image is cleared rather than left over from a recycled
            // row.
            case UNKNOWN:
                holder.icon.setImageDrawable(null);
                holder.description.setText(R.string.notepad_message_status_unknown);
                break;

            case MONEY:
                holder.icon.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_money));
                holder.description.setText(R.string.notepad_message_status_money);
                break;

            case INFORMATION:
                holder.icon.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_info));
                holder.description.setText(R.string.notepad_message_status_info);
                break;

            case IMPORTANT:
                holder.icon.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_important));
                holder.description.setText(R.string.notepad_message_status_important);
                break;

            case FOLLOW_IMMEDIATELY:
                holder.icon.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_follow_imd));
                holder.description.setText(R.string.notepad_message_status_follow_imd);
                break;

            case FOLLOW_URGENTLY:
                holder.icon.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_follow_urgently));
                holder.description.setText(R.string.notepad_message_status_follow_urgently);
                break;

            case FOLLOW_AS_FAR_AS_POSSIBLE:
                holder.icon.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_follow_as_pos));
                holder.description.setText(R.string.notepad_message_status_follow_as_pos);
                break;

            default:
                return null;
        }

        // Set on every bind, so a recycled row never keeps another row's check mark.
        holder.flag.setChecked(position == _selected);

        return convertView;
    }

    public int getPosition(MessageStatus status) {
        // Returns -1 when the status is not in LOOKUP.
        return LOOKUP.indexOf(status);
    }

    public MessageStatus getStatus(int position) {
        return LOOKUP.get(position);
    }

    public void setSelected(int position) {
        _selected = position;
        // Redraws so that the old row loses its check mark and the new one gains it.
        notifyDataSetChanged();
    }

    public void setSelected(MessageStatus status) {
        // A null status leaves the current selection unchanged.
        if (status != null) {
            setSelected(LOOKUP.indexOf(status));
        }
    }

    private static class ViewHolder {
        ImageView icon;
        CompoundButton flag;
        TextView description;
    }
}
