/*
 * Holds one group's title and drawable resource id; both values are fixed at construction.
 */
package com.galbeno.chintamani.Adaptor;

public class SampleTO {
    String title;
    int icon;

    public SampleTO(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
