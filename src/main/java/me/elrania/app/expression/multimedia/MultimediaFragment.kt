/*
 * Builds a chat panel of six TextView buttons from the expression_fragment_media_tools layout and
 * forwards each tap to an optional listener. Hosts show or hide single buttons through the
 * visibility setters, which look the button up by id on the current view each time. When the
 * activity is created, the send-money and group-call buttons are hidden and then the click
 * handlers are bound.
 */
package me.elrania.app.expression.multimedia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import multimedia.MultiMediaClickListener
import me.elrania.app.expression.ExpressionBaseFragment
import me.elrania.app.expression.R

/**
 * 聊天添加多媒体文件
 *
 */
class MultimediaFragment : ExpressionBaseFragment() {

    /**
     * Read only when a button is tapped, not when handlers are bound, so it may be set or replaced
     * at any time; while null, taps do nothing.
     */
    var listener: MultiMediaClickListener? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE; before onCreateView or after the view is
     * destroyed, view is null and the call does nothing, as do the sibling setters below.
     */
    fun setAddPhotoVisibility(visibility: Int) {
        val addPhotoTextView = view?.findViewById<TextView>(R.id.expression_tv_chat_add_photo)
        if (addPhotoTextView != null) addPhotoTextView.visibility = visibility
    }

    fun setAddVideoVisibility(visibility: Int) {
        val addVideoTextView = view?.findViewById<TextView>(R.id.expression_tv_chat_add_video)
        addVideoTextView?.let { it.visibility = visibility }
    }

    fun setAddLocationVisibility(visibility: Int) {
        val addLocationTextView = view?.findViewById<TextView>(R.id.expression_tv_chat_add_location)
        addLocationTextView?.let { it.visibility = visibility }
    }

    fun setAddContactVisibility(visibility: Int) {
        val addContactTextView = view?.findViewById<TextView>(R.id.expression_tv_chat_add_contact)
        addContactTextView?.let { it.visibility = visibility }
    }

    fun setSendMoneyVisibility(visibility: Int) {
        val sendMoneyTextView = view?.findViewById<TextView>(R.id.expression_tv_chat_send_money)
        sendMoneyTextView?.let { it.visibility = visibility }
    }

    fun setGroupCallVisibility(visibility: Int) {
        val groupCallTextView = view?.findViewById<TextView>(R.id.expression_tv_chat_group_call)
        groupCallTextView?.let { it.visibility = visibility }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.expression_fragment_media_tools, container, false)
    }

    /**
     * Runs after onCreateView, so the lookups below find the inflated buttons; the two hidden
     * buttons can be shown again through their setters.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setSendMoneyVisibility(View.GONE)
        setGroupCallVisibility(View.GONE)
        bindClickListeners()
    }
    /**
     * requireView throws when no view exists, unlike the setters, so call this only while the view
     * is alive; note that the video button invokes onCameraClick and the photo button
     * onAlbumClick.
     */
    fun bindClickListeners() {
        requireView().findViewById<TextView>(R.id.expression_tv_chat_add_photo)?.setOnClickListener{
            listener?.onAlbumClick()
        }
        requireView().findViewById<TextView>(R.id.expression_tv_chat_add_video)?.setOnClickListener{
            listener?.onCameraClick()
        }
        requireView().findViewById<TextView>(R.id.expression_tv_chat_add_location)?.setOnClickListener{
            listener?.onLocationClick()
        }
        requireView().findViewById<TextView>(R.id.expression_tv_chat_add_contact)?.setOnClickListener{
            listener?.onContactClick()
        }
        requireView().findViewById<TextView>(R.id.expression_tv_chat_send_money)?.setOnClickListener{
            listener?.onSendMoneyClick()
        }
        requireView().findViewById<TextView>(R.id.expression_tv_chat_group_call)?.setOnClickListener{
            listener?.onGroupCallClick()
        }
    }

    companion object {
        fun newInstance(): MultimediaFragment {
            return MultimediaFragment()
        }
    }
}
