/*
 * Holds fixed text and number constants in two nested classes with no state or call order.
 * PageStore keeps server endpoints, whose query strings pick a sqlid, an img_type or type_big and
 * a pagsize, along with outside page addresses. ValueStore keeps Intent extra keys, three integer
 * material identifiers and category label strings. Every field is a static final compile-time
 * constant, so its value is copied into the code that uses it, and changing one means recompiling
 * those callers too.
 */
package com.solletor.camera;

/**
 * 数据常量存储器<br/>
 */
public class DataStore {
  /**
   * 功能页面获取接口<br/>
   * 功能页面获取接口在这里统一设置 其中包含后台获取接口,子页面跳转请求
   */
  public static class PageStore {

    /********** API -- 后台接口 **********/

    /**
     * 换一换广告图片接口
     */
    public static final String API_BANNER = "http://api.example/all/face/data.htm?sqlid=photo.sysimglist&img_type=banner&pagsize=6";

    /**
     * 欢迎页面广告图片接口
     */
    public static final String API_WELCOME = "http://api.example/all/face/data.htm?sqlid=photo.sysimglist&img_type=welcome&pagsize=1";

    /**
     * 换一换上方提示栏图片接口
     */
    public static final String API_GGTT = "http://api.example/all/face/data.htm?sqlid=photo.sysimglist&img_type=ggtt&pagsize=1";

    /**
     * 换一换内容介绍图片接口
     */
    public static final String API_GGWZ = "http://api.example/all/face/data.htm?sqlid=photo.sysimglist&img_type=ggwz&pagsize=1";

    /**
     * 换一换中间海报图片接口
     */
    public static final String API_GGHZ = "http://api.example/all/face/data.htm?sqlid=photo.sysimglist&img_type=gghz&pagsize=1";

    /**
     * 换一换下方悬框图片接口
     */
    public static final String API_GGXK = "http://api.example/all/face/data.htm?sqlid=photo.sysimglist&img_type=ggxk&pagsize=1";

    /**
     * 换一换页面遮罩图片接口
     */
    public static final String API_GGBC = "http://api.example/all/face/data.htm?sqlid=photo.sysimglist&img_type=ggbc&pagsize=1";

    /********** URL -- 扩展URL **********/
    
    /**分享网页地址**/
	public static final String SHARE_SITE = "http://share.example/index.htm";
    
    /**分享宣传帖地址**/
	public static final String SHARE_ADVERT = "http://shop.example/v2/showcase/homepage?alias=advert";
    
    /**
     * 产品图片
     */
    public static final String MORE_FRAME = "http://api.example/all/face/data.htm?sqlid=photo.imglist&img_type=new&pagsize=50";

    /**
     * 偶像素材
     */
    public static final String MORE_OX = "http://api.example/all/face/data.htm?sqlid=photo.filelist&type_big=ouxiang&pagsize=50";

    /**
     * 系统素材
     */
    public static final String MORE_SC = "http://api.example/all/face/data.htm?sqlid=photo.filelist&type_big=sucai&pagsize=50";

    /**
     * 次元素材
     */
    public static final String MORE_ER = "http://api.example/all/face/data.htm?sqlid=photo.filelist&type_big=ciyuan&pagsize=50";

    /**
     * 用户反馈与帮助文档
     */
    public static final String PAGE_KF = "http://shop.example/v2/showcase/feature?alias=feedback";

    /**
     * 微博
     */
    public static final String PAGE_WB = "http://weibo.example/profile";

    /**
     * 网站
     */
    public static final String PAGE_GW = "http://www.home.example";

    /**
     * 合作招聘-详细介绍
     */
    public static final String PAGE_TJ = "http://shop.example/v2/showcase/feature?alias=partner";
  }

  /**
   * 常用控制存储对应处理
   */
  public static class ValueStore {

    /**
     * 意图数据容器
     */
    public static final String EXTRA_DATA = "solletor.camera.DATA";

    /**
     * 意图结果容器
     */
    public static final String EXTRA_RESULT = "solletor.camera.RESULT";

    /**
     * 意图组合容器
     */
    public static final String EXTRA_BUNDLE = "solletor.camera.BUNDLE";

    /**
     * 偶像对应标识
     */
    public static final int WHICH_OX = 1130;

    /**
     * 次元对应标识
     */
    public static final int WHICH_ER = 1131;

    /**
     * 素材对应标识
     */
    public static final int WHICH_SC = 1120;

    /**
     * 分类名称标识
     */
    public static final String PAPER_AKB = "AKB48";
    
    /**
     * This label and several below are written in Chinese characters, so the source file has to be
     * compiled as UTF-8 or the text comes out garbled.
     */
    public static final String PAPER_XC = "雪初音";
    
    /**
     * The space is part of the label and is kept exactly as written.
     */
    public static final String PAPER_KINK = "KinKi Kids";
    
    /**
     * The exclamation marks belong to the label, so any text compared with it has to match them
     * exactly.
     */
    public static final String PAPER_HEYS = "Hey!Say!JUMP";
    
    /**
     * The upper-case word is the literal label, not an abbreviation.
     */
    public static final String PAPER_NEWS = "NEWS";
    
    public static final String PAPER_XM = "夏目友人帐";
    
    public static final String PAPER_XX = "蜡笔小新";
    
    public static final String PAPER_YZ = "异装派";

    public static final String PAPER_HM = "狐面";

    public static final String PAPER_JJ = "进击的巨人";
    
    /**
     * Like the labels above, this is an exact display string, not a key.
     */
    public static final String PAPER_SANX = "山下智久";

  }

}
