/*
 * A horizontal row of star images for a rating out of 10, where each point is worth half a star.
 * init builds template full, half and empty star views and shows a rating of 9. setRate rebuilds
 * the row from those templates each time it is called.
 */
package me.core.app.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import me.elrania.app.im.core.R;

public class DTLuckyRateStart extends LinearLayout {
	private ImageView fullStar;
	private ImageView halfStar;
	private ImageView emptyStar;

	private Context context;

	public DTLuckyRateStart(Context context) {
		this(context, null);
	}

	public DTLuckyRateStart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DTLuckyRateStart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();

	}

	private void init() {
		// All stars share a size of 30 by 30 pixels, and the copies reuse this same params object.
		LayoutParams layoutParams = new LayoutParams(30, 30);

		fullStar = new ImageView(context);
		fullStar.setLayoutParams(layoutParams);
		fullStar.setImageResource(R.drawable.icon_appwall_star_full);

		halfStar = new ImageView(context);
		halfStar.setLayoutParams(layoutParams);
		halfStar.setImageResource(R.drawable.icon_appwall_star_half);

		emptyStar = new ImageView(context);
		emptyStar.setLayoutParams(layoutParams);
		emptyStar.setImageResource(R.drawable.icon_appwall_star_empty);


		// A rate of 9 gives four full stars, one half star and no empty star.
		setRate(9);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setRate (int rate) {

		removeAllViews();
		// Example: rate 7 gives 3 full, 1 half and 1 empty; rate 0 or below gives five empty
		// stars, since negative counts skip the loops.
		int fullStarNum = rate / 2;
		int halfStarNum = rate % 2;
		int emptyStarNum = 5;
		if (rate > 0) {
			emptyStarNum = 5 - fullStarNum - halfStarNum;
		}
		for(int index = 0; index < fullStarNum; index++) {
			addView(copyStar(fullStar));
		}

		if (halfStarNum > 0) {
			// The half-star template itself is added because a row has at most one; removeAllViews
			// above detaches it so later calls can add it again.
			addView(halfStar);
		}

		for(int index = 0; index < emptyStarNum; index++) {
			addView(copyStar(emptyStar));
		}

		invalidate();

	}

	private ImageView copyStar(ImageView star) {
		ImageView copy = new ImageView(context);
		copy.setLayoutParams(star.getLayoutParams());
		// Each copy gets its own Drawable from the template's constant state rather than sharing
		// the template's instance.
		copy.setImageDrawable(star.getDrawable().getConstantState().newDrawable());
		return copy;
	}





}
