package com.ixvoro.statusforwhatsapp;

import java.io.Serializable;

/**
 * One row of the app's lists: a subcategory (cat_id, category_name) or a post, whose fields
 * reuse these names (see SubCategory_Status.json). Serializable, so a post screen keeps its list
 * in its saved state.
 */
public class CategoryBean implements Serializable {
    private String cat_id, category_name, English, like, fav, user_name, date;

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getEnglish() {
        return English;
    }

    public void setEnglish(String English) {
        this.English = English;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getFav() {
        return fav;
    }

    public void setFav(String fav) {
        this.fav = fav;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
