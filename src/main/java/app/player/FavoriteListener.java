/*
 * Declares one callback that carries the new favourite flag.
 */
package app.player;

/**
 * Told when the current station's favourite state changes (AppApplication.updateFavoriteState).
 */
public interface FavoriteListener {
    void onFavoriteChanged(boolean isFavorite);
}
