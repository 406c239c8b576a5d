/*
 * One row of the download list, filled from a response entry; loading marks a download started.
 */
package com.solletor.camera.activity.download;

public class ManualStore {

    public static class ItemManual {

        public String image;

        public String count;

        public String name;

        public String target;

        public String link;

        public String type;

        public boolean loading = false;

    }

}
