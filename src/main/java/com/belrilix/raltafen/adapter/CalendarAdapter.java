/*
 * List adapter for economic calendar entries. Each row shows the country, indicator name,
 * previous, expected and actual values, the time and a star rating. Child views are cached in a
 * CalendarViewHolder kept in the row's tag, so they are looked up only when a row is first
 * inflated.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.CalendarEntity;

import java.util.List;

public class CalendarAdapter extends BaseListAdapter<CalendarEntity> {
    public CalendarAdapter(List<CalendarEntity> data, Context context) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        CalendarViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the inflater does not apply the root's layout params
            // against the list.
            convertView = inflater.inflate(R.layout.home_calendar_lv_item_layout,null);
            holder = new CalendarViewHolder();

            holder.countryView = (TextView)convertView.findViewById(R.id.home_calendar_item_country);
            holder.nameView = (TextView)convertView.findViewById(R.id.home_calendar_item_name);
            holder.previousView = (TextView)convertView.findViewById(R.id.home_calendar_item_qianzhi);
            holder.predictedView = (TextView)convertView.findViewById(R.id.home_calendar_item_yuqi);
            holder.actualView = (TextView)convertView.findViewById(R.id.home_calendar_item_shiji);
            holder.dateView = (TextView)convertView.findViewById(R.id.home_calendar_item_date);
            holder.ratingView = (RatingBar)convertView.findViewById(R.id.home_calendar_item_ratingbar);

            convertView.setTag(holder);
        } else {
            holder = (CalendarViewHolder) convertView.getTag();
        }
        // Each text and the rating are rebound every time, so a reused row shows only this entry.
        CalendarEntity entity = data.get(position);
        holder.countryView.setText(entity.getCountry());
        holder.nameView.setText(entity.getIndex_name());
        holder.previousView.setText("前值: "+entity.getPrevious());
        holder.predictedView.setText("预期: "+entity.getPredicted());
        // A null or empty actual value is shown as "-", giving "实际: -".
        String actual = TextUtils.isEmpty(entity.getActual()) ? "-":entity.getActual();
        holder.actualView.setText("实际: "+actual);
        holder.dateView.setText(entity.getAddtime());
        // getStar must parse as a float. Float.valueOf throws NumberFormatException for text such
        // as "" and NullPointerException for null. Example: "3" gives three stars.
        holder.ratingView.setRating(Float.valueOf(entity.getStar()));

        return convertView;
    }
    /**
     * Holds the row's seven child views between binds.
     */
    static class CalendarViewHolder {
        TextView countryView;
        TextView nameView;
        TextView previousView;
        TextView predictedView;
        TextView actualView;
        TextView dateView;
        RatingBar ratingView;
    }
}
