package com.ixvoro.statusforwhatsapp;

import android.annotation.SuppressLint;
import android.os.Bundle;

import java.util.List;

/**
 * Shows the text picked in Select_Show_Post (single_post), as Final_View does. Back returns to
 * Select_Show_Post for the same category.
 */
public class Single_post_for_selection extends Final_View {

    public Single_post_for_selection() {
    }

    @SuppressLint("ValidFragment")
    public Single_post_for_selection(List<CategoryBean> beanList) {
        super(beanList);
    }

    @Override
    String text() {
        return getArguments().getString("single_post");
    }

    @Override
    void back() {
        Select_Show_Post news = new Select_Show_Post();
        Bundle bundle = new Bundle();
        bundle.putString("cat_id", getArguments().getString("cat_id"));
        news.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_fra, news).commit();
    }
}
