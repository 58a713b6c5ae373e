/*
 * A Serializable bean filled through setters named after the server's country fields.
 * setCountryCode and setCountryName fill the values that getCode and getName return. The image and
 * the station total keep their names.
 */
package models;

import java.io.Serializable;

/**
 * One entry of the country grid (country_data.php). CountriesFragment sends it to
 * CountryStationsActivity as the "station_model" extra; its code is sent back as c_code.
 */
public class CountryModel implements Serializable {

    private String code;
    private String name;
    private String image;
    /**
     * The count stays a String exactly as received, so nothing here parses it or fails on a
     * non-numeric value.
     */
    private String totalRadioStations;
    private String language;

    public CountryModel() {
    }

    public void setCountryCode(String countryCode) {
        this.code = countryCode;
    }

    public String getCode() {
        return code;
    }

    public void setCountryName(String countryName) {
        this.name = countryName;
    }

    public String getName() {
        return name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setTotalRadioStations(String totalRadioStations) {
        this.totalRadioStations = totalRadioStations;
    }

    public String getTotalRadioStations() {
        return totalRadioStations;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
