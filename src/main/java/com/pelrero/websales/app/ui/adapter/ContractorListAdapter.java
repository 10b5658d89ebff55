/*
 * Shows contractors from a search response as list rows, draws highlighted matches in color and
 * tracks one selected row. On construction, format rewrites every field that contains elements of
 * class search-hl into font tags carrying the contractor_matched color. getView then turns each
 * field into a styled Spanned with Html.fromHtml and caches those spans per contractor id. The
 * selected position is shared between setSelected, which redraws the list, and getView, which
 * paints that row's background. getSelected returns the chosen contractor with its markup reduced
 * to plain text.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.Contractor;
import com.pelrero.websales.app.core.views.ContractorsResponse;

import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ContractorListAdapter extends BaseAdapter {
    
    private final Context _context;
    private final ContractorsResponse _response;
    private final LayoutInflater _inflater;
    /**
     * Parsed Spanned fields keyed by contractor id, filled lazily in getView; contractors that
     * share an id share one entry, so the first one parsed is shown for all of them.
     */
    private final HashMap<String, SpannedHolder> _cache;
    
    /**
     * Index of the highlighted row; -1 means nothing is selected.
     */
    private int _selected;
    
    public ContractorListAdapter (Context context, ContractorsResponse response) {
        // Context and inflater are assigned before format runs because format reads a color from
        // the context's resources, and _response is set before the cache is sized from getCount.
        _context = context;
        _inflater = LayoutInflater.from(context);
        _response = format(response);
        _cache = new HashMap<>(getCount());
        _selected = -1;
    }
    
    @Override
    public int getCount() {
        // Zero when either the response or its list is null, so an adapter built from a null
        // response shows an empty list.
        return (_response != null && _response.getContractors() != null) ? _response.getContractors().size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
        return _response.getContractors().get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        // Each row is inflated and its child views looked up only once, then reused through the
        // tag on recycled views.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.dialog_edit_contractor_row, null);
            holder = new ViewHolder();
            
            holder.row = convertView.findViewById(R.id.dialog_edit_contractor_row_container);
            holder.name = (TextView)convertView.findViewById(R.id.dialog_edit_contractor_row_name);
            holder.code = (TextView)convertView.findViewById(R.id.dialog_edit_contractor_row_code);
            holder.inn = (TextView)convertView.findViewById(R.id.dialog_edit_contractor_row_inn);
            holder.kpp = (TextView)convertView.findViewById(R.id.dialog_edit_contractor_row_kpp);
            holder.branch = (TextView)convertView.findViewById(R.id.dialog_edit_contragent_row_branch);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        Contractor contractor = _response.getContractors().get(position);
        
        // The else branch clears the background because a recycled row may still carry the
        // highlight of a previously selected position.
        if (position == _selected) {
            holder.row.setBackgroundColor(_context.getResources().getColor(R.color.selected_item_bg));
        } else {
            holder.row.setBackgroundDrawable(null);
        }
                
        SpannedHolder item;
        // Html parsing happens once per id; later calls, such as scrolling back to a row, reuse
        // the stored spans.
        if (!_cache.containsKey(contractor.getId())) {
            item = new SpannedHolder();
            item.name = Html.fromHtml(contractor.getName());
            item.code = Html.fromHtml(contractor.getCode());
            item.inn = Html.fromHtml(contractor.getINN());
            item.kpp = Html.fromHtml(contractor.getKPP());
            item.branch = Html.fromHtml(contractor.getBranchName());
            
            _cache.put(contractor.getId(), item);
        } else {
            item = _cache.get(contractor.getId());
        } 
        
        holder.name.setText(item.name);
        holder.code.setText(item.code);
        holder.inn.setText(item.inn);
        holder.kpp.setText(item.kpp);
        holder.branch.setText(item.branch);
        
        return convertView;
    }
    
    public Contractor getSelected() {
        // Returns null for the -1 sentinel; otherwise the item's five fields are overwritten in
        // place with their text, tags removed, while the cache keeps the earlier spans for
        // display.
        return (_selected == -1) ? null : format((Contractor) getItem(_selected));
    }
    
    public void setSelected(Contractor contractor) {
        // Null input or missing data leaves the current selection unchanged, as does an id that
        // matches no row.
        if (contractor == null || _response == null || _response.getContractors() == null) {
            return;
        }
        
        final int len = _response.getContractors().size();
        for (int i = 0; i < len; i++) {
            // TextUtils.equals compares ids null-safely, so two null ids count as a match; the
            // first matching position wins.
            if (TextUtils.equals(_response.getContractors().get(i).getId(), contractor.getId())) {
                setSelected(i);
                return;
            }
        }
    }
    
    public void setSelected(int position) {
        // Any value other than -1 is treated as a row position; notifyDataSetChanged redraws the
        // rows so the highlight moves.
        _selected = position;
        notifyDataSetChanged();
    }
    
    private ContractorsResponse format(ContractorsResponse resp) {
        // A null response or list is returned untouched. Every field of each contractor is read
        // with contains, so each must be non-null.
        if (resp == null || resp.getContractors() == null) return resp;
        
        final int color = _context.getResources().getColor(R.color.contractor_matched);
        // The mask drops the alpha byte and the format pads to six hex digits, e.g. color
        // 0xFF00AA00 becomes "#00AA00", the form a font color attribute takes.
        final String hexColor = String.format("#%06X", (0xFFFFFF & color));
        
        for (Contractor contr : resp.getContractors()) {
            if (contr.getName().contains("search-hl")) {
                Document doc = Jsoup.parseBodyFragment(contr.getName());
                // Each element with class search-hl is renamed to a font element with a color
                // attribute, which Html.fromHtml renders as colored text; the serialized document
                // then replaces the field.
                doc.select(".search-hl").tagName("font").attr("color", hexColor);
                contr.setName(doc.toString());
            }
            if (contr.getCode().contains("search-hl")) {
                Document doc = Jsoup.parseBodyFragment(contr.getCode());
                doc.select(".search-hl").tagName("font").attr("color", hexColor);
                contr.setCode(doc.toString());
            }
            if (contr.getINN().contains("search-hl")) {
                Document doc = Jsoup.parseBodyFragment(contr.getINN());
                doc.select(".search-hl").tagName("font").attr("color", hexColor);
                contr.setINN(doc.toString());
            }
            if (contr.getKPP().contains("search-hl")) {
                Document doc = Jsoup.parseBodyFragment(contr.getKPP());
                doc.select(".search-hl").tagName("font").attr("color", hexColor);
                contr.setKPP(doc.toString());
            }
            if (contr.getBranchName().contains("search-hl")) {
                Document doc = Jsoup.parseBodyFragment(contr.getBranchName());
                doc.select(".search-hl").tagName("font").attr("color", hexColor);
                contr.setBranchName(doc.toString());
            }
        }
        
        return resp;
    }
    
    private Contractor format(Contractor contractor) {
        contractor.setName(Html.fromHtml(contractor.getName()).toString());
        contractor.setCode(Html.fromHtml(contractor.getCode()).toString());
        contractor.setINN(Html.fromHtml(contractor.getINN()).toString());
        contractor.setKPP(Html.fromHtml(contractor.getKPP()).toString());
        contractor.setBranchName(Html.fromHtml(contractor.getBranchName()).toString());
        
        return contractor;
    }
    
    private static class ViewHolder {
        View row;
        TextView name;
        TextView code;
        TextView inn;
        TextView kpp;
        TextView branch;
    }
    
    /**
     * Cached results of Html.fromHtml for one contractor's five displayed fields.
     */
    private static class SpannedHolder {
        Spanned name;
        Spanned code;
        Spanned inn;
        Spanned kpp;
        Spanned branch;
    }
    
}
