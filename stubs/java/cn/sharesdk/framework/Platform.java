package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's Platform, which no registry serves: a share target known by its name.
 */
public class Platform {

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * What one share carries; OnekeyShare fills it and reads it back.
     */
    public static class ShareParams {

        public String text;
        public String title;
        public String titleUrl;
        public String siteUrl;
        public String imagePath;
        public String imageUrl;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
