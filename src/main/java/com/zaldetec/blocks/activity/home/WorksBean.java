/*
 * Plain data holder for one work as the list pages and adapters read it; every field starts at 0
 * or an empty string.
 */
package com.zaldetec.blocks.activity.home;

public class WorksBean {
    public int id=0;
    public int aid=0;//用户id
    public String works="";
    public String modifytime="";
    public String note="";
    public String nickname="";
    public String imageUrl="";
    public int audit=0;
    public int praiseCount=0;
    public String portraitUrl="";
    public int plays=0;//浏览次数
}
