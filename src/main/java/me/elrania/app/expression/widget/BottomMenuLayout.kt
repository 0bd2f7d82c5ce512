/*
 * Builds a bottom panel with a menu strip and a container, fl_container, in which it swaps emoji,
 * GIF-preview and multimedia fragments. Menu clicks record the choice in ExpressionMenuState and
 * then notify onMenuItemClickListener; showExpressionView later reads that state to pick which
 * panel to restore. The host must set activity, and the listeners, before calling the show
 * methods, because every transaction runs through that activity's fragment manager and is skipped
 * while it is null. Fragments are created once and keep the listeners they got then, until reset()
 * removes and clears them.
 */
package me.elrania.app.expression.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import me.elrania.app.expression.R
import me.elrania.app.expression.emoji.EmojiFragment
import me.elrania.app.expression.gifpreview.GifPreviewFragment
import me.elrania.app.expression.multimedia.MultimediaFragment
import me.elrania.app.expression.util.ExpressionMenuState
import me.elrania.app.expression.widget.expressionmenu.ExpressionMenuLayout
import me.elrania.app.expression.widget.expressionmenu.MenuActionListener
import me.dortedex.expression.GifManagerActivity
import emoji.EmojiClickListener
import multimedia.MultiMediaClickListener

class BottomMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * While null, the switch methods still create fragments but commit no transaction, so nothing
     * appears.
     */
    var activity: FragmentActivity? = null
    private var multimediaFragment: MultimediaFragment? = null
    private var emojiFragment: EmojiFragment? = null
    private var gifPreviewFragment: GifPreviewFragment? = null
    /**
     * These visibilities are pushed to the multimedia fragment on every switchToAddMediaFragment,
     * so changes show up at the next showAddOptionsView.
     */
    var photoVisibility: Int = View.VISIBLE
    var videoVisibility: Int = View.VISIBLE
    var locationVisibility: Int = View.VISIBLE
    var contactVisibility: Int = View.VISIBLE
    /**
     * Listeners are copied into a fragment only when it is first created; after a change, call
     * reset() so new fragments pick them up.
     */
    var onEmojiClickListener: EmojiClickListener? = null
    var onMultiMediaClickListener: MultiMediaClickListener? = null
    var onGifClickListener: GifPreviewFragment.GifSelectListener? = null
    var onMenuItemClickListener: MenuActionListener? = null
    /**
     * Unlike the four options above, send money and group call start hidden.
     */
    var sendMoneyVisibility: Int = View.GONE
    var groupCallVisibility: Int = View.GONE

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.expression_layout_bottom_menu, this, true)

        val expressionMenuLayout = findViewById<ExpressionMenuLayout>(R.id.expression_menu)
        // Each handler first updates ExpressionMenuState, so the external listener already sees
        // the new selection when it is called.
        expressionMenuLayout!!.setOnItemClickListener(object : MenuActionListener {
            override fun onEmojiSelected() {
                ExpressionMenuState.selectEmoji()
                onMenuItemClickListener?.onEmojiSelected()
            }

            override fun onGifSelected() {
                ExpressionMenuState.selectGif()
                onMenuItemClickListener?.onGifSelected()
            }

            override fun onFavoriteSelected() {
                ExpressionMenuState.selectFavorite()
                resetLayout()
                onMenuItemClickListener?.onFavoriteSelected()
            }

            override fun onNormalSelected() {
                // Opens the GIF manager screen without changing the recorded state or notifying
                // the external listener.
                GifManagerActivity.launch(activity)
            }

            // Dismissal records GIF and collapses the panel to the menu strip.
            override fun onMenuDismissed() {
                ExpressionMenuState.selectGif()
                showExpressionMenuOnly()
                onMenuItemClickListener?.onMenuDismissed()
            }

        })
    }

    /**
     * Callers show their target fragment after this, in the same transaction, so only that
     * fragment remains visible; fragments not yet created are skipped.
     */
    private fun hideFragments(fragmentTransaction: FragmentTransaction) {
        emojiFragment?.also {
            fragmentTransaction.hide(it)
        }
        gifPreviewFragment?.also {
            fragmentTransaction.hide(it)
        }
        multimediaFragment?.also {
            fragmentTransaction.hide(it)
        }
    }

    private fun checkActivityNotNull() {
    }

    /**
     * Expands the panel to the full height from ExpressionMenuState and makes the fragment
     * container visible again.
     */
    private fun resetLayout() {
        visibility = View.VISIBLE
        val expressionMenuContainer = findViewById<FrameLayout>(R.id.fl_container)
        expressionMenuContainer!!.visibility = View.VISIBLE
        with(layoutParams) {
            height = ExpressionMenuState.getMaxPanelHeight(context)
        }
    }

    /**
     * Collapses the panel to the menu strip by hiding the container and wrapping height to the
     * remaining content.
     */
    private fun showExpressionMenuOnly() {
        val expressionMenuContainer = findViewById<FrameLayout>(R.id.fl_container)
        expressionMenuContainer!!.visibility = View.GONE
        with(layoutParams) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    // type 2 shows only the emoji panel without the expression menu
    fun showExpressionView(type: Int = 1) {
        // Expands first, so the GIF branch below can collapse from full height. If no state
        // matches, the panel stays expanded with whatever fragment was showing.
        resetLayout()

        if (type == 2) {
            val expressionMenuLayout = findViewById<ExpressionMenuLayout>(R.id.expression_menu)
            expressionMenuLayout!!.visibility = View.GONE
            switchToEmojiFragment()
        } else {
            val expressionMenuLayout = findViewById<ExpressionMenuLayout>(R.id.expression_menu)
            expressionMenuLayout!!.visibility = View.VISIBLE
            // Example: after a dismissal the state is GIF, so the GIF item is marked and the panel
            // shrinks back to the strip.
            with(ExpressionMenuState) {
                if (isEmoji()) {
                    findViewById<ExpressionMenuLayout>(R.id.expression_menu)!!.setEmojiItemSelected()
                    switchToEmojiFragment()
                } else if (isGif()) {
                    findViewById<ExpressionMenuLayout>(R.id.expression_menu)!!.setGifItemSelected()
                    showExpressionMenuOnly()
                } else if (isFavorite()) {
                    findViewById<ExpressionMenuLayout>(R.id.expression_menu)!!.setFavoriteItemSelected()
                    showFavoriteView()
                    findViewById<ExpressionMenuLayout>(R.id.expression_menu)!!.showSettingMenu()
                }
            }
        }

    }

    /**
     * Creates the fragment on first use, then hides the others and shows it; the visibility
     * setters run even when no activity is set.
     */
    private fun switchToAddMediaFragment() {
        checkActivityNotNull()

        if (multimediaFragment == null) {
            multimediaFragment = MultimediaFragment.newInstance()
            multimediaFragment?.listener = onMultiMediaClickListener
        }

        activity?.also {
            val fragmentTransaction = it.supportFragmentManager.beginTransaction()
            // Adds only once, because adding a fragment that is already added makes
            // FragmentTransaction throw IllegalStateException.
            if (multimediaFragment?.isAdded == false) {
                fragmentTransaction.add(R.id.fl_container, multimediaFragment!!)
            }

            hideFragments(fragmentTransaction)
            // Runs the transaction synchronously, before the setters below, and does not throw if
            // the activity's state has already been saved.
            fragmentTransaction.show(multimediaFragment!!).commitNowAllowingStateLoss()
        }

        multimediaFragment?.setAddPhotoVisibility(photoVisibility)
        multimediaFragment?.setAddVideoVisibility(videoVisibility)
        multimediaFragment?.setAddLocationVisibility(locationVisibility)
        multimediaFragment?.setAddContactVisibility(contactVisibility)
        multimediaFragment?.setSendMoneyVisibility(sendMoneyVisibility)
        multimediaFragment?.setGroupCallVisibility(groupCallVisibility)
    }

    /**
     * Same create-add-hide-show sequence as the multimedia switch, but with the emoji listener set
     * at creation.
     */
    private fun switchToEmojiFragment() {
        checkActivityNotNull()

        if (emojiFragment == null) {
            emojiFragment = EmojiFragment.newInstance()
            emojiFragment?.listener = onEmojiClickListener
        }

        activity?.also {
            val fragmentTransaction = it.supportFragmentManager.beginTransaction()
            if (emojiFragment?.isAdded == false) {
                fragmentTransaction.add(R.id.fl_container, emojiFragment!!)
            }
            hideFragments(fragmentTransaction)
            fragmentTransaction.show(emojiFragment!!).commitNowAllowingStateLoss()
        }
    }

    /**
     * Uses GifPreviewFragment for the favorite panel, giving it onGifClickListener when it is
     * created.
     */
    private fun switchToFavoriteFragment() {
        checkActivityNotNull()

        if (gifPreviewFragment == null) {
            gifPreviewFragment = GifPreviewFragment.newInstance()
            gifPreviewFragment?.setFavoriteListener(onGifClickListener)
        }

        activity?.also {
            val fragmentTransaction = it.supportFragmentManager.beginTransaction()
            if (gifPreviewFragment?.isAdded == false) {
                fragmentTransaction.add(R.id.fl_container, gifPreviewFragment!!)
            }

            hideFragments(fragmentTransaction)
            fragmentTransaction.show(gifPreviewFragment!!).commitNowAllowingStateLoss()
        }
    }

    /**
     * Unlike showEmojiView, this hides the menu strip, so the add options fill the panel alone.
     */
    fun showAddOptionsView() {
        resetLayout()
        val expressionMenuLayout = findViewById<ExpressionMenuLayout>(R.id.expression_menu)
        expressionMenuLayout!!.visibility = View.GONE
        switchToAddMediaFragment()
    }

    fun showEmojiView() {
        resetLayout()
        switchToEmojiFragment()
    }

    fun showFavoriteView() {
        resetLayout()
        switchToFavoriteFragment()
    }

    /**
     * Reads the shared ExpressionMenuState, not anything stored in this view.
     */
    fun isLastGifSelected() = ExpressionMenuState.isGif()

    /**
     * Removes all added fragments in one transaction, then clears the fields so the next show
     * creates fresh instances. With no activity, the fields are still cleared without any removal.
     */
    fun reset() {
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        if (multimediaFragment?.isAdded == true && transaction != null) {
            transaction.remove(multimediaFragment!!)
        }
        if (emojiFragment?.isAdded == true && transaction != null) {
            transaction.remove(emojiFragment!!)
        }
        if (gifPreviewFragment?.isAdded == true && transaction != null) {
            transaction.remove(gifPreviewFragment!!)
        }
        transaction?.commitNowAllowingStateLoss()

        multimediaFragment = null
        emojiFragment = null
        gifPreviewFragment = null
    }

}
