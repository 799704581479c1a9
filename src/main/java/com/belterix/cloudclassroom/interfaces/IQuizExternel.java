package com.belterix.cloudclassroom.interfaces;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

public interface IQuizExternel {

    /**
     * Purpose:获取向右拉弹出的section列表
     */
    public ListView getExternelSideListView();
    /**
     * Purpose:切换到外部布局
     */
    public void changLayout2Externel();
    /**
     * Purpose:获取外部布局
     */
    public LinearLayout getExternelQuizLinearLayout();
    /**
     * Purpose:设置外部布局标题
     */
    public void setExternelTitle(String title);
    /**
     * Purpose:隐藏输入法
     */
    public void hideSoftInput(View view);
    /**
     * 待讲区 - 显示附件详情
     * @param name 附件名称
     * @param url 下载路径
     * @param type 文件类型
     * @param size 文件大小
     */
    public void showAttach(String name, String url, String type, String size);
}
