/*
 * Defines the main screen's tab indexes and the byte codes for home item types, as constants only.
 */
package com.lorsato.w.global;

/*
主页面相关
 */
public class MainGlobal {

    /**
     * Tabs run from 0 to 4 with no gaps, five in all.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_POST  = 1;
    public static final int TAB_CHAT  = 2;
    public static final int TAB_CONTACTS  = 3;
    public static final int TAB_SETTINGS  = 4;

    /**
     * Byte codes from 0 to 8 with no gaps; LINK_DEFAULT takes 7 within that run.
     */
    public static final byte HOME_TYPE_MEETING = 0;
    public static final byte HOME_TYPE_POST = 1;
    public static final byte HOME_TYPE_PUBLISHER = 2;        //首页- 发布者
    public static final byte HOME_TYPE_PUBLIC_GROUP = 3;     //首页- 公开圈子
    public static final byte HOME_TYPE_PRODUCT = 4;          //首页- 产品
    public static final byte HOME_TYPE_GROUP = 5;     //首页- 圈子
    public static final byte HOME_TYPE_POST_DEFAULT = 6;     //首页- 帖子默认参数
    public static final byte LINK_DEFAULT = 7;                //default
    public static final byte HOME_TYPE_PUBLIC_COLLEGE_GROUP = 8;     //首页- 公开学院圈子
}
