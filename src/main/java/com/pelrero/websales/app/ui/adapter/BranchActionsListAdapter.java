/*
 * Fills a list with one row per marketing action, showing its name, start and stop dates,
 * inclusive duration and type. Rows for federal actions also show a link area: tapping the area
 * opens the action's URL in a browser, and the HTML anchor inside it is clickable as well. Rows
 * are recycled, so every field and the link visibility are set again on each getView call.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.views.MarketingAction;

import java.util.ArrayList;

public class BranchActionsListAdapter extends BaseAdapter {

    private Context _context;
    private LayoutInflater _inflater;
    /**
     * Stored as passed, not copied; getCount and getView read this list directly each time.
     */
    private ArrayList<MarketingAction> _actions;

    public BranchActionsListAdapter(Context c, ArrayList<MarketingAction> actions, int tabIndex) {
        _context = c;
        _inflater = LayoutInflater.from(c);
        _actions = actions;
    }

    @Override
    public int getCount() {
        return _actions.size();
    }

    @Override
    public MarketingAction getItem(int position) {
        return _actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // A recycled row is reused as is; only a missing row is inflated, and its child views are
        // looked up again on every call because no holder is kept.
        if (view == null) {
            view = _inflater.inflate(R.layout.fragment_branch_actions_list_line, null);
        }

        TextView tvName = (TextView) view.findViewById(R.id.branch_action_name);
        TextView tvDateStart = (TextView) view.findViewById(R.id.branch_actions_date_start);
        TextView tvDateStop = (TextView) view.findViewById(R.id.branch_actions_date_stop);
        TextView tvType = (TextView) view.findViewById(R.id.branch_action_type);
        TextView tvDuration = (TextView) view.findViewById(R.id.branch_action_duration);
        LinearLayout llLink = (LinearLayout) view.findViewById(R.id.branch_action_link);
        TextView tvLinkText = (TextView) view.findViewById(R.id.branch_action_text_link);

        tvName.setText(_actions.get(position).getName());
        tvDateStart.setText(_context.getString(R.string.branch_actions_date_start, DateUtils.toDateString(_actions.get(position).getDateStart())));
        tvDateStop.setText(_context.getString(R.string.branch_actions_date_stop, DateUtils.toDateString(_actions.get(position).getDateStop())));
        // Adds 1 so both the start and stop dates are counted, e.g. a diffDates result of 0 is
        // shown as 1.
        tvDuration.setText(_context.getString(R.string.branch_action_duration, DateUtils.diffDates(_actions.get(position).getDateStart(), _actions.get(position).getDateStop())+1));
        tvType.setText(_actions.get(position).getTypeName());

        if (_actions.get(position).isFederalAction()) {
            // Visibility is set in both branches because a recycled row may still carry the state
            // of the action it showed before.
            llLink.setVisibility(View.VISIBLE);
            //Кликабельность ссылки на федеральную акцию
            llLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is read when the tap happens, through the captured position, so it
                    // belongs to whatever item is at that position at that moment.
                    Uri uriUrl = Uri.parse(_actions.get(position).getLink());
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                    _context.startActivity(launchBrowser);
                }
            });
            // The URL is HTML-escaped before it goes into the href attribute, so quotes or angle
            // brackets in it do not break the anchor markup; LinkMovementMethod below makes the
            // anchor respond to taps.
            Spanned link = Html.fromHtml("<a href=\"" + TextUtils.htmlEncode(String.valueOf(_actions.get(position).getLink())) + "\">" + _context.getString(R.string.branch_action_link_title) + "</a>");
            tvLinkText.setText(link);
            tvLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // INVISIBLE rather than GONE keeps the link area's space, so rows keep the same layout
            // whether or not the action is federal.
            llLink.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
