package me.elrania.app.expression.gifsource;

import java.util.List;

import me.elrania.app.expression.data.entity.GifEntity;

/**
 * One GIF provider: the name it is told apart by, the URLs of its search and trending lists, and
 * the parser of its JSON answers.
 */
public interface GifDataSource {
    String getBaseUrl();

    String buildGifUrl(String query, int limit);

    String getGifPath(int limit);

    List<GifEntity> searchGifs(String json);
}
