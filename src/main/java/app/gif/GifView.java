/*
 * Screen callbacks for showing loaded GIF items or a load error.
 */
package app.gif;

import java.util.List;

import me.elrania.app.expression.BaseView;

public interface GifView extends BaseView {
	
	public void showGifs(List datas);
	
	void showLoadError();
}
