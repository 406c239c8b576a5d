package com.solletor.camera.nets;

/**
 * Plain holder of share content. All fields are public and may be null.
 */
public class ShareWrap {

    //标题
    public String title;

    //子标题
    public String netage;

    //描述文字
    public String text;

    //音频
    public String sound;

    //视频url
    public String video;

    //链接url
    public String link;

    //图片url
    public String image;

}
