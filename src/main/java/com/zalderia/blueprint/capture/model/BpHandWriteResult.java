/*
 * Serializable holder for a star count and a file Uri. It has getters and setters, a constructor
 * taking both values and a no-argument one, and a toString showing both fields.
 */
package com.zalderia.blueprint.capture.model;

import android.net.Uri;

import java.io.Serializable;

public class BpHandWriteResult implements Serializable {
    public int stars;
    public Uri file;

    public BpHandWriteResult(int stars, Uri file) {
        this.stars = stars;
        this.file = file;
    }

    /**
     * Leaves stars at 0 and file at null.
     */
    public BpHandWriteResult() {
    }

    public Uri getFile() {
        return file;
    }

    public int getStars() {
        return stars;
    }

    public void setFile(Uri file) {
        this.file = file;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    @Override
    public String toString() {
        return "BpHandWriteResult{" +
                "stars=" + stars +
                ", file=" + file +
                '}';
    }
}
