/*
 * A Serializable bean: setGenreName fills the value getName returns, while the station total and
 * the image pass through unchanged as Strings.
 */
package models;

import java.io.Serializable;

/**
 * One entry of the genre grid (genre_data.php). GenresFragment sends it to GenreStationsActivity
 * as the "station_model" extra; its name is sent back as genre_name.
 */
public class Genre implements Serializable {

    private String name;
    /**
     * Kept as the received String with no parsing, so any text is accepted.
     */
    private String totalStations;
    /**
     * Set by setGenreLang but read by no getter in this class.
     */
    private String genreLang;
    private String genreImage;

    public Genre() {
    }

    public void setGenreName(String genreName) {
        this.name = genreName;
    }

    public String getName() {
        return name;
    }

    public void setTotalStations(String totalStations) {
        this.totalStations = totalStations;
    }

    public String getTotalStations() {
        return totalStations;
    }

    public void setGenreLang(String genreLang) {
        this.genreLang = genreLang;
    }

    public void setGenreImage(String genreImage) {
        this.genreImage = genreImage;
    }

    public String getGenreImage() {
        return genreImage;
    }
}
