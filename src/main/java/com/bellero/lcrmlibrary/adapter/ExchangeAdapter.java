/*
 * Lays out RewardObject entries two per row in the view_exchange_list_item layout. Row p shows
 * items 2p and 2p+1, and the right slot is hidden when the list has an odd length. Tapping a slot
 * starts MemberExchangeActivity with that item's productNum as "product" and the adapter's
 * category as "category". The context must be an Activity, because the click handlers cast it to
 * run overridePendingTransition.
 */
package com.bellero.lcrmlibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellero.lcrm.object.RewardObject;
import com.bellero.lcrmlibrary.MemberExchangeActivity;
import com.bellero.lcrmlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class ExchangeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<RewardObject> mDatas = new ArrayList<RewardObject>();
    private Context mContext;
    /**
     * Passed unchanged as the "category" extra on every item opened from this adapter.
     */
    private String mCategory;

    public ExchangeAdapter(Context context, String category){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mCategory = category;
    }

    public void setDatas(List<RewardObject> datas){
        mDatas = datas;
    }

    /**
     * Rounds up for an odd count: 5 items give 5/2 + 5%2 = 2 + 1 = 3 rows.
     */
    @Override
    public int getCount() {
        // two rewards per row
        return mDatas.size() / 2 + mDatas.size() % 2;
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
        RelativeLayout rewardItem_1;
        RelativeLayout rewardNew_1;
        TextView rewardName_1;
        TextView rewardPoint_1;
        ImageView rewardImage_1;

        RelativeLayout rewardItem_2;
        RelativeLayout rewardNew_2;
        TextView rewardName_2;
        TextView rewardPoint_2;
        ImageView rewardImage_2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled TextView has no ViewHolder tag, so a new row is inflated; any other recycled
        // view reuses the holder stored in its tag.
        if (convertView == null || (convertView instanceof TextView)) {
            convertView = mInflater.inflate(R.layout.view_exchange_list_item,
                    null);
            holder = new ViewHolder();

            holder.rewardItem_1 = (RelativeLayout)convertView.findViewById(R.id.item_1);
            holder.rewardNew_1 = (RelativeLayout)convertView.findViewById(R.id.new_icon_1);
            holder.rewardName_1 = (TextView)convertView.findViewById(R.id.exchange_item_name_1);
            holder.rewardPoint_1 = (TextView)convertView.findViewById(R.id.reward_point_1);
            holder.rewardImage_1 = (ImageView)convertView.findViewById(R.id.item_1_img);

            holder.rewardItem_2 = (RelativeLayout)convertView.findViewById(R.id.item_2);
            holder.rewardNew_2 = (RelativeLayout)convertView.findViewById(R.id.new_icon_2);
            holder.rewardName_2 = (TextView)convertView.findViewById(R.id.exchange_item_name_2);
            holder.rewardPoint_2 = (TextView)convertView.findViewById(R.id.reward_point_2);
            holder.rewardImage_2 = (ImageView)convertView.findViewById(R.id.item_2_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The left slot always has an item, because getCount rounds up: for every row p below
        // getCount, 2p is less than the list size.
        holder.rewardName_1.setText(mDatas.get(position * 2).productName);
        holder.rewardPoint_1.setText(mDatas.get(position * 2).productBonus);
        Picasso.with(mContext).load(mDatas.get(position * 2).productImg).into(holder.rewardImage_1);
        // The listener is set again on each bind, so a recycled row opens the item it now shows;
        // position is final so the listener can capture it.
        holder.rewardItem_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, MemberExchangeActivity.class);
                // The list is read when the tap happens, not when the row is bound, so setDatas
                // called in between changes which product the index refers to.
                mIntent.putExtra("product", mDatas.get(position * 2).productNum);
                mIntent.putExtra("category", mCategory);
                mContext.startActivity(mIntent);
                ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        System.out.println("@@@@" + (position * 2 + 1) + "," + mDatas.size());
        // Example with 5 items: row 2 checks index 5 against size 5, which fails, so only item 4
        // is shown on that row.
        if(position * 2 + 1 < mDatas.size()){
            holder.rewardItem_2.setVisibility(View.VISIBLE);
            holder.rewardName_2.setText(mDatas.get(position * 2 + 1).productName);
            holder.rewardPoint_2.setText(mDatas.get(position * 2 + 1).productBonus);
            Picasso.with(mContext).load(mDatas.get(position * 2 + 1).productImg).into(holder.rewardImage_2);
            holder.rewardItem_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, MemberExchangeActivity.class);
                    mIntent.putExtra("product", mDatas.get(position * 2 + 1).productNum);
                    mIntent.putExtra("category", mCategory);
                    mContext.startActivity(mIntent);
                    ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        }else{
            // INVISIBLE keeps the right slot's space, so the left item keeps the same width as on
            // full rows.
            holder.rewardItem_2.setVisibility(View.INVISIBLE);
        }



        return convertView;
    }

}
