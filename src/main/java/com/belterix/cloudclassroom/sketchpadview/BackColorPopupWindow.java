/*
 * Popup that lets the user pick a board background: ten solid colors, eleven image resources, or
 * an album or camera source. Each button id is paired with a resource id in a list built once in
 * the constructor. initViews attaches one click handler per pair that loads the resource as a
 * Drawable, passes it to the listener and closes the popup. The album and camera buttons only
 * forward to the listener and close. The constructor must call initRes, then initViews, then
 * setListeners, because each step reads what the one before it set up.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.popupwindows.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class BackColorPopupWindow extends BasePopupWindow {
    private Context mContext;
    private View mView;

    private Button mAlbumBtn;
    private Button mTakephotoBtn;

    private onBackgroundChangeListener mListener;
    /**
     * Every button id here must exist in background_layout, since initViews calls
     * setOnClickListener on the lookup result without a check.
     */
    private List<BackgroundRes> bks = new ArrayList<BackgroundRes>();

    public BackColorPopupWindow(Context context, onBackgroundChangeListener listener) {
        this.mContext = context;
        this.mListener = listener;
        super.setWidth(context.getResources().getDimensionPixelOffset(R.dimen.SIZE_230));
        super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setBackgroundDrawable(new ColorDrawable());
        super.setOutsideTouchable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        this.mView = inflater.inflate(R.layout.background_layout, null);
        setContentView(mView);

        initRes();
        initViews();
        setListeners();
    }

    private void initRes() {
        bks.add(new BackgroundRes(R.id.backcolor_1, R.color.blankboard_background_color1));
        bks.add(new BackgroundRes(R.id.backcolor_2, R.color.blankboard_background_color2));
        bks.add(new BackgroundRes(R.id.backcolor_3, R.color.blankboard_background_color3));
        bks.add(new BackgroundRes(R.id.backcolor_4, R.color.blankboard_background_color4));
        bks.add(new BackgroundRes(R.id.backcolor_5, R.color.blankboard_background_color5));
        bks.add(new BackgroundRes(R.id.backcolor_6, R.color.blankboard_background_color6));
        bks.add(new BackgroundRes(R.id.backcolor_7, R.color.blankboard_background_color7));
        bks.add(new BackgroundRes(R.id.backcolor_8, R.color.blankboard_background_color8));
        bks.add(new BackgroundRes(R.id.backcolor_9, R.color.blankboard_background_color9));
        bks.add(new BackgroundRes(R.id.backcolor_10, R.color.blackboard_color));

        // background_0 to background_4 point at raw resources and the rest at drawables; the click
        // handler resolves both kinds the same way, through getDrawable.
        bks.add(new BackgroundRes(R.id.background_0, R.raw.fs0));
        bks.add(new BackgroundRes(R.id.background_1, R.raw.fs1));
        bks.add(new BackgroundRes(R.id.background_2, R.raw.fs2));
        bks.add(new BackgroundRes(R.id.background_3, R.raw.fs3));
        bks.add(new BackgroundRes(R.id.background_4, R.raw.fs4));
        bks.add(new BackgroundRes(R.id.background_5, R.drawable.fs5));
        bks.add(new BackgroundRes(R.id.background_6, R.drawable.fs6));
        bks.add(new BackgroundRes(R.id.background_7, R.drawable.fs7));
        bks.add(new BackgroundRes(R.id.background_8, R.drawable.fs8));
        bks.add(new BackgroundRes(R.id.background_9, R.drawable.fs9));
        bks.add(new BackgroundRes(R.id.background_10, R.drawable.fs10));
    }

    private void initViews() {
        // res is final so that each anonymous listener captures its own pair.
        for (final BackgroundRes res : bks) {
            mView.findViewById(res.getBtnId()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The listener is optional here; the popup closes whether or not one was
                        // given.
                        mListener.backColorChange(mContext.getResources().getDrawable(res.getBtnBackgroundId()));
                    }
                    dismiss();
                }
            });
        }
        mAlbumBtn = (Button) mView.findViewById(R.id.album);
        mTakephotoBtn = (Button) mView.findViewById(R.id.takephoto);
    }

    private void setListeners() {
        mAlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album and camera handlers need the listener passed to the constructor to be
                // non-null.
                mListener.onAlbum();
                dismiss();
            }
        });
        mTakephotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTakephoto();
                dismiss();
            }
        });
    }

    /**
     * Pairs a clickable view id with the color or image resource that is applied when that view is
     * tapped.
     */
    class BackgroundRes {
        private int btnId;
        private int btnBackgroundId;

        public BackgroundRes(int btnId, int btnBackgroundId) {
            this.btnId = btnId;
            this.btnBackgroundId = btnBackgroundId;
        }

        public int getBtnId() {
            return btnId;
        }

        public void setBtnId(int btnId) {
            this.btnId = btnId;
        }

        public int getBtnBackgroundId() {
            return btnBackgroundId;
        }

        public void setBtnBackgroundId(int btnBackgroundId) {
            this.btnBackgroundId = btnBackgroundId;
        }
    }

    /**
     * Callbacks to the host: backColorChange receives the chosen background, while onAlbum and
     * onTakephoto only signal which source was picked, so loading the image is left to the host.
     */
    public interface onBackgroundChangeListener {
        public abstract void backColorChange(Drawable drawable);

        public abstract void onAlbum();

        public abstract void onTakephoto();
    }
}
