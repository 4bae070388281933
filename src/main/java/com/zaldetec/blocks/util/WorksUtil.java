/*
 * Turns a JSON array of works into WorksBean objects and opens the works detail or learning
 * screens from Ones.activity, which must be set before any of the start methods. Detail screens
 * get either full work data with type 1 or only the id with type 2.
 */
package com.zaldetec.blocks.util;

import android.content.Intent;

import com.zaldetec.blocks.activity.deve.activity.create_works_learning;
import com.zaldetec.blocks.activity.home.WorksBean;
import com.zaldetec.blocks.activity.home.activity.works_details;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorksUtil {

    /**
     * Each field is copied only when its key exists and is not null, so absent fields keep
     * WorksBean's defaults; JSON "praise", "imageurl" and "portraiturl" map to praiseCount,
     * imageUrl and portraitUrl.
     */
    public static List<WorksBean> getWorksJsonObject(String worksJson) {
        List<WorksBean> thisPageList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(worksJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                WorksBean worksBean = new WorksBean();
                if (!jsonObject.isNull("id"))worksBean.id = jsonObject.getInt("id");
                if (!jsonObject.isNull("aid"))worksBean.aid = jsonObject.getInt("aid");
                if (!jsonObject.isNull("works"))worksBean.works = jsonObject.getString("works");
                if (!jsonObject.isNull("note"))worksBean.note = jsonObject.getString("note");
                if (!jsonObject.isNull("nickname"))worksBean.nickname = jsonObject.getString("nickname");
                if (!jsonObject.isNull("modifytime")) worksBean.modifytime = jsonObject.getString("modifytime");
                if (!jsonObject.isNull("praise"))worksBean.praiseCount = jsonObject.getInt("praise");
                if (!jsonObject.isNull("imageurl"))worksBean.imageUrl = jsonObject.getString("imageurl");
                if (!jsonObject.isNull("portraiturl"))worksBean.portraitUrl = jsonObject.getString("portraiturl");
                if (!jsonObject.isNull("plays"))worksBean.plays = jsonObject.getInt("plays");
                thisPageList.add(worksBean);
            }
        } catch (JSONException e) {
            // The list is filled item by item, so a JSONException partway returns the works read
            // so far, and unparsable text returns an empty list.
            e.printStackTrace();
        }
        return thisPageList;
    }

    public static void openWorksDetails(int rid, int aid, String worksName, String worksUrl,
                                 String portraitUrl, String nickName, String note, String time, int plays, int praise) {
        //type == 1 表示带上完整的作品信息，2只带作品id
        Intent intent = new Intent(Ones.activity, works_details.class);
        intent.putExtra("type", 1);
        intent.putExtra("rid", rid);
        intent.putExtra("aid", aid);
        intent.putExtra("worksName", worksName);
        intent.putExtra("worksUrl", worksUrl);
        intent.putExtra("portraitUrl", portraitUrl);
        intent.putExtra("nickName", nickName);
        intent.putExtra("note", note);
        intent.putExtra("time", time);
        intent.putExtra("plays", plays);
        intent.putExtra("praise", praise);
        Ones.activity.startActivity(intent);
    }

    public static void gotoWorksDetails(int rid) {
        Intent intent = new Intent(Ones.activity, works_details.class);
        // Only rid is sent with type 2, so no other work data reaches the detail screen from here.
        intent.putExtra("type", 2);
        intent.putExtra("rid", rid);
        Ones.activity.startActivity(intent);
    }

    public static void gotoLearning(String initSelectName) {
        // The initial selection goes through a static field rather than an Intent extra, so it
        // must be assigned before the activity starts, and it stays set afterwards.
        create_works_learning.mInitSelectName = initSelectName;
        Intent intent = new Intent(Ones.activity, create_works_learning.class);
        Ones.activity.startActivity(intent);
    }

}
