/*
 * Shows a two-level comment list. Each RootComment from the response is a group row, and its
 * replies are indented rows beneath it, all drawn from one comment_item layout. Both getGroupView
 * and getChildView go through fillCommentView, which inflates or reuses a row, caches its text
 * views in a ViewHolder tag, and writes the author line, content and site. Binding a group also
 * expands or collapses it in the parent list, so groups with replies stay open and the rest stay
 * closed.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.UIUtils;
import com.pelrero.websales.app.core.views.ClubExpert.Comment;
import com.pelrero.websales.app.core.views.ClubExpert.CommentsResponse;
import com.pelrero.websales.app.core.views.ClubExpert.RootComment;

public class NomenclatureDetailCommentsAdapter extends BaseExpandableListAdapter {

    /**
     * Read on every count and lookup, so the adapter reflects the response's current comment list.
     * It is dereferenced without a check, so it must not be null.
     */
    private CommentsResponse _response;
    private LayoutInflater _inflater;
    /**
     * Taken once from the inflater's context and used for the dp-to-pixel conversion of child
     * padding.
     */
    private Resources _resources;

    public NomenclatureDetailCommentsAdapter(Context context, CommentsResponse response) {
        _response = response;
        _inflater = LayoutInflater.from(context);
        _resources = _inflater.getContext().getResources();
    }

    @Override
    public int getGroupCount() {
        return _response.getComments().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the group's own replies. An empty children list gives 0, which makes getGroupView
        // collapse that group.
        return getGroup(groupPosition).getChildren().size();
    }

    @Override
    public RootComment getGroup(int groupPosition) {
        return _response.getComments().get(groupPosition);
    }

    @Override
    public Comment getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which hasStableIds reports as not stable. A child id is only
        // unique within its own group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = fillCommentView(convertView, getGroup(groupPosition));
        // The cast assumes this adapter is only attached to an ExpandableListView.
        ExpandableListView mExpandableListView = (ExpandableListView) parent;
        boolean hasChildren;
        // Expanding during binding keeps every group with replies open without a tap from the
        // user, and a group with none is collapsed.
        if (getChildrenCount(groupPosition) > 0) {
            mExpandableListView.expandGroup(groupPosition);
            hasChildren = true;
        }
        else {
            mExpandableListView.collapseGroup(groupPosition);
            hasChildren = false;
        }
        // fillCommentView has already stored the holder as the view's tag, so it is not null here.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (hasChildren) {
            holder.underline.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE, unlike GONE, keeps the space the underline takes in the layout.
            holder.underline.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = fillCommentView(convertView, getChild(groupPosition, childPosition));
        // Children are inset by 20 dp on the left and 4 dp on the right, converted to pixels for
        // the current density. Top and bottom padding are set to zero, and every child row gets a
        // white background.
        int leftPadding = UIUtils.convertDpToPx(_resources, 20);
        int rightPadding = UIUtils.convertDpToPx(_resources, 4);
        view.setPadding(leftPadding, 0, rightPadding, 0);
        view.setBackgroundResource(android.R.color.white);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Inflates comment_item only when there is no view to reuse, then fills the three text fields.
     * The underline is left for getGroupView to set.
     */
    private View fillCommentView(View convertView, Comment comment) {
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.comment_item, null);
        }
        ViewHolder holder = getHolder(convertView);
        holder.author.setText(getAuthorString(comment));
        holder.commentText.setText(comment.getContent());
        holder.footerDescription.setText(comment.getSite());
        return convertView;
    }

    /**
     * Looks up the row's views once and keeps them in the view's tag, so a reused row skips
     * findViewById.
     */
    private ViewHolder getHolder(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.commentText = (TextView) convertView.findViewById(R.id.comment_text);
            holder.author = (TextView) convertView.findViewById(R.id.comment_author);
            // The site text goes into the view with id comment_header.
            holder.footerDescription = (TextView) convertView.findViewById(R.id.comment_header);
            holder.underline = convertView.findViewById(R.id.comment_underline);
            convertView.setTag(holder);
        }
        return holder;
    }

    private String getAuthorString(Comment comment) {
        // Joins user name, city and formatted date with single spaces. A null name or city appears
        // as the text null, as Java string concatenation does.
        return comment.getUserName() + " " + comment.getUserCity() + " " + DateUtils.toDateTimeStringWithComma(comment.getDate());
    }

    private class ViewHolder {
        TextView commentText;
        TextView author;
        TextView footerDescription;
        View underline;
    }
}
