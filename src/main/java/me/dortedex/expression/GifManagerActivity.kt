/*
 * Lists the user's favorite GIFs in a grid and lets them select several and delete them after a
 * confirmation dialog. FavoriteGifPresenter drives the screen through the FavoriteGifView
 * callbacks: showFavoriteList builds the adapter, and changeToSelectMode, changeToUnSelectMode,
 * onDeleteSuccess and onNoFavoriteGif switch the toolbar and the delete label. The adapter exists
 * only after showFavoriteList, so adapter calls made before that are skipped by the safe calls.
 * The delete label shows the selection count through a listener on the adapter.
 */
package me.dortedex.expression

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.elrania.app.expression.ExpressionBaseActivity
import me.elrania.app.expression.R
import me.elrania.app.expression.data.entity.GifEntity
import me.elrania.app.expression.gifmanager.GifManageAdapter
import me.elrania.app.expression.widget.DTToolbar

import app.gif.FavoriteGifPresenter
import favorite.GifManagerPresenter
import app.gif.FavoriteGifView
import app.ui.dialog.ConfirmDialog

class GifManagerActivity : ExpressionBaseActivity(), FavoriteGifView {

    /**
     * Stays null until the presenter delivers the list in showFavoriteList.
     */
    private var gifManageAdapter: GifManageAdapter? = null

    /**
     * Assigned in onCreate after initView, so the toolbar's right-menu handler depends on onCreate
     * having finished.
     */
    lateinit var presenter: GifManagerPresenter

    private fun hideDeleteText() {
        findViewById<TextView>(R.id.expression_tv_gif_manage_delete)!!.visibility = View.GONE
    }

    private fun hideSelectButton() {
        findViewById<DTToolbar>(R.id.toolbar_gif_manager)!!.setRightMenuVisibility(View.INVISIBLE)
    }

    private fun initToolbar() {
        findViewById<DTToolbar>(R.id.toolbar_gif_manager)!!.setTitle(R.string.expression_title_my_favorite)
        findViewById<DTToolbar>(R.id.toolbar_gif_manager)!!.setRightMenuText(R.string.expression_select)
        findViewById<DTToolbar>(R.id.toolbar_gif_manager)!!.setRightMenuClickListener({
            presenter.showLoadError()
        })
        findViewById<DTToolbar>(R.id.toolbar_gif_manager)!!.setBackIconClickListener({
            finish()
        })
    }

    private fun initView() {
        initToolbar()
        findViewById<TextView>(R.id.expression_tv_gif_manage_delete)!!.setOnClickListener(
            {
                // isNullOrEmpty also covers a null adapter, so the dialog opens only when at least
                // one GIF is selected.
                if (!gifManageAdapter?.getSelectedGifs().isNullOrEmpty()) {
                    showDeleteConfirmDialog()
                }
            })
    }

    private fun resetDeleteText() {
        findViewById<TextView>(R.id.expression_tv_gif_manage_delete)!!.setText(getString(R.string.expression_delete))
        findViewById<TextView>(R.id.expression_tv_gif_manage_delete)!!.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.expression_text_color_transparent_red
            )
        )
    }

    private fun showDeleteConfirmDialog() {
        ConfirmDialog.ConfirmDialogBuilder(this)
            .setMessage(R.string.expression_delete_confirm_hint)
            .setConfirmButton(R.string.expression_delete, {
                gifManageAdapter?.let {
                    // The selection is read when the confirm button is pressed, not when the
                    // dialog opens.
                    presenter.showGifs(it.getSelectedGifs())
                }
            })
            .setCancelButton(R.string.expression_cancel)
            .show()
    }

    /**
     * Example: 3 selected out of 12 items formats the count string with (3, 12) in solid red,
     * while 0 selected falls back to the plain label in transparent red.
     */
    private fun updateDeleteText(selectedCount: Int) {
        if (selectedCount == 0) {
            resetDeleteText()
            return
        }
        findViewById<TextView>(R.id.expression_tv_gif_manage_delete)!!.setText(
            getString(
                R.string.expression_delete_with_count,
                selectedCount,
                gifManageAdapter?.itemCount ?: 0
            )
        )
        findViewById<TextView>(R.id.expression_tv_gif_manage_delete)!!.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.expression_text_color_red
            )
        )
    }

    /**
     * Entering select mode relabels the right menu as cancel and shows the delete label with no
     * count.
     */
    override fun changeToSelectMode() {
        findViewById<DTToolbar>(R.id.toolbar_gif_manager)!!.setRightMenuText(R.string.expression_cancel)
        findViewById<TextView>(R.id.expression_tv_gif_manage_delete)!!.visibility = View.VISIBLE
        resetDeleteText()
        gifManageAdapter?.enterSelectionMode()
    }

    override fun changeToUnSelectMode() {
        findViewById<DTToolbar>(R.id.toolbar_gif_manager)!!.setRightMenuText(R.string.expression_select)
        findViewById<TextView>(R.id.expression_tv_gif_manage_delete)!!.visibility = View.GONE
        // Hides the delete label again without resetting its text; changeToSelectMode resets it on
        // the next entry.
        gifManageAdapter?.exitSelectionMode()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.expression_activity_gif_manager)
        initView()
        presenter = FavoriteGifPresenter(
            this
        )
        presenter.start()
    }

    override fun onDeleteSuccess() {
        // The selection is cleared before the refresh so the grid redraws without any items
        // marked.
        gifManageAdapter?.clearSelection()
        gifManageAdapter?.notifyDataSetChanged()
        // With a null adapter the comparison is false, so that case takes the reset branch instead
        // of hiding the controls.
        if (gifManageAdapter?.itemCount == 0) {
            hideDeleteText()
            hideSelectButton()
        } else {
            // The selection is now empty, so the label drops its count.
            resetDeleteText()
        }
    }

    override fun onNoFavoriteGif() {
        // With no favorites there is nothing to select, so only the select button is hidden.
        hideSelectButton()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun showFavoriteList(gifList: List<GifEntity>) {
        val recyclerView = findViewById<RecyclerView>(R.id.expression_rv_favorite_gif_manage)
        recyclerView!!.layoutManager = GridLayoutManager(this, SPAN_COUNT)
        // A new adapter is built on each call, which replaces the previous one along with its
        // selection state.
        gifManageAdapter = GifManageAdapter(
            this
        )
        gifManageAdapter?.setGifList(gifList)
        // Every change in the selection reports the new count and refreshes the delete label.
        gifManageAdapter?.selectionListener = {
            updateDeleteText(it)
        }
        recyclerView!!.adapter = gifManageAdapter

    }

    companion object {
        /**
         * Number of grid columns.
         */
        private const val SPAN_COUNT = 4

        fun launch(activity: Activity?) {
            val intent = Intent(activity, GifManagerActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}
