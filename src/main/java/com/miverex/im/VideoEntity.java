/*
 * Public-field holder for a short video's title, path, duration, ID and size.
 */
package com.miverex.im;

/**
 * 小视频实体类
 */
public class VideoEntity {
    public String title;
    public String filePath;
    public int duration;
    public int ID;
    public int size;
}
