package com.lanvolor.chatslibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatslibraryHelper {
    //这里参数大全:
    //myActive:分享的页面    share_type: 分享类型    original_uid:app 用户id    data 自定义内容(需要分享的内容）
    public static void share(Activity myactive, String share_type, String original_uid, JSONObject data) {

        String sdk_version = "1.0.0";  //sdk版本信息
        String original_pkName = getAppPkName(myactive); // 分享app的包名
        JSONObject send = new JSONObject(); // 需要发送的数据包
        try {
            send.put("original_package", original_pkName); // 包名
            send.put("sdk_version", sdk_version);  //sdk版本信息
            send.put("original_uid", original_uid); //app的用户id
            send.put("data", data); // 需要发送的自定义内容
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String out = send.toString();
        String input = "";
        try {
            input = URLEncoder.encode(out, "UTF-8");
            // URLEncoder turns spaces into "+" and a literal "+" into "%2B", so this swap only
            // affects spaces and sends them as "%20".
            input = input.replace("+", "%20");
        } catch (Exception e) {
            Log.e("toURLEncoded error:", e.toString());
        }
        // The payload is URL-safe Base64 on one line (no "/", "+" or line breaks, so it stays one
        // path segment) of the percent-encoded JSON, so the receiver must Base64-decode first and
        // URL-decode second. If encoding failed, input stays "" and the payload is empty.
        String output = new String(Base64.encode(input.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        String endStr = "xiaoerchats://xiaoerchats/" + share_type + "/" + output;
        Log.d("output", out);
        Log.d("shar", endStr);
        Log.d("分享地址：", "xiaoerchats://xiaoerchats/" + share_type + "/" + output);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(endStr));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // This throws when no app handles the xiaoerchats scheme, and the catch then opens the
            // download page.
            myactive.startActivity(intent);
        } catch (Exception e) {
            // 目标app未安装时打开下载页
            Log.e("shareType，启动失败", e.toString());
            Uri uri = Uri.parse("https://download.example/");
            Intent intentOpen = new Intent(Intent.ACTION_VIEW, uri);
            myactive.startActivity(intentOpen);
        }
    }

    private static String getAppPkName(Activity myactive) {
        try {
            String packageName = myactive.getPackageName();
            return packageName;
        } catch (Exception e) {
            // With null, put drops "original_package" from the JSON.
            return null;
        }
    }
}
