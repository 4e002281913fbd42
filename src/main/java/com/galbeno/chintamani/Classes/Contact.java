/*
 * Holds one row's title, video text, description and image name for ContactAdapter. Only the
 * default constructor exists, so every field starts as null until its setter is called.
 */
package com.galbeno.chintamani.Classes;

public class Contact {
    private String title, videotest, description, image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideotest() {
        return videotest;
    }

    public void setVideotest(String videotest) {
        this.videotest = videotest;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
