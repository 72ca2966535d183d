package com.tortatix.activity.manager;

import android.content.Context;
import android.util.SparseArray;

import com.tortatix.activity.models.ErrorResponse;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.ResUtils;

/**
 * 错误码管理
 *
 */
public class ErrorCodeManager {

    private SparseArray<String> errorMessages;

    private ErrorCodeManager() {
    }

    private static class InstanceHolder {
        private static final ErrorCodeManager INSTANCE = new ErrorCodeManager();
    }

    public static ErrorCodeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public String getErrorMessage(int errorCode) {
        String errorMsg = null;
        if (errorMessages != null) {
            try {
                errorMsg = errorMessages.get(errorCode);
            } catch (NullPointerException e) {
                Logger.e(e.getMessage());
            } catch (Exception ex) {
                Logger.e(ex.getMessage());
            }
        }

        return new ErrorResponse(errorCode, errorMsg).format();
    }

    public void init(Context context) {
        if (errorMessages == null) {
            errorMessages = new SparseArray<>();
            errorMessages.put(-1, ResUtils.getString(context, "wp_act_error_function_not_exist"));
            errorMessages.put(-2, ResUtils.getString(context, "wp_act_error_param"));
            errorMessages.put(-3, ResUtils.getString(context, "wp_act_error_net"));
            errorMessages.put(-4, ResUtils.getString(context, "wp_act_error_app_not_implement"));
            errorMessages.put(-5, ResUtils.getString(context, "wp_act_error_cancel"));
            errorMessages.put(-6, ResUtils.getString(context, "wp_act_error_no_permission"));

        }
    }
}
