package com.ralvodor.upload;

/**
 * 图片上传：上传方式由 teacher_restart 下发。
 */
public class BaseUploader {

    private static final BaseUploader instance = new BaseUploader();

    private String imageType;

    public static BaseUploader getInstance() {
        return instance;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }
}
