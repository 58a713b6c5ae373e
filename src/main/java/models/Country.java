/*
 * A Serializable bean whose setters are named after the server's network fields, while its getters
 * use display names. setNetworkName fills the value that getName and getSearchName both return.
 * setTotalRadioStations fills getStationCount, and setNetworkImage fills getFlagUrl.
 */
package models;

import java.io.Serializable;

/**
 * One entry of the network grid (network_data.php), shown by CountryListAdapter. NetworkFragment
 * sends it to NetworkStationsActivity as the "station_model" extra; its name is sent back as
 * network_name.
 */
public class Country implements Serializable {

    private String name;
    private String stationCount;
    private String flagUrl;
    private String networkLang;

    public Country() {
    }

    public void setNetworkName(String networkName) {
        this.name = networkName;
    }

    public String getName() {
        return name;
    }

    public String getSearchName() {
        return name;
    }

    public void setTotalRadioStations(String totalRadioStations) {
        this.stationCount = totalRadioStations;
    }

    public String getStationCount() {
        return stationCount;
    }

    public void setNetworkImage(String networkImage) {
        this.flagUrl = networkImage;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    /**
     * Stored, but no getter in this class reads it.
     */
    public void setNetworkLang(String networkLang) {
        this.networkLang = networkLang;
    }
}
