/*
 * Immutable once built: Users makes one for each record in users.json except the signed-in mobile,
 * and the adapter reads it through the getters.
 */
package com.mibevel;

/** One user of the list: name is users/<mobile>/fullname, images its profile_pic or "". */
public class User_pojo {
    private String name;
    /**
     * Read with optString, so it is "" when missing.
     */
    private String about;
    private String images;
    private String mobile;

    public User_pojo(String name, String about, String images, String mobile) {
        this.name = name;
        this.about = about;
        this.images = images;
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public String getAbout() {
        return about;
    }

    public String getImages() {
        return images;
    }

    public String getMobile() {
        return mobile;
    }
}
