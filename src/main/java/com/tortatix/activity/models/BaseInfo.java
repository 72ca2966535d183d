package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page message: funcname names the action and data carries its payload. The fields are
 * transient so that Gson neither writes them nor meets them twice in a subclass.
 */
public class BaseInfo {
    private transient String funcname;
    private transient JSONObject jsonObject;

    public BaseInfo() {
    }

    public BaseInfo(BaseInfo baseInfo) {
        if (baseInfo != null) {
            this.funcname = baseInfo.getFuncname();
            this.jsonObject = baseInfo.getJsonObject();
        }
    }

    public String getFuncname() {
        return funcname;
    }

    public void setFuncname(String funcname) {
        this.funcname = funcname;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * The payload of the message, an empty object when it has none.
     */
    protected JSONObject data() {
        JSONObject data = jsonObject == null ? null : jsonObject.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    protected void readJson(JSONObject jsonObject) throws JSONException {
        this.jsonObject = jsonObject;
        this.funcname = jsonObject.optString("funcname");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{funcname=" + funcname + ", json=" + jsonObject + "}";
    }
}
