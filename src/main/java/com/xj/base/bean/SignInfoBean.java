package com.xj.base.bean;

/**
 * The pharmacist's signature record; autograph is the signature image address, null or empty while
 * the pharmacist has not signed.
 * <p>
 * Java, so Kotlin callers may test autograph for null and then use it directly.
 */
public class SignInfoBean {
    private String id;
    private String autograph;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAutograph() {
        return autograph;
    }

    public void setAutograph(String autograph) {
        this.autograph = autograph;
    }
}
