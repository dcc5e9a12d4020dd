/*
 * Holds shared constants: three patterns for video links, plus keys for activity requests, bundle
 * state and tracking setup.
 */
package com.example.utils;

public class Constants {
    /**
     * All three patterns match an http, https, ftp or file URL whose separator is either :// or
     * its encoded form %3A%2F%2F. The URL must end in .mp4, .3gp, .flv, .avi or .mpg, with an
     * optional query that starts with ? or %3F. This one also needs a closing quote, WATCH_REGEX
     * needs nothing after the URL, and FLASHVARS_REGEX needs a trailing &amp;.
     */
    public static final String GENERAL_REGEX = "(https?|ftp|file)((://)|(%3A%2F%2F))[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|](\\.mp4|\\.3gp|\\.flv|\\.avi|\\.mpg)(((\\?)|(%3F))[-a-zA-Z0-9+&@#/%=~_|]*)?('|\")";
    public static final String WATCH_REGEX = "(https?|ftp|file)((://)|(%3A%2F%2F))[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|](\\.mp4|\\.3gp|\\.flv|\\.avi|\\.mpg)(((\\?)|(%3F))[-a-zA-Z0-9+&@#/%=~_|]*)?";
    public static final String FLASHVARS_REGEX = "(https?|ftp|file)((://)|(%3A%2F%2F))[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|](\\.mp4|\\.3gp|\\.flv|\\.avi|\\.mpg)(((\\?)|(%3F))[-a-zA-Z0-9+&@#/%=~_|]*)?(&amp;)";
    public static final String MAT_ADVERTISER_ID = "YOUR_ADVERTISER_ID";
    public static final String MAT_CONVERSION_KEY = "YOUR_CONVERSION_KEY";
    public static final int REQUEST_CODE_TUTORIAL = 256;
    public static final int REQUEST_CODE_VIDEO_LIST = 555;
    public static final String BUNDLE_TUTORIAL_PAGE_INDEX = "tutorial_page_index";
}
