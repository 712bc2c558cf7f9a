/*
 * Bus event carrying one photo string, read through getPhoto.
 */
package com.ralvodor.event;

public class PhotoChangeEvent {

    private String photo;

    public PhotoChangeEvent(String photo) {
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }
}
