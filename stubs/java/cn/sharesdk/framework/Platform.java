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
     * What one share carries; OnekeyShare fills it and reads it back. Android's chooser carries
     * no links, so the link setters keep nothing.
     */
    public static class ShareParams {

        public String text;
        public String title;
        public String imagePath;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setSiteUrl(String siteUrl) {
        }
    }
}
