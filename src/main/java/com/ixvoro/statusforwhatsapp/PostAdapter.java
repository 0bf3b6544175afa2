/*
 * Binds a list of CategoryBean items into single-text rows. hind_english decides whether each row
 * shows the English text or the category name. Tapping a row replaces the fragment in nav_fra with
 * Single_post_for_selection. That fragment receives the whole list plus a bundle holding the
 * tapped text, cat_id, the row position and the hind_english value.
 */
package com.ixvoro.statusforwhatsapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

class PostAdapter extends RecyclerView.Adapter<PostAdapter.MyViewHolder> {

    Context context;
    List<CategoryBean> beanList;
    Activity activity;
    FragmentManager fragmentManager;
    /**
     * hind_english chooses the displayed field: "post_type" shows getEnglish and "post_des" shows
     * getCategory_name, both compared ignoring case. The value is also passed on to the fragment
     * under the key "post_type".
     */
    String cat_id, hind_english;
    String result;

    PostAdapter(Context context, List<CategoryBean> beanList, Activity activity, FragmentManager fragmentManager, String cat_id, String hind_english) {

        this.context = context;
        this.beanList = beanList;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.cat_id = cat_id;
        this.hind_english = hind_english;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView post_text;

        public MyViewHolder(View userview) {
            super(userview);

            post_text = (TextView) userview.findViewById(R.id.post_disc);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post, parent, false);
        MyViewHolder hold = new MyViewHolder(view);
        return hold;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // position is captured as final, so the bundle's "positioning" value is the index this row
        // had when it was bound.
        final CategoryBean bean = beanList.get(position);
        if (hind_english.equalsIgnoreCase("post_type")) {
            holder.post_text.setText(bean.getEnglish());
            holder.post_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment receives the adapter's full list and the tapped index, and the
                    // transaction replaces whatever currently sits in nav_fra.
                    Single_post_for_selection home = new Single_post_for_selection(beanList);
                    Bundle bundle = new Bundle();
                    bundle.putString("single_post", bean.getEnglish());
                    bundle.putString("cat_id", cat_id);
                    bundle.putInt("positioning", position);
                    bundle.putString("post_type", hind_english);
                    home.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.nav_fra, home)
                            .commit();
                }
            });

        } else if (hind_english.equalsIgnoreCase("post_des")) {

            holder.post_text.setText(bean.getCategory_name());
            holder.post_text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Single_post_for_selection home = new Single_post_for_selection(beanList);
                    Bundle bundle = new Bundle();
                    bundle.putString("single_post", bean.getCategory_name());
                    bundle.putString("cat_id", cat_id);
                    bundle.putString("post_type", hind_english);
                    bundle.putInt("positioning", position);
                    home.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.nav_fra, home)
                            .commit();

                }
            });
        }

    }

    @Override
    public int getItemCount() {

        // One row per bean, so an empty list shows no rows.
        return beanList.size();

    }

}
