/*
 * Dialog that shows a download's tip text, version label, release notes and a progress bar with a
 * percentage. The public constructors inflate dialog_version_update and bind the widgets;
 * VersionManager then fills the labels and calls updatePercent as bytes arrive. Its one button is
 * a cancel button, which reports to the listener set through setOnPositiveButtonClickListener with
 * which = 1 and then dismisses the dialog.
 */
package com.belterix.cloudclassroom.system.version;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;

import org.apache.commons.lang3.StringUtils;

/**
 * 版本更新对话框
 */
public class VersionUpdateDialog extends Dialog implements
        View.OnClickListener {

    private Button btnCancel;
    private ProgressBar pbPercent;
    private TextView tvPercent;
    private TextView tvMessage;
    private TextView tvIntroduce;
    private TextView tvInfoCode;
    private DialogInterface.OnClickListener onPositiveButtonClickListener;
    /**
     *
     * @param context
     * @param theme
     *            对话框风格ID
     * @param tipTextId
     *            提示文字
     */
    public VersionUpdateDialog(Context context, int theme, int tipTextId) {
        super(context, theme);
        setContentView(R.layout.dialog_version_update);
        initDialogView(context.getString(tipTextId));
    }

    /**
     * Only forwards to Dialog; unlike the other constructors it sets no content view and binds
     * none of the widget fields.
     */
    protected VersionUpdateDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }
    /**
     *
     * @param context
     * @param tipTextId
     *            提示文件
     */
    public VersionUpdateDialog(Context context, int tipTextId) {
        this(context, context.getString(tipTextId));
    }
/**
     *
     * @param context
     * @param tipText
     *            提示文件
     */
    public VersionUpdateDialog(Context context, String tipText) {
        super(context, R.style.Updatedialog);
        setContentView(R.layout.dialog_version_update);
        initDialogView(tipText);
    }
    /**
     * 初始化控件
     *
     * @param tipText
     */
    private void initDialogView(String tipText) {
        // Touches outside do not close the dialog, so closing from inside it goes through the
        // cancel button and its listener.
        setCanceledOnTouchOutside(false);
        btnCancel = (Button) findViewById(R.id.bt_version_update_cancel);
        pbPercent = (ProgressBar) findViewById(R.id.pb_version_update);
        tvPercent = (TextView) findViewById(R.id.tv_version_update_Percent);
        tvIntroduce =(TextView)findViewById(R.id.tv_version_update_introduce);
        tvInfoCode = (TextView)findViewById(R.id.tv_version_update_infoCode);
        tvMessage =(TextView)findViewById(R.id.tv_version_download_message);
        tvMessage.setText(tipText);

        // 设置事件
        btnCancel.setOnClickListener(this);
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.bt_version_update_cancel:
            if(onPositiveButtonClickListener != null){
                // The listener runs before dismiss, so its cleanup happens before any
                // OnDismissListener; the value 1 is what VersionManager checks for cancellation.
                onPositiveButtonClickListener.onClick(VersionUpdateDialog.this, 1);
            }
            dismiss();
            break;

        default:
            break;
        }
    }

    /**
     * 更新下载百分比
     * @param percent
     */
    public void updatePercent(int percent){
        // The value is shown as given, e.g. 25 sets the bar to 25 and the label to "25%".
        pbPercent.setProgress(percent);
        tvPercent.setText(percent+"%");
    }

    /**
     * 更新内容介绍
     * @param introduce
     */
    public void setIntroduce(String introduce){
        tvIntroduce.setText(introduce);
    }

    /**
     * 更新内部版本号
     * @param infoCode
     */
    public void setInfoCode(String infoCode){
        // A blank version leaves the label untouched; "2.1" is shown as "V2.1".
        if(StringUtils.isNotBlank(infoCode)){
            tvInfoCode.setText("V"+infoCode);
        }
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public VersionUpdateDialog setOnPositiveButtonClickListener(DialogInterface.OnClickListener onClickListener){
        onPositiveButtonClickListener = onClickListener;
        return this;
    }
}
