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
 * Shows one post's chosen text (show_post) on its own. Back rebuilds Single_Post_View from the
 * same list and arguments, at the same position.
 */
public class Final_View extends Fragment {
    List<CategoryBean> beanList1 = new ArrayList<>();

    public Final_View() {
    }

    @SuppressLint("ValidFragment")
    public Final_View(List<CategoryBean> beanList1) {
        this.beanList1 = beanList1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system with no list, it takes the list back from the saved state.
        if (savedInstanceState != null) {
            beanList1 = (List<CategoryBean>) savedInstanceState.getSerializable("beanList1");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("beanList1", new ArrayList<>(beanList1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.post, container, false);
        view.setText(text());
        return view;
    }

    String text() {
        return getArguments().getString("show_post");
    }

    void back() {
        Single_Post_View news = new Single_Post_View(beanList1);
        // positioning, id, one and user_id are the arguments Single_Post_View gave.
        news.setArguments(getArguments());
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_fra, news).commit();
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
                    back();
                    return true;
                }
                return false;
            }
        });
    }
}
