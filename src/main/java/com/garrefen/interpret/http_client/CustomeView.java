/*
 * Bundles references to the views of one video layout: a Twilio VideoTextureView, an image view,
 * name and type labels in three separate pairs, status and pin icons, hang-up controls, layout
 * containers and a reconnecting overlay. It holds no logic. Callers store each view through a
 * setter and later fetch the same view through the matching getter. Thus the class only groups
 * views and never creates, lays out or changes them.
 */
package com.garrefen.interpret.http_client;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.twilio.video.VideoTextureView;

public class CustomeView {

    /**
     * Every field here is package-private, so code in this package can read or replace a view
     * directly without its accessors.
     */
    VideoTextureView mainVideoView;
    LinearLayout mainRl;
    LinearLayout llNameImage;
    TextView nameTvNV;
    TextView typeTvNV;

    /**
     * Plain name and type labels, kept apart from the NV pair above and the FirstTop pair below;
     * each pair has its own accessors and is set separately.
     */
    TextView nameTv;
    TextView typeTv;

    TextView tvNameFirstTop;
    TextView tvTypeFirstTop;
    /**
     * An ImageView despite its layout-style name; the LinearLayout hang-up container is the
     * separate lHangup field.
     */
    ImageView llHangup;
    ImageView pinIv;
    /**
     * Two icons declared together, each with its own getter and setter.
     */
    ImageView statusIv, statusIvNV;
    View viewBack,reconnectingDarView;
    RelativeLayout rlName;
    RelativeLayout userTopDetialsRL;
    FrameLayout frameLayout;
    FrameLayout framePinAndHang;

    ImageView mainImageView;
    TextView tvReconnect;
    /**
     * Reached through getlHangup and setlHangup, which differ only in letter case from getLlHangup
     * and setLlHangup for the ImageView llHangup.
     */
    LinearLayout lHangup;

    /**
     * No getter in this class checks for null; each returns whatever was last set, which stays
     * null until the matching setter runs.
     */
    public View getReconnectingDarView() {
        return reconnectingDarView;
    }

    public void setReconnectingDarView(View reconnectingDarView) {
        this.reconnectingDarView = reconnectingDarView;
    }

    public RelativeLayout getUserTopDetialsRL() {
        return userTopDetialsRL;
    }

    public void setUserTopDetialsRL(RelativeLayout userTopDetialsRL) {
        this.userTopDetialsRL = userTopDetialsRL;
    }

    public TextView getTvNameFirstTop() {
        return tvNameFirstTop;
    }

    public void setTvNameFirstTop(TextView tvNameFirstTop) {
        this.tvNameFirstTop = tvNameFirstTop;
    }

    public TextView getTvTypeFirstTop() {
        return tvTypeFirstTop;
    }

    public void setTvTypeFirstTop(TextView tvTypeFirstTop) {
        this.tvTypeFirstTop = tvTypeFirstTop;
    }

    public View getViewBack() {
        return viewBack;
    }

    public void setViewBack(View viewBack) {
        this.viewBack = viewBack;
    }

    public FrameLayout getFramePinAndHang() {
        return framePinAndHang;
    }

    public void setFramePinAndHang(FrameLayout framePinAndHang) {
        this.framePinAndHang = framePinAndHang;
    }

    public RelativeLayout getRlName() {
        return rlName;
    }

    public void setRlName(RelativeLayout rlName) {
        this.rlName = rlName;
    }

    public ImageView getPinIv() {
        return pinIv;
    }

    public void setPinIv(ImageView pinIv) {
        this.pinIv = pinIv;
    }

    public ImageView getStatusIv() {
        return statusIv;
    }

    public void setStatusIv(ImageView statusIv) {
        this.statusIv = statusIv;
    }

    public ImageView getStatusIvNV() {
        return statusIvNV;
    }

    public void setStatusIvNV(ImageView statusIvNV) {
        this.statusIvNV = statusIvNV;
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public void setFrameLayout(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    public TextView getTvReconnect() {
        return tvReconnect;
    }

    public void setTvReconnect(TextView tvReconnect) {
        this.tvReconnect = tvReconnect;
    }

    public LinearLayout getlHangup() {
        return lHangup;
    }

    public void setlHangup(LinearLayout lHangup) {
        this.lHangup = lHangup;
    }

    public LinearLayout getLlNameImage() {
        return llNameImage;
    }

    public void setLlNameImage(LinearLayout llNameImage) {
        this.llNameImage = llNameImage;
    }

    public TextView getNameTvNV() {
        return nameTvNV;
    }

    public void setNameTvNV(TextView nameTvNV) {
        this.nameTvNV = nameTvNV;
    }

    public TextView getTypeTvNV() {
        return typeTvNV;
    }

    public void setTypeTvNV(TextView typeTvNV) {
        this.typeTvNV = typeTvNV;
    }

    /**
     * Returns the ImageView llHangup, not the LinearLayout that getlHangup returns.
     */
    public ImageView getLlHangup() {
        return llHangup;
    }

    public void setLlHangup(ImageView llHangup) {
        this.llHangup = llHangup;
    }

    public LinearLayout getMainRl() {
        return mainRl;
    }

    public void setMainRl(LinearLayout mainRl) {
        this.mainRl = mainRl;
    }

    /**
     * The VideoTextureView comes from the Twilio Video SDK; this class only stores it and attaches
     * no video track to it.
     */
    public VideoTextureView getMainVideoView() {
        return mainVideoView;
    }

    public void setMainVideoView(VideoTextureView mainVideoView) {
        this.mainVideoView = mainVideoView;
    }

    public ImageView getMainImageView() {
        return mainImageView;
    }

    public void setMainImageView(ImageView mainImageView) {
        this.mainImageView = mainImageView;
    }

    public TextView getNameTv() {
        return nameTv;
    }

    public void setNameTv(TextView nameTv) {
        this.nameTv = nameTv;
    }

    public TextView getTypeTv() {
        return typeTv;
    }

    public void setTypeTv(TextView typeTv) {
        this.typeTv = typeTv;
    }
}
