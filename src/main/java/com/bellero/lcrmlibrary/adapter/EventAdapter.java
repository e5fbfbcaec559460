/*
 * Fills a list with EventObject entries, one per row, using the view_reward_list_item layout. Each
 * row shows the event type name, the event name and the bonus text, and Picasso loads the event
 * image. getItem and getItemId return null and 0, so callers read rows from their own list rather
 * than through the adapter.
 */
package com.bellero.lcrmlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellero.lcrm.object.EventObject;
import com.bellero.lcrmlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts empty, so getCount is 0 until setDatas is called; setDatas keeps the given list
     * itself and does not copy it.
     */
    private List<EventObject> mDatas = new ArrayList<EventObject>();
    private Context mContext;

    public EventAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<EventObject> datas){
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder{
        RelativeLayout eventNew;
        TextView eventCompany;
        TextView eventName;
        TextView eventPoint;
        ImageView eventImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view that is a TextView has no ViewHolder tag, so a new row is inflated
        // instead; any other recycled view reuses its tag.
        if (convertView == null || (convertView instanceof TextView)) {
            convertView = mInflater.inflate(R.layout.view_reward_list_item,
                    null);
            holder = new ViewHolder();

            holder.eventNew = (RelativeLayout)convertView.findViewById(R.id.new_icon);
            holder.eventCompany = (TextView)convertView.findViewById(R.id.company_name);
            holder.eventName = (TextView)convertView.findViewById(R.id.company_active_name);
            holder.eventPoint = (TextView)convertView.findViewById(R.id.reward_point);
            holder.eventImage = (ImageView)convertView.findViewById(R.id.reward_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on each bind, so a recycled row never shows text left over from an
        // earlier position.
        holder.eventCompany.setText(mDatas.get(position).eventTypeName);
        holder.eventName.setText(mDatas.get(position).eventName);
        holder.eventPoint.setText(mDatas.get(position).eventBonus);

        Picasso.with(mContext).load(mDatas.get(position).eventImg).into(holder.eventImage);

        return convertView;
    }

}
