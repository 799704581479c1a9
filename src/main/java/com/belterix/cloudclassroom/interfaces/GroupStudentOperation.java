package com.belterix.cloudclassroom.interfaces;

import com.belterix.cloudclassroom.data.UserInfo;

public interface GroupStudentOperation {

    /**
     * 添加学生到分组列表
     *
     * @param userInfo
     * @return boolean 添加成功 true 添加失败 false
     */
    public boolean addUserInfo2GroupList(UserInfo userInfo);

    /**
     * 添加学生到待分组列表
     *
     * @param userInfo
     * @return boolean 添加成功 true 添加失败 false
     */
    public boolean addUserInfo2UnGroupList(UserInfo userInfo);

    /**
     * 将学生添加到分组列表
     *
     * @param userInfo
     * @return boolean 添加成功 true 添加失败 false
     */
    public boolean moveUnGroupStudent2GroupList(UserInfo userInfo);
}
