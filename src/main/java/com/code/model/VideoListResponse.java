/*
 * Gson shape of a video page: status, message and the page's video items.
 */
package com.code.model;

import java.util.List;

public class VideoListResponse {
    public boolean status;
    public String message;
    public List<VideoItem> data;

    public static class VideoItem {
        public String id;
        public String title;
        public String thumb;
    }
}
