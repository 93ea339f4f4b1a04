/*
 * Holds one entry of the suggested-apps list that the suggestion screens show. The constructor
 * fixes the four text fields, and after that only the installed flag can change.
 */
package com.tordera.atmfinder.dto;

/**
 * One suggested app: its name, store link, icon address and package id, and whether it is installed.
 */
public class SubjectDto {

    private String className;
    private String classLink;
    private String classLogoString;
    private String appId;
    /**
     * False until setAppInstall is called, because the constructor leaves it at its default.
     */
    private boolean appInstall;

    public SubjectDto(String className, String classLink, String classLogoString, String appId) {
        this.className = className;
        this.classLink = classLink;
        this.classLogoString = classLogoString;
        this.appId = appId;
    }

    public String getClassName() {
        return className;
    }

    public String getClassLink() {
        return classLink;
    }

    public String getClassLogoString() {
        return classLogoString;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isAppInstall() {
        return appInstall;
    }

    public void setAppInstall(boolean appInstall) {
        this.appInstall = appInstall;
    }
}
