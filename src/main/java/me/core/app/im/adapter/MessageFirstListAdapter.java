package me.core.app.im.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

import app.conversation.Conversation;
import comparators.ConversationComparator;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.view.ad.ADBanner;

/**
 * The conversation list of the messages tab (rows bound like the search results). While its ads
 * run (started and not paused), an offer set with setSuperOfferWallObject is shown as one extra
 * row at the ad position; getItem answers null for that row. Item ids are adapter positions.
 */
public class MessageFirstListAdapter extends ContactSearchAdapter {
    private static final int DEFAULT_AD_POSITION = 2;
    private static final int OFFER_PLACEMENT = 7;
    private final Activity activity;
    private DTSuperOfferWallObject offer;
    private int adPosition = DEFAULT_AD_POSITION;
    private boolean adStarted;
    private boolean adPaused;

    public MessageFirstListAdapter(Activity activity, ArrayList conversations) {
        super(activity, conversations);
        this.activity = activity;
        // No search here: rows are bound with an empty query, so nothing is highlighted.
        setQuery("");
        setListData(conversations);
    }

    public void setListData(ArrayList conversations) {
        clearItems();
        if (conversations != null) {
            // Only chats with a last message or a draft are listed, as in MessageSearchActivity: newest
            // message on top, then chats pinned to top above the others; the stable second sort keeps
            // the first order within each part.
            ArrayList<Conversation> listed = new ArrayList<Conversation>();
            for (Object item : conversations) {
                Conversation conversation = (Conversation) item;
                if (conversation != null && (conversation.getLastMessage() != null
                        || (conversation.getExtra() != null && !"".equals(conversation.getExtra())))) {
                    listed.add(conversation);
                }
            }
            Collections.sort(listed, new ConversationComparator());
            Collections.sort(listed, (Conversation a, Conversation b) -> Boolean.compare(b.isStickyOnTop(), a.isStickyOnTop()));
            addItems(listed);
        }
    }

    public void setSuperOfferWallObject(DTSuperOfferWallObject offer) {
        this.offer = offer;
        notifyDataSetChanged();
    }

    /** Puts the offer row back at its first position. */
    public void resetAdPosition() {
        adPosition = DEFAULT_AD_POSITION;
    }

    public void startAd() {
        adStarted = true;
        notifyDataSetChanged();
    }

    public void stopAd() {
        adStarted = false;
        notifyDataSetChanged();
    }

    public void pauseAd() {
        adPaused = true;
        notifyDataSetChanged();
    }

    public void resumeAd() {
        adPaused = false;
        notifyDataSetChanged();
    }

    private int adRow() {
        if (offer == null || !adStarted || adPaused) {
            return -1;
        }
        return Math.min(adPosition, items.size());
    }

    @Override
    public int getCount() {
        return items.size() + (adRow() >= 0 ? 1 : 0);
    }

    @Override
    public Conversation getItem(int position) {
        int ad = adRow();
        if (position == ad) {
            return null;
        }
        int index = ad >= 0 && position > ad ? position - 1 : position;
        return index >= 0 && index < items.size() ? (Conversation) items.get(index) : null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == adRow() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int ad = adRow();
        if (position == ad) {
            ADBanner banner = convertView instanceof ADBanner ? (ADBanner) convertView : new ADBanner(activity);
            banner.init(activity);
            banner.setOffer(offer, OFFER_PLACEMENT);
            return banner;
        }
        return super.getView(ad >= 0 && position > ad ? position - 1 : position, convertView, parent);
    }
}
