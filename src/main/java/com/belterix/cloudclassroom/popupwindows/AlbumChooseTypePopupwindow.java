/*
 * Shows a small popup that offers two ways to pick pictures: from the album or from the camera.
 * The album option closes this popup and opens an AlbumPicPopupWindow at the view last passed to
 * show(); that window is created on first use and refreshed with update() after that. The camera
 * option closes this popup and passes the path returned by AlbumHelper.startActionCamera to the
 * callback's setCameraPic. show() must run before the album option is clicked.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.album.AlbumHelper;
import com.belterix.cloudclassroom.fragment.BaseFragment;

/**
 * @des 相册类型选择
 * @类名 AlbumChooseTypePopupwindow
 */
public class AlbumChooseTypePopupwindow extends BasePopupWindow {

    private Context context;

    /**
     * Set only in show() and null until then; the album option anchors the picker to it.
     */
    private View parent;

    private AlbumPicPopupWindow popuppic;
    private AlbumPicPopupWindow.ChoosePicCallback mCallback;

    protected AlbumChooseTypePopupwindow(Context context) {
        super(context);
    }

    public AlbumChooseTypePopupwindow(Context context, AlbumPicPopupWindow.ChoosePicCallback mCallback, final BaseFragment fragment) {

        this.context = context;
        this.mCallback = mCallback;

        setOutsideTouchable(true);
        // A background drawable is set along with outside touch so that a tap outside the popup
        // dismisses it.
        setBackgroundDrawable(new ColorDrawable());
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        View pushTypeView = LayoutInflater.from(context).inflate(R.layout.popup_image_choose_type, null);
        setContentView(pushTypeView);
        pushTypeView.findViewById(R.id.tv_homework_choose_images).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                showPopupChoosePic(parent);
            }
        });

        //相机
        pushTypeView.findViewById(R.id.tv_homework_choose_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AlbumChooseTypePopupwindow.this.mCallback.setCameraPic(AlbumHelper.startActionCamera(fragment, "start_from_work"));
            }
        });
    }

    public void show(View parent) {
        this.parent = parent;
        int[] location = new int[4];
        parent.getLocationInWindow(location);
        // Gravity 0 positions from the window's top-left corner, 70 px left of and 160 px above
        // the anchor; e.g. an anchor at (400, 600) puts the popup at (330, 440).
        showAtLocation(parent, 0, location[0] - 70, location[1] - 160);
    }

    private void showPopupChoosePic(View parent) {
        //选择图片
        if (popuppic == null) {
            popuppic = new AlbumPicPopupWindow(context, mCallback, false);
        } else {
            popuppic.update();
        }
        popuppic.show(parent);
    }

}
