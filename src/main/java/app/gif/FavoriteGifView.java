/*
 * Callbacks a screen implements to list favorite GIFs, toggle selection mode, and react to
 * deletions or an empty list.
 */
package app.gif;

import java.util.List;

import me.elrania.app.expression.data.entity.GifEntity;

public interface FavoriteGifView {
	
	public void showFavoriteList(List<GifEntity> favoriteList);
	
	public void changeToSelectMode();
	
	public void changeToUnSelectMode();
	
	public void onDeleteSuccess();
	
	public void onNoFavoriteGif();
}
