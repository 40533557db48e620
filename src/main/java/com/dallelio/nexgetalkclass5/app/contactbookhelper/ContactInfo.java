package com.dallelio.nexgetalkclass5.app.contactbookhelper;

/**
 * A contact's name (null when the number is unknown) and photo URI ("noPhotoURI" when none).
 */
public class ContactInfo {

    private String name;
    private String photoUri;

    public ContactInfo(String name, String photoUri) {
        this.name = name;
        this.photoUri = photoUri;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUri() {
        return photoUri;
    }
}
