/*
 * Helpers for media links: a HEAD request that reports a resource's size, and string parsing that
 * pulls a subreddit name or a host-specific media id out of a URL, or normalizes an image URL.
 * Only fetchContentLength touches the network; the other methods are string work that return an
 * empty string when nothing matches.
 */
package com.fenralor.nugget.net;

import com.fenralor.nugget.model.GifItem;
import com.fenralor.nugget.model.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.logging.Logger;

public class MediaUrlUtil {

    private static final Logger logger = Logger.getLogger(MediaUrlUtil.class.getName());

    // Sends a HEAD request; returns the content length on 2xx, -1 otherwise, null on failure.
    private static Integer fetchContentLength(final String url, final String userAgent, final boolean followRedirects) {
        Integer contentLength = null;
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();

            connection.setRequestMethod("HEAD");
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setRequestProperty("User-Agent", userAgent);

            // Set before the request so any response outside 2xx returns -1, while an exception
            // resets it to null; callers can tell a bad status from a failed request. On 2xx,
            // getContentLength itself gives -1 when the length header is absent.
            contentLength = -1;

            final Integer responseCode = connection.getResponseCode();

            if (responseCode >= 200 && responseCode < 300) {
                contentLength = connection.getContentLength();
            }
        }
        catch (IOException | RuntimeException ex) {
            ex.printStackTrace();
            contentLength = null;
        }
        finally {
            // Runs on every path once a connection object exists, including after exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return contentLength;
    }

    /**
     * Redirects are not followed, so a 3xx answer yields -1.
     */
    public static Integer fetchContentLength(final String url, final String userAgent) {
        return MediaUrlUtil.fetchContentLength(url, userAgent, false);
    }

    public static String extractRedditSubreddit(final String url) {
        if (url.contains("www.reddit.com")) {

            Boolean nextToken = false;
            final String[] urlParams = url.split("/");

            for (String urlParam : urlParams) {

                if (nextToken) {
                    return urlParam;
                }

                if ("r".equals(urlParam)) {
                    nextToken = true;
                }
            }
        }

        return "";
    }

    /**
     * The first host substring found decides the branch, so the order of these checks matters.
     */
    public static String buildMediaId(final String mediaUrl) {
        String mediaId = "";

        if (mediaUrl.contains("i.imgur.com")) {

            Boolean nextToken = false;
            final String[] urlParams = mediaUrl.split("/");

            for (String urlParam : urlParams) {

                if (nextToken && StringUtils.isNotEmpty(urlParam)) {
                    return "imgur_" + urlParam.replaceAll("\\..*$", "");
                }

                if ("i.imgur.com".equals(urlParam)) {
                    nextToken = true;
                }
            }
        }
        else if (mediaUrl.contains("media.giphy.com")) {

            Boolean nextToken = false;
            final String[] urlParams = mediaUrl.split("/");

            for (String urlParam : urlParams) {

                if (nextToken && StringUtils.isNotEmpty(urlParam)) {
                    return "giphy_" + urlParam;
                }

                if ("media".equals(urlParam)) {
                    nextToken = true;
                }
            }
        }
        else if (mediaUrl.contains("gfycat.com")) {

            final String[] urlParams = mediaUrl.split("/");

            if (urlParams.length == 4) {

                String gifName = urlParams[3];

                if (gifName.contains(".gif")) {
                    return "gfycat_" + gifName.replaceAll(".gif", "");
                }
            }
        }
        else if (mediaUrl.contains("media.tumblr.com")) {

            // Splits after the scheme separator and takes the last segment; unlike the other
            // branches, no prefix is added.
            final String[] urlParams = mediaUrl.split("//")[1].split("/");

            String gifName = urlParams[urlParams.length - 1];

            if (gifName.contains(".gif")) {
                return gifName.replaceAll(".gif", "");
            }
        }

        return mediaId;
    }

    public static String normalizeImageUrl(final String imageUrl) {
        String url = "";

        if (StringUtils.isNotEmpty(imageUrl)) {

            // The lowercased copy is used only for the check; the original URL is returned.
            if (GifItem.isJpgPngBmp(imageUrl.toLowerCase(Locale.ROOT))) {
                url = imageUrl;
            }
            else if (imageUrl.startsWith("http://i.imgur.com/") && imageUrl.endsWith(".gif")) {
                url = imageUrl.replace(".gif", "h.jpg");
            }
        }

        return url;
    }
}
