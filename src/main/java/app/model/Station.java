/*
 * Holds one radio station as a plain mutable bean. Several getters and setters are aliases over
 * the same seven fields, so a value written through one name can be read through any of its
 * aliases. Two accessors return fixed values, and getSubtitle builds display text from genre and
 * country.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One radio station as the API sends it (st_id, name, image, genre, region, st_link,
 * country_name). Callers use several names for one value; each name below reads or writes the
 * same field.
 */
public class Station implements Serializable {

    private String id;
    private String name;
    private String image;
    private String genre;
    private String region;
    private String link;
    private String country;
    /**
     * Stays -1 until setLastUpdated is called, which marks a station whose time was never
     * recorded.
     */
    private long lastUpdated = -1;

    public Station() {
    }

    public String getStationId() {
        return id;
    }

    public String getId() {
        return id;
    }

    public void setStationId(String id) {
        this.id = id;
    }

    public void setStId(String id) {
        this.id = id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return image;
    }

    public String getLogoUrl() {
        return image;
    }

    public String getFaviconUrl() {
        return image;
    }

    public String getIconUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageUrl(String image) {
        this.image = image;
    }

    public void setLogoUrl(String image) {
        this.image = image;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * Always returns the empty string, whatever genre is set.
     */
    public String getSecondGenre() {
        return "";
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getStreamUrl() {
        return link;
    }

    public String getUrl() {
        return link;
    }

    public String getContentUrl() {
        return link;
    }

    public void setStreamLink(String link) {
        this.link = link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setUrl(String link) {
        this.link = link;
    }

    public void setContentUrl(String link) {
        this.link = link;
    }

    public String getCountryName() {
        return country;
    }

    public String getCountry() {
        return country;
    }

    public void setCountryName(String country) {
        this.country = country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Always returns null; no language is stored.
     */
    public String getLanguage() {
        return null;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Genre and country joined with ", ", leaving out the empty ones.
     */
    public String getSubtitle() {
        // For example, genre "" with country "France" gives "France", and genre null with country
        // null gives "".
        if (TextUtils.isEmpty(genre))
            return country == null ? "" : country;
        // Here genre is non-empty, so genre "Jazz" with country null gives "Jazz". The result is
        // never null.
        if (TextUtils.isEmpty(country))
            return genre;
        // Both parts are present, so "Jazz" and "France" give "Jazz, France".
        return genre + ", " + country;
    }

    public String getDescription() {
        return getSubtitle();
    }
}
