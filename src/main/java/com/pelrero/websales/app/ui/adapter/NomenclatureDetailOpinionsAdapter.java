/*
 * Lists product opinions one row each, filling a nomenclature_detail_opinion layout from the
 * Opinion at that position. getView reuses rows and caches their text views in a ViewHolder tag.
 * It then writes the grade text, pros, cons, comment, author name, and an author line made of city
 * and date.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.views.ClubExpert.Opinion;

import java.util.ArrayList;
import java.util.Date;

public class NomenclatureDetailOpinionsAdapter extends BaseAdapter {

    private LayoutInflater _inflater;
    /**
     * Held as given, with count and items read from it on every call.
     */
    private ArrayList<Opinion> _opinions;

    public NomenclatureDetailOpinionsAdapter(Context context, ArrayList<Opinion> opinions) {
        _inflater = LayoutInflater.from(context);
        _opinions = opinions;
    }

    @Override
    public int getCount() {
        return _opinions.size();
    }

    @Override
    public Opinion getItem(int position) {
        return _opinions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.nomenclature_detail_opinion, null);
        }
        // The tag is null only on a freshly inflated row, so the lookups run once per row view.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.grade = (TextView) convertView.findViewById(R.id.product_detail_opinion_grade);
            holder.plus = (TextView) convertView.findViewById(R.id.product_detail_opinion_plus);
            holder.minus = (TextView) convertView.findViewById(R.id.product_detail_opinion_minus);
            holder.comment = (TextView) convertView.findViewById(R.id.product_detail_opinion_comment);
            holder.authorName = (TextView) convertView.findViewById(R.id.product_detail_opinion_author_name);
            holder.authorInfo = (TextView) convertView.findViewById(R.id.product_detail_opinion_author_info);
            convertView.setTag(holder);
        }
        Opinion opinion = getItem(position);
        holder.grade.setText(getGradeTextValue(opinion.getGrade()));
        holder.plus.setText(opinion.getPlus());
        holder.minus.setText(opinion.getMinus());
        holder.comment.setText(opinion.getComment());
        holder.authorName.setText(opinion.getUserName());
        // Built as a comma, the city, a comma, then the date, with a comma and a space before each
        // of the two parts.
        holder.authorInfo.setText(", " + opinion.getUserCity() + ", " + getDateAsWebsiteReview(opinion.getDate()));
        return convertView;
    }

    /**
     * Maps a grade to the string at that index in product_detail_opinion_grades, so the grade must
     * lie between 0 and the array length minus one. With no inflater it yields an empty string.
     */
    private String getGradeTextValue(int grade) {
        if (_inflater == null) {
            return "";
        }
        return _inflater.getContext().getResources().getStringArray(R.array.product_detail_opinion_grades)[grade];
    }

    private String getDateAsWebsiteReview(Date date) {
        // Splits the formatted date-time on spaces and rebuilds it from the first two parts, so
        // the formatted string must contain at least one space.
        String[] dateString = DateUtils.toDateTimeString(date).split(" ");
        // Drops a single leading zero from the second part, so a part 07 becomes 7. Only the first
        // character is checked.
        dateString[1] = dateString[1].substring(0, 1).equals("0") ? dateString[1].substring(1) : dateString[1];
        // The first part gets a fixed literal suffix, followed by a comma and the trimmed second
        // part.
        return dateString[0] + "г., " + dateString[1];
    }

    private class ViewHolder {
        TextView grade;
        TextView plus;
        TextView minus;
        TextView comment;
        TextView authorName;
        TextView authorInfo;
    }
}
