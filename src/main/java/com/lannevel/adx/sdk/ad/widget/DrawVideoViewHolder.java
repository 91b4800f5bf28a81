/*
 * Looks up the draw ad's views once from an inflated layout root, so the ad binds them through
 * final fields instead of repeated findViewById calls. The root must be the draw video layout; an
 * id missing from it leaves that field null, since findViewById returns null when no descendant
 * matches.
 */
package com.lannevel.adx.sdk.ad.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevel.adx.sdk.R;
import com.lannevel.adx.sdk.ad.video.DrawVideoPlayer;

/**
 * The views of the draw ad's layout: the player with its cover (replay), the card (icon, title,
 * description, action, detail button) and the detail panel (avatar, title, description, action).
 */
public class DrawVideoViewHolder {

    /**
     * findViewById's generic return is cast to DrawVideoPlayer by this assignment, so the id must
     * sit on a DrawVideoPlayer in the layout or construction throws ClassCastException.
     */
    public final DrawVideoPlayer player;
    public final View coverView;
    public final View replayView;
    public final View cardView;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView descView;
    public final TextView actionView;
    public final View detailButton;
    public final View detailPanel;
    public final ImageView avatarView;
    public final TextView detailTitleView;
    public final TextView detailDescView;
    public final TextView detailActionView;

    /**
     * Each lookup searches the whole subtree under root, so the card's and the panel's ids must
     * stay distinct for their title, description and action views to resolve to separate views.
     */
    public DrawVideoViewHolder(View root) {
        player = root.findViewById(R.id.draw_video_player);
        coverView = root.findViewById(R.id.draw_video_cover);
        replayView = root.findViewById(R.id.draw_video_replay);
        cardView = root.findViewById(R.id.draw_video_card);
        iconView = root.findViewById(R.id.draw_video_icon);
        titleView = root.findViewById(R.id.draw_video_title);
        descView = root.findViewById(R.id.draw_video_desc);
        actionView = root.findViewById(R.id.draw_video_action);
        detailButton = root.findViewById(R.id.draw_video_detail_button);
        detailPanel = root.findViewById(R.id.draw_video_detail_panel);
        avatarView = root.findViewById(R.id.draw_video_avatar);
        detailTitleView = root.findViewById(R.id.draw_video_detail_title);
        detailDescView = root.findViewById(R.id.draw_video_detail_desc);
        detailActionView = root.findViewById(R.id.draw_video_detail_action);
    }
}
