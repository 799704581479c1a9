/*
 * Full-screen popup that shows the name of a course element being cast and lets the user pause,
 * resume or stop playback on the cast device reached through deviceDisplay. The play button's
 * selected state tracks playback: selected means playing, showing the pause icon. A tap sends
 * videoPause or videoPlay, and only a success callback flips the icon and selection. Closing
 * always stops the video. It then either restarts the teacher's screen cast, if
 * setTeacherCasting(true) was called beforehand, or closes the device.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.castscreen.entity.DeviceDisplay;
import com.belterix.castscreen.interfaces.DeviceOperationCallback;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.process.CommandSender;
import com.belterix.cloudclassroom.utils.CastScreenManager;
import com.belterix.cloudclassroom.utils.FileTypeFilter;
import com.belterix.cloudclassroom.utils.StringUtil;

/**
 * 投屏视频弹窗
 */
public class CastVideoControlPopupWindow extends BasePopupWindow {
    private LauncherActivity activity;
    private DeviceDisplay deviceDisplay;
    private CourseElement courseElement;

    private View mView;
    private ImageView ivClose;
    private ImageView ivPlay;
    private TextView tvName;
    //关闭后是否恢复老师投屏
    private boolean isTeacherCasting = false;

    public CastVideoControlPopupWindow(LauncherActivity act, DeviceDisplay deviceDisplay, CourseElement courseElement) {
        this.activity = act;
        this.deviceDisplay = deviceDisplay;
        this.courseElement = courseElement;

        super.setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        mView = LayoutInflater.from(act).inflate(R.layout.popup_cast_video_control, null);
        setContentView(mView);

        initViews();
    }

    private void initViews() {
        ivClose = mView.findViewById(R.id.iv_close);
        ivPlay = mView.findViewById(R.id.iv_play);
        tvName = mView.findViewById(R.id.tv_name);
        String name = courseElement.getName();
        // Falls back to the annex string when the name is empty or contains the element id as
        // text; for example, id 42 and name "file_42.mp4" gives the annex string.
        if (StringUtil.isEmpty(name) || name.contains(courseElement.getId() + "")) {
            name = activity.getResources().getString(R.string.annex);
        }
        tvName.setText(name);
        ivPlay.setBackgroundResource(R.drawable.icon_pause);
        // Flips the starting selected state; with the View default of unselected this makes it
        // selected, matching the pause icon, so the first tap takes the pause branch.
        ivPlay.setSelected(!ivPlay.isSelected());

        //链接和优芽不需要暂停
        if (FileTypeFilter.FileType.LINK.check(courseElement.getType()) ||
                FileTypeFilter.FileType.YOYA.check(courseElement.getType())) {
            // Link and YOYA elements have no playback to toggle, so the button is hidden.
            ivPlay.setVisibility(View.GONE);
            // Casts to MarginLayoutParams, so the close button's layout parent must supply margin
            // params; zeroing them keeps the close button in place once the play button is gone.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ivClose.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            ivClose.setLayoutParams(layoutParams);
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the video is playing, so a tap asks the device to pause.
                if (ivPlay.isSelected()) {
                    // With no device or no device operation the tap does nothing and the icon
                    // stays as it is.
                    if (deviceDisplay != null && deviceDisplay.getDeviceOperation() != null) {
                        deviceDisplay.getDeviceOperation().videoPause(new DeviceOperationCallback() {
                            @Override
                            public void onSuccess(DeviceDisplay displays) {
                                ivPlay.setBackgroundResource(R.drawable.icon_play);
                                // The selection flips only after the device confirms, so the UI
                                // never runs ahead of the device.
                                ivPlay.setSelected(!ivPlay.isSelected());
                            }

                            @Override
                            public void onFailed(DeviceDisplay displays, String errormsg) {
                                // On failure the selection is left unchanged and the icon stays on
                                // pause, so the next tap retries the pause.
                                ivPlay.setBackgroundResource(R.drawable.icon_pause);
                            }
                        });
                    }
                } else {
                    if (deviceDisplay != null && deviceDisplay.getDeviceOperation() != null) {
                        deviceDisplay.getDeviceOperation().videoPlay(new DeviceOperationCallback() {
                            @Override
                            public void onSuccess(DeviceDisplay displays) {
                                ivPlay.setBackgroundResource(R.drawable.icon_pause);
                                ivPlay.setSelected(!ivPlay.isSelected());
                            }

                            @Override
                            public void onFailed(DeviceDisplay displays, String errormsg) {
                                // Failure to resume keeps the play icon and the unselected state,
                                // so the next tap tries to play again.
                                ivPlay.setBackgroundResource(R.drawable.icon_play);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Device commands are skipped when no device is attached, but the popup still closes
        // below.
        if (deviceDisplay != null && deviceDisplay.getDeviceOperation() != null) {
            // Playback is stopped first in both branches; the null callback means the result is
            // ignored.
            deviceDisplay.getDeviceOperation().videoStop(null);

            if (isTeacherCasting) {
                // The loading overlay is cleared in both callbacks, so it cannot outlive the cast
                // request.
                activity.showloadingNotClose();
                deviceDisplay.getDeviceOperation().castScreen("Start", new DeviceOperationCallback() {
                    @Override
                    public void onSuccess(DeviceDisplay displays) {
                        activity.hideloading();
                        // The local cast manager starts only once the device has accepted the
                        // "Start" command.
                        CastScreenManager.getInstance(activity).startCast();
                    }

                    @Override
                    public void onFailed(DeviceDisplay displays, String errormsg) {
                        activity.hideloading();
                        // A failed restart is reported through CommandSender with the cast-failed
                        // string.
                        CommandSender.getIC().sendCastFailed(activity.getString(R.string.cast_failed));
                    }
                });
            }else {
                // No teacher cast to restore, so the device is sent the "close" command with an
                // empty second argument and no callback.
                deviceDisplay.getDeviceOperation().openOrCloseDevice(0L, "", "close", null);
            }
        }
        // Runs after the device commands are issued and does not wait for their callbacks.
        super.dismiss();
    }

    /**
     * The click listeners and dismiss read this field when they run, so a device set here takes
     * effect without rebuilding the views.
     */
    public void setDeviceDisplay(DeviceDisplay deviceDisplay) {
        this.deviceDisplay = deviceDisplay;
    }

    public boolean isTeacherCasting() {
        return isTeacherCasting;
    }

    /**
     * Must be set before dismiss runs; dismiss reads it to choose between restoring the teacher
     * cast and closing the device.
     */
    public void setTeacherCasting(boolean teacherCasting) {
        isTeacherCasting = teacherCasting;
    }
}
