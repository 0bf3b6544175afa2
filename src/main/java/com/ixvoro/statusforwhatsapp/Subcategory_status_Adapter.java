/*
 * Binds a list of CategoryBean posts to rows of the subcategories_status layout, each showing the
 * post's category name and its 1-based position. Tapping a row's card replaces nav_fra with a
 * Single_Post_View built over the whole list, with the category id, key, post id, user_id and
 * position in its bundle.
 */
package com.ixvoro.statusforwhatsapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

class Subcategory_status_Adapter extends RecyclerView.Adapter<Subcategory_status_Adapter.MyViewHolder> {
    Context context;
    List<CategoryBean> beanList;
    Activity activity;
    FragmentManager fragmentManager;
    /**
     * Sent under the bundle key "one" with every tap.
     */
    String key = "one";
    String result,id,user_id,total;
    int num_json;
    /**
     * Keeps the caller's list object, so getItemCount and taps see whatever that list holds at the
     * time.
     */
    Subcategory_status_Adapter(Context context, List<CategoryBean> beanList, Activity activity, FragmentManager fragmentManager,String id,String user_id,String total,int num_json) {
        this.context = context;
        this.beanList = beanList;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.id=id;
        this.user_id=user_id;
        this.total=total;
        this.num_json=num_json;
    }

    /**
     * Looks up the three views once per inflated row, so binding only sets text and a listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView post_text,icon_text_number;
        CardView icon_layout;
        public MyViewHolder(View userview) {
            super(userview);
            post_text = userview.findViewById(R.id.icon_text);
            icon_text_number=userview.findViewById(R.id.icon_text_number);
            icon_layout = userview.findViewById(R.id.icon_layout);
        }
    }

    @Override
    public Subcategory_status_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcategories_status, parent, false);
        Subcategory_status_Adapter.MyViewHolder hold = new Subcategory_status_Adapter.MyViewHolder(view);
        return hold;
    }

    @Override
    public void onBindViewHolder(Subcategory_status_Adapter.MyViewHolder holder, final int position) {
            final CategoryBean bean = beanList.get(position);
            holder.post_text.setText(bean.getCategory_name());
            // Positions count from zero, so the first row shows "1".
            holder.icon_text_number.setText((position+1)+"");
            holder.icon_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Single_Post_View home = new Single_Post_View(beanList);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    bundle.putString("one",key);
                    bundle.putString("post_id",bean.getCat_id());
                    bundle.putString("user_id",user_id);
                    // The bound position is also the index of this post in beanList, which
                    // Single_Post_View receives in full.
                    bundle.putInt("positioning", position);
                    home.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.nav_fra, home).commit();
                }
            });
    }
    @Override
    public int getItemCount() {
        return beanList.size();
    }
}
