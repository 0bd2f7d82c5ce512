/*
 * Shows one GIF from a local file path passed in the launch intent and lets the user toggle it as
 * a favorite. The path and id arrive as extras, are read in onCreate and then drive initView.
 * There, FavoriteGifManager sets the starting state of the heart icon, and each tap on it adds or
 * removes the GIF there. If the path is blank or the file does not exist, the activity finishes.
 */
package me.dortedex.expression

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import java.io.File

import me.elrania.app.expression.ExpressionBaseActivity
import me.elrania.app.expression.R
import me.elrania.app.expression.util.image.ImageLoaderFactory

import app.analytics2.GifEventTracker
import app.gif.FavoriteGifManager
import app.resource.LogUtil2
import app.resource.TextUtil

class GifDetailActivity : ExpressionBaseActivity() {

    /**
     * Read from the launch intent in onCreate; null when the extra was not supplied.
     */
    private var gifPath: String? = null

    private var gifId: String? = null

    fun initView() {
        val ivFavorite = findViewById<ImageView>(R.id.expression_iv_detail_favorite)
        // The icon's activated flag mirrors favorite state, and the click handler below reads it
        // back to decide whether to add or remove.
        ivFavorite!!.isActivated =
            FavoriteGifManager.isFavorite(gifId, gifPath)

        if (!TextUtil.isBlank(gifPath) && File(gifPath).exists()) {
            ImageLoaderFactory.imageLoader.loadFileImage(this,
                    File(gifPath),
                    findViewById(R.id.expression_iv_gif_detail)!!, R.drawable.shape_gif_placeholder)
        } else {
            // finish() does not return early, so the click listeners below are still attached.
            finish()
        }
        findViewById<ImageView>(R.id.expression_iv_detail_close)!!.setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.expression_iv_detail_favorite)!!.setOnClickListener {
            // The flag is flipped before the branch, so the branch acts on the new state: a GIF
            // that was not a favorite becomes active and is added.
            findViewById<ImageView>(R.id.expression_iv_detail_favorite)!!.isActivated =
                !findViewById<ImageView>(R.id.expression_iv_detail_favorite)!!.isActivated
            if (findViewById<ImageView>(R.id.expression_iv_detail_favorite)!!.isActivated) {
                FavoriteGifManager
                    .addFavoriteGif(gifId, gifPath)
                // Only adding is tracked; removal records no event.
                GifEventTracker
                    .trackFavoriteFromDetail(gifId)
            } else {
                FavoriteGifManager.removeFavoriteGif(gifId, gifPath)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applied after super.onBackPressed so the custom exit animation replaces the default one
        // when the activity closes.
        overridePendingTransition(
            R.anim.expression_anim_activity_translate,
            R.anim.expression_anim_activity_exit
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.expression_activity_gif_detail)
        // Both extras may be null if the caller passed null to launch.
        gifPath = intent.getStringExtra(KEY_GIF_PATH)
        gifId = intent.getStringExtra(KEY_GIF_ID)
        LogUtil2.logMessage(
            this,
            "path = $gifPath, gifId = $gifId"
        )
        initView()
    }

    companion object {
        private const val KEY_GIF_PATH = "gifPath"

        private const val KEY_GIF_ID = "gifId"

        fun launch(context: Context, gifPath: String?, gifId: String?) {
            val intent = Intent(context, GifDetailActivity::class.java)
            intent.putExtra(KEY_GIF_PATH, gifPath)
            intent.putExtra(KEY_GIF_ID, gifId)
            context.startActivity(intent)
        }


    }
}
