/*
 * Plain mutable holder for one navigation bar item: colours, background and icon images, a badge,
 * a title, a method string, a tag and a status-bar font colour. Nothing is checked or parsed here.
 * Every getter returns what was last set, and an unset string field reads as null.
 */
package com.rallevex.portalmobile.entity;

public class NavigationBarItem {

    /**
     * Colours are raw strings that this class never checks or converts, so a consumer must parse
     * them and handle null or malformed text.
     */
    private String background_color_hex;
    private String background_image_url;
    private String badge_background_color_hex;
    private String badge_color_hex;
    /**
     * The badge value is kept as text, so null and an empty string are both possible and stay
     * distinct.
     */
    private String badge_value;
    private String image_name;
    private String image_url;
    /**
     * Although it is an index, it is stored as a String; turning it into a number, and handling
     * null or non-numeric text, is left to the caller.
     */
    private String index_in_navigation_bar;
    private String title;
    /**
     * Stored exactly as given; this class attaches no behaviour to it.
     */
    private String method;
    private String title_color_hex;
    /**
     * The only primitive field, so it reads 0 when never set, while every string field reads null.
     */
    private int status_bar_font_color;
    private String tag;

    public String getBackground_color_hex() {
        return background_color_hex;
    }

    public String getBackground_image_url() {
        return background_image_url;
    }

    public String getBadge_background_color_hex() {
        return badge_background_color_hex;
    }

    public String getBadge_color_hex() {
        return badge_color_hex;
    }

    public String getBadge_value() {
        return badge_value;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getIndex_in_navigation_bar() {
        return index_in_navigation_bar;
    }

    public String getMethod() {
        return method;
    }

    public int getStatus_bar_font_color() {
        return status_bar_font_color;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_color_hex() {
        return title_color_hex;
    }

    public void setBackground_color_hex(String background_color_hex) {
        this.background_color_hex = background_color_hex;
    }

    public void setBackground_image_url(String background_image_url) {
        this.background_image_url = background_image_url;
    }

    public void setBadge_background_color_hex(String badge_background_color_hex) {
        this.badge_background_color_hex = badge_background_color_hex;
    }

    public void setBadge_color_hex(String badge_color_hex) {
        this.badge_color_hex = badge_color_hex;
    }

    public void setBadge_value(String badge_value) {
        this.badge_value = badge_value;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setIndex_in_navigation_bar(String index_in_navigation_bar) {
        this.index_in_navigation_bar = index_in_navigation_bar;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setStatus_bar_font_color(int status_bar_font_color) {
        this.status_bar_font_color = status_bar_font_color;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle_color_hex(String title_color_hex) {
        this.title_color_hex = title_color_hex;
    }

}
