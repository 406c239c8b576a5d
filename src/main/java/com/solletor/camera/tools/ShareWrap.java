/*
 * A plain holder for the strings of one share; ShareTool.onIntentShare reads only image.
 */
package com.solletor.camera.tools;

public class ShareWrap {

    public String title;
    public String text;
    public String link;
    public String image;
    public String video;
    public String sound;
    public String netage;

}
