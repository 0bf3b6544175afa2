package com.ixvoro.statusforwhatsapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the text picked in Select_Show_Post (single_post). Back returns to Select_Show_Post for the
 * same category.
 */
public class Single_post_for_selection extends Fragment {
    List<CategoryBean> beanList = new ArrayList<>();

    public Single_post_for_selection() {
    }

    @SuppressLint("ValidFragment")
    public Single_post_for_selection(List<CategoryBean> beanList) {
        this.beanList = beanList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.post, container, false);
        view.setText(getArguments().getString("single_post"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Select_Show_Post news = new Select_Show_Post();
                    Bundle bundle = new Bundle();
                    bundle.putString("cat_id", getArguments().getString("cat_id"));
                    news.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_fra, news).commit();
                    return true;
                }
                return false;
            }
        });
    }
}
