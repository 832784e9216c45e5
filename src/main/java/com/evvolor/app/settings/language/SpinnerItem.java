package com.evvolor.app.settings.language;

/**
 * One row of the language spinner: the language's name and its flag.
 */
public class SpinnerItem {
    private String name;
    private int image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
