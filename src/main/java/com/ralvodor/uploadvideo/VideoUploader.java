package com.ralvodor.uploadvideo;

/**
 * 视频上传：上传方式由 teacher_restart 下发。
 */
public class VideoUploader {

    private static final VideoUploader instance = new VideoUploader();

    private String videoType;

    public static VideoUploader getInstance() {
        return instance;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
