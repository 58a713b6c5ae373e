/*
 * A Serializable bean carrying one language's name, image and station total as plain Strings
 * through matching setters and getters. LanguageStationsActivity reads getLangName for its title
 * and falls back to a default when that name is null or empty.
 */
package models;

import java.io.Serializable;

/**
 * One entry of the language grid (language_data.php). LanguageFragment sends it to
 * LanguageStationsActivity as the "station_model" extra; its lang_name is sent back as lang_name.
 */
public class Language implements Serializable {

    private String langName;
    /**
     * Written by setLangTrans but read by no getter here.
     */
    private String langTrans;
    private String langImage;
    private String totalRadioStations;

    public Language() {
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public String getLangName() {
        return langName;
    }

    public void setLangTrans(String langTrans) {
        this.langTrans = langTrans;
    }

    public void setLangImage(String langImage) {
        this.langImage = langImage;
    }

    public String getLangImage() {
        return langImage;
    }

    public void setTotalRadioStations(String totalRadioStations) {
        this.totalRadioStations = totalRadioStations;
    }

    public String getTotalRadioStations() {
        return totalRadioStations;
    }
}
