/*
 * Gson shape of one video's answer: status, message, and data holding the video and its related
 * videos as list items.
 */
package com.code.model;

import java.util.List;

public class VideoResponse {
    public boolean status;
    public String message;
    public Data data;

    public static class Data {
        public Video video;
        public List<VideoListResponse.VideoItem> relatedVideos;
    }

    public static class Video {
        public String url;
        public String title;
        public String thumb;
    }
}
