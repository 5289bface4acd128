/*
 * Gson data holder for one theme entry: each private field is filled from the JSON key named in
 * its SerializedName annotation, and the getters and setters read and replace values with no
 * checks or conversions. String fields start as empty strings, so a key missing from the JSON
 * leaves "" rather than null; the Integer and Object fields start as null.
 */
package com.example.soulcompanion.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Keep stops code shrinking from removing or renaming the class and its members, which Gson
 * reaches by reflection.
 */
@Keep
public final class MoreAppThemeModel {
    
    /**
     * Expose matters only when the Gson instance is built to exclude fields without it; the key
     * text, capitals and underscores included, must match the JSON exactly because SerializedName
     * replaces the field name.
     */
    @SerializedName("App_Version")
    @Expose
    private String appVersion = "";
    /**
     * Integer rather than int, so an absent Cat_Id stays null instead of 0; unboxing it without a
     * null check throws.
     */
    @SerializedName("Cat_Id")
    @Expose
    private Integer catId;
    @SerializedName("GameobjectName")
    @Expose
    private String gameobjectName = "";
    @SerializedName("Id")
    @Expose
    private Integer id;
    /**
     * The new-release and premium flags are kept as raw text, not booleans; no parsing happens
     * here.
     */
    @SerializedName("isNewRealise")
    @Expose
    private String isNewRealise = "";
    @SerializedName("Is_Preimum")
    @Expose
    private String isPreimum = "";
    /**
     * Declared as Object, so Gson picks the Java type from the JSON value: a string becomes
     * String, a number Double, an object a map and an array a list; callers must check the type
     * before casting.
     */
    @SerializedName("SoundFile")
    @Expose
    private Object soundFile;
    @SerializedName("SoundName")
    @Expose
    private String soundName = "";
    /**
     * Same Object typing as soundFile, so a size sent as the number 12 arrives as the Double 12.0.
     */
    @SerializedName("sound_size")
    @Expose
    private Object soundSize;
    @SerializedName("Theme_Bundle")
    @Expose
    private Object themeBundle;
    @SerializedName("Theme_Counter")
    @Expose
    private String themeCounter = "";
    @SerializedName("Theme_Info")
    @Expose
    private String themeInfo = "";
    @SerializedName("Theme_lang")
    @Expose
    private String themeLang = "";
    @SerializedName("Theme_Name")
    @Expose
    private String themeName = "";
    @SerializedName("Thumnail_Big")
    @Expose
    private String thumnailBig = "";
    @SerializedName("Thumnail_Small")
    @Expose
    private String thumnailSmall = "";

    public final String getAppVersion() {
        return this.appVersion;
    }

    public final Integer getCatId() {
        return this.catId;
    }

    public final String getGameobjectName() {
        return this.gameobjectName;
    }

    public final Integer getId() {
        return this.id;
    }

    public final String getIsNewRealise() {
        return this.isNewRealise;
    }

    public final String getIsPreimum() {
        return this.isPreimum;
    }

    public final Object getSoundFile() {
        return this.soundFile;
    }

    public final String getSoundName() {
        return this.soundName;
    }

    public final Object getSoundSize() {
        return this.soundSize;
    }

    public final Object getThemeBundle() {
        return this.themeBundle;
    }

    public final String getThemeCounter() {
        return this.themeCounter;
    }

    public final String getThemeInfo() {
        return this.themeInfo;
    }

    public final String getThemeLang() {
        return this.themeLang;
    }

    public final String getThemeName() {
        return this.themeName;
    }

    public final String getThumnailBig() {
        return this.thumnailBig;
    }

    public final String getThumnailSmall() {
        return this.thumnailSmall;
    }

    /**
     * Setters store the argument as given, so passing null replaces the empty-string default.
     */
    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final void setCatId(Integer catId) {
        this.catId = catId;
    }

    public final void setGameobjectName(String gameobjectName) {
        this.gameobjectName = gameobjectName;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setIsNewRealise(String isNewRealise) {
        this.isNewRealise = isNewRealise;
    }

    public final void setIsPreimum(String isPreimum) {
        this.isPreimum = isPreimum;
    }

    public final void setSoundFile(Object soundFile) {
        this.soundFile = soundFile;
    }

    public final void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public final void setSoundSize(Object soundSize) {
        this.soundSize = soundSize;
    }

    public final void setThemeBundle(Object themeBundle) {
        this.themeBundle = themeBundle;
    }

    public final void setThemeCounter(String themeCounter) {
        this.themeCounter = themeCounter;
    }

    public final void setThemeInfo(String themeInfo) {
        this.themeInfo = themeInfo;
    }

    public final void setThemeLang(String themeLang) {
        this.themeLang = themeLang;
    }

    public final void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public final void setThumnailBig(String thumnailBig) {
        this.thumnailBig = thumnailBig;
    }

    public final void setThumnailSmall(String thumnailSmall) {
        this.thumnailSmall = thumnailSmall;
    }
}
