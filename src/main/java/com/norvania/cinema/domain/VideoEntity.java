package com.norvania.cinema.domain;

/**
 * Plain holder for one video record; the public fields carry no validation.
 */
public class VideoEntity {
    public String title;  //标题
    public int duration;  //时长
    public int size;      //文件大小
    public String filePath;//路径
    public int ID;        //数据库存id
}
