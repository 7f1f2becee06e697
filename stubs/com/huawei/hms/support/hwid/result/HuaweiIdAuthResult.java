// Stand-in for the Huawei ID sign-in screen's answer (HMS Core is not available here). Its JSON
// (the Intent extra "HUAWEIID_SIGNIN_RESULT") is:
//   {"status":{"statusCode":0},"huaweiId":{"displayName":"Player","openId":"..."}}
// statusCode 0 is success and then huaweiId with both fields is required; any other code is a
// failure and huaweiId is not read. Parsing a success remembers its account as the signed-in one.
package com.huawei.hms.support.hwid.result;

import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiIdAuthResult {
    private static AuthHuaweiId sSignedIn = null;

    private Status status;
    private AuthHuaweiId huaweiId;

    /** The account of the last successful sign-in, or null (stand-in only). */
    public static AuthHuaweiId getSignedInAccount() {
        return sSignedIn;
    }

    public HuaweiIdAuthResult fromJson(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        int code = root.getJSONObject("status").getInt("statusCode");
        AuthHuaweiId account = null;
        if (code == 0) {
            JSONObject id = root.getJSONObject("huaweiId");
            account = new AuthHuaweiId(id.getString("displayName"), id.getString("openId"));
        }
        status = new Status(code, null);
        huaweiId = account;
        if (account != null) {
            sSignedIn = account;
        }
        return this;
    }

    public String toJson() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("status", new JSONObject().put("statusCode", status.getStatusCode()));
        if (huaweiId != null) {
            root.put("huaweiId", new JSONObject()
                    .put("displayName", huaweiId.getDisplayName())
                    .put("openId", huaweiId.getOpenId()));
        }
        return root.toString();
    }

    public Status getStatus() {
        return status;
    }

    public AuthHuaweiId getHuaweiId() {
        return huaweiId;
    }
}
