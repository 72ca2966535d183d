/*
 * Builds object-storage upload targets and download addresses from per-business path rules, then
 * hands image, file and video uploads to CosManager. Each public entry looks up a rule in the
 * pathRules cache under the app id joined with businessType. On a miss it requests the rule
 * through CosRequestFactory, stores it, and carries on inside the HTTP callback after the entry
 * method has returned. Rule paths are filled by replaceParams from the current GameUserInfo, the
 * clock and businessType, and any brace still left afterwards is treated as an unresolved
 * placeholder, so that path is rejected. Resolved targets go to the private doUpload methods,
 * which report the outcome to the caller's callback under an id string.
 */
package com.tortatix.activity.cos;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.activity.bean.BaseHttpResponse;
import com.tortatix.activity.bean.open.CosUploadPathRule;
import com.tortatix.activity.cos.callback.ICosGetUploadUrlCallback;
import com.tortatix.activity.cos.callback.ICosUploadCallback;
import com.tortatix.activity.cos.callback.ICosUploadVideoCallback;
import com.tortatix.activity.manager.SdkConfig;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.models.GameUserInfoHolder;
import com.tortatix.activity.net.HttpCallback;
import com.tortatix.activity.utils.JsonUtils;
import com.tortatix.activity.utils.Logger;
import com.wpsdk.cos.api.CosManager;
import com.wpsdk.cos.api.CosTaskCallBack;
import com.wpsdk.cos.api.result.UploadResult;
import com.wpsdk.cos.api.result.UploadVideoResult;
import com.wpsdk.cos.config.RuleConfig;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 对象存储 COS 上传
 * 该类负责管理上传规则，将对象相关信息添加到上传路径当中
 */
public class CosUploader {
    /**
     * A brace left in a resolved path is read as an unfilled placeholder. The checks look for
     * either brace on its own, so a single stray brace inside a user field value also rejects the
     * path.
     */
    private final String openBrace = "{";
    private final String closeBrace = "}";
    /**
     * Placeholder tokens that replaceParams matches literally, braces and case included. A token
     * spelled any other way in a rule stays in the path unchanged and is then caught by the brace
     * checks.
     */
    private final String uidPlaceholder = "{uid}";
    private final String appIdPlaceholder = "{appId}";
    private final String tokenPlaceholder = "{token}";
    private final String serviceIdPlaceholder = "{serviceId}";
    private final String serviceNamePlaceholder = "{serviceName}";
    private final String roleIdPlaceholder = "{roleId}";
    private final String roleNamePlaceholder = "{roleName}";
    private final String roleLevelPlaceholder = "{roleLevel}";
    private final String roleVipPlaceholder = "{roleVip}";
    private final String genderPlaceholder = "{gender}";
    private final String occupationPlaceholder = "{occupation}";
    private final String userChargePlaceholder = "{userCharge}";
    private final String offlineDurationPlaceholder = "{offlineDuration}";
    private final String sectPlaceholder = "{sect}";
    /**
     * Replaced with System.currentTimeMillis(), read once per replaceParams call, so every
     * occurrence in one path gets the same number.
     */
    private final String timePlaceholder = "{time}";
    /**
     * Replaced with the device's local date formatted as yyyyMMdd, only when the token is present.
     */
    private final String datePlaceholder = "{date}";
    /**
     * Filled last, from the businessType argument rather than from the user info.
     */
    private final String businessTypePlaceholder = "{businessType}";
    /**
     * Written as literal text for any empty or null user field, so that path segment reads "null"
     * instead of collapsing to an empty segment.
     */
    private final String nullValue = "null";
    /**
     * Rule cache keyed by the app id followed by businessType. Entries are added or overwritten
     * after fetches and are never removed in this class, so a stored rule stays in use for the
     * life of this instance.
     */
    private HashMap<String, CosUploadPathRule> pathRules = new HashMap<>();

    /**
     * 替换占位符{}
     */
    private String replaceParams(String path, GameUserInfo gameUserInfo, String businessType) {
        // Resolves a rule path in three stages: the user placeholders from gameUserInfo, then
        // {time} and {date} from the clock, then {businessType}. Callers test the result for
        // leftover braces, which is how a token with no value source is detected.
        Logger.d("UploadBySignature replaceParams target = " + path);
        // An empty or null path returns "", which contains no braces; callers that only test for
        // braces therefore accept it as resolved.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Each token is replaced at every occurrence, one step after another in the order written.
        // An empty or null field becomes "null", so "/p/{uid}/{roleId}" with uid "7" and no role
        // id gives "/p/7/null". Because the steps are chained, a field value that itself contains
        // a later token, such as a uid of "{time}", is also replaced by that later step.
        String result = path.replace(uidPlaceholder, TextUtils.isEmpty(gameUserInfo.getUid()) ? nullValue : gameUserInfo.getUid())
                .replace(appIdPlaceholder, TextUtils.isEmpty(gameUserInfo.getAppId()) ? nullValue : gameUserInfo.getAppId())
                .replace(tokenPlaceholder, TextUtils.isEmpty(gameUserInfo.getToken()) ? nullValue : gameUserInfo.getToken())
                .replace(serviceIdPlaceholder, TextUtils.isEmpty(gameUserInfo.getServiceId()) ? nullValue : gameUserInfo.getServiceId())
                .replace(serviceNamePlaceholder, TextUtils.isEmpty(gameUserInfo.getServiceName()) ? nullValue : gameUserInfo.getServiceName())
                .replace(roleIdPlaceholder, TextUtils.isEmpty(gameUserInfo.getRoleId()) ? nullValue : gameUserInfo.getRoleId())
                .replace(roleNamePlaceholder, TextUtils.isEmpty(gameUserInfo.getRoleName()) ? nullValue : gameUserInfo.getRoleName())
                .replace(roleLevelPlaceholder, TextUtils.isEmpty(gameUserInfo.getRoleLevel()) ? nullValue : gameUserInfo.getRoleLevel())
                .replace(roleVipPlaceholder, TextUtils.isEmpty(gameUserInfo.getRoleVip()) ? nullValue : gameUserInfo.getRoleVip())
                .replace(genderPlaceholder, TextUtils.isEmpty(gameUserInfo.getGender()) ? nullValue : gameUserInfo.getGender())
                .replace(occupationPlaceholder, TextUtils.isEmpty(gameUserInfo.getOccupation()) ? nullValue : gameUserInfo.getOccupation())
                .replace(userChargePlaceholder, TextUtils.isEmpty(gameUserInfo.getUserCharge()) ? nullValue : gameUserInfo.getUserCharge())
                .replace(offlineDurationPlaceholder, TextUtils.isEmpty(gameUserInfo.getOfflineDuration()) ? nullValue : gameUserInfo.getOfflineDuration())
                .replace(sectPlaceholder, TextUtils.isEmpty(gameUserInfo.getSect()) ? nullValue : gameUserInfo.getSect())
                .replace(timePlaceholder, String.valueOf(System.currentTimeMillis()));
        // The formatter is built only when the token appears and uses the default locale and time
        // zone of the device.
        if (result.contains(datePlaceholder)) {
            result = result.replace(datePlaceholder, new SimpleDateFormat("yyyyMMdd").format(new Date()));
        }
        // businessType goes in as given, without the "null" substitution applied to the user
        // fields.
        result = result.replace(businessTypePlaceholder, businessType);
        Logger.d("UploadBySignature replaceParams finalResult = " + result);
        return result;
    }

    /**
     * Reads the same cache with businessType as the suffix. It finds a rule only when businessType
     * was used to fill the cache, and returns null otherwise.
     */
    public CosUploadPathRule getPathRule(String businessType) {
        // If the app id in SdkConfig changes, rules stored under the old id are no longer found
        // here or by the upload methods.
        return pathRules.get(SdkConfig.getInstance().getAppId() + businessType);
    }

    /**
     * Copies the CDN host, spam flag, bucket, region, cut rule and the default and spam pictures
     * into a CosManager RuleConfig. The upload host and the path fields are not copied; callers
     * apply them through the target URL they pass alongside this config.
     */
    public RuleConfig toRuleConfig(CosUploadPathRule rule) {
        RuleConfig cosRule = new RuleConfig();
        cosRule.setCndHost(rule.getCdnHost());
        cosRule.setIsSpam(rule.getIsSpam());
        cosRule.setBucket(rule.getBucket());
        cosRule.setRegion(rule.getRegion());
        cosRule.setCutRule(rule.getCutRule());
        cosRule.setDefaultPicture(rule.getDefaultPicture());
        cosRule.setSpamPicture(rule.getSpamPicture());
        return cosRule;
    }

    /**
     * Joins the https scheme, host and normalized path. For host "h" and pathRule "img/a/" the
     * result is the scheme followed by "h/img/a"; an empty or null pathRule leaves only the scheme
     * and host.
     */
    public String buildUrl(String host, String pathRule) {
        return "https://" + host + normalizePath(pathRule);
    }

    /**
     * Resolves the upload path for businessType and passes it to callback.onSuccess, or calls
     * onFail with -501. A cached rule is tried first; if its path still has braces after filling,
     * the method does not fail but falls through and fetches the rule again.
     */
    public void getCosUploadUrl(final Context context, final String businessType, final ICosGetUploadUrlCallback callback) {
        Logger.d("UploadBySignature getCosUploadUrl businessType = " + businessType);
        // The cache key and the rule request both depend on businessType, so an empty one is
        // refused before either is touched.
        if (TextUtils.isEmpty(businessType)) {
            if (callback != null) {
                callback.onFail(-501, "businessType is null.");
            }
            return;
        }
        // The user info fills the placeholders; without it the call ends here and no request is
        // made.
        final GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
        if (gameUserInfo == null) {
            if (callback != null) {
                callback.onFail(-501, "gameUserInfo is null.");
            }
            return;
        }
        // Same key shape as every write to pathRules in this class: the app id directly followed
        // by businessType.
        final String key = SdkConfig.getInstance().getAppId() + businessType;
        CosUploadPathRule pathRule = pathRules.get(key);
        if (pathRule != null) {
            Logger.d("UploadBySignature cosUploadPathRule start.");
            String result = replaceParams(pathRule.getPath(), gameUserInfo, businessType);
            // A cached path is returned only when fully resolved. An empty cached path resolves to
            // "" and is also delivered as success here, whereas the fetched path below must be
            // non-empty.
            if (!result.contains(openBrace) && !result.contains(closeBrace)) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
                return;
            }
        }

        Logger.d("UploadBySignature getUploadUrlHttpEngine start.");
        // Reached on a cache miss or an unresolved cached path. The rest of the work happens in
        // this callback, after getCosUploadUrl has returned.
        CosRequestFactory.pathRuleRequest(businessType).request(new HttpCallback<String>() {
            @Override
            public void onResponse(String responseString) {
                // A null or empty body skips parsing and ends in the onFail of the else branch
                // below.
                if (!TextUtils.isEmpty(responseString)) {
                    // 添加一次校验是否后台返回的正确可用的路径
                    BaseHttpResponse<CosUploadPathRule> response = JsonUtils.fromJson(responseString, new TypeToken<BaseHttpResponse<CosUploadPathRule>>() {
                    }.getType());
                    Logger.d("UploadBySignature getCosUploadUrl response = " + response);
                    // Only code 0 counts as success; a non-zero code or a null result from
                    // JsonUtils falls through to the generic failure after this block.
                    if (response != null && response.getCode() == 0) {
                        Logger.d("UploadBySignature getCosUploadUrl SUCCESS ");
                        Logger.d("UploadBySignature getCosUploadUrl response.getResult() = " + response.getResult()
                                + ", gameUserInfo = " + gameUserInfo);
                        // Acceptance requires a non-empty pathRule field, while the string handed
                        // to the caller is resolved from the path field, a separate getter on the
                        // same rule.
                        if (response.getResult() != null && !TextUtils.isEmpty(response.getResult().getPathRule())) {
                            CosUploadPathRule responsePathRule = response.getResult();
                            // Filled with the gameUserInfo captured before the request, so user
                            // changes made while the request is in flight are not seen.
                            String pathRule = replaceParams(responsePathRule.getPath(), gameUserInfo, businessType);
                            Logger.d("UploadBySignature getCosUploadUrl pathRule = " + pathRule);
                            if (!TextUtils.isEmpty(pathRule)) {
                                // Leftover braces mean some token had no value source, so the rule
                                // is not stored and the caller gets the generic failure.
                                if (!pathRule.contains(openBrace) && !pathRule.contains(closeBrace)) {
                                    // Stored only after both checks pass, so a rule that cannot be
                                    // resolved for this user is not cached by this method and is
                                    // requested again next time.
                                    pathRules.put(SdkConfig.getInstance().getAppId() + businessType, responsePathRule);
                                    if (callback != null) {
                                        callback.onSuccess(pathRule);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    // Every rejected response ends here: non-zero code, null result, empty
                    // pathRule field, empty resolved path or leftover braces.
                    if (callback != null) {
                        callback.onFail(-501, "getCosUploadUrl content error.");
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(-501, "businessType is null.");
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                // Request errors are mapped to the same -501 as content errors, with the
                // throwable's message appended; callers can only tell them apart by message text.
                Logger.e("UploadBySignature getCosUploadUrl getUploadUrlHttpEngine onError. throwable = " + error.getMessage());
                if (callback != null) {
                    callback.onFail(-501, "throwable = " + error.getMessage());
                }
            }
        });
    }


    /**
     * Produces a download URL on the rule's CDN host and passes it to onUrlReady, with "" for
     * every failure. The directory is the normalized pathPrefix when given, otherwise the rule's
     * path filled from the user info; fileName is appended after a slash as given.
     */
    public void getDownloadUrl(final Context context, final String businessType, final String fileName, final String pathPrefix, final DownloadUrlCallback callback) {
        final String key = SdkConfig.getInstance().getAppId() + businessType;
        // A cached rule is used as it is; only a miss triggers a request.
        final CosUploadPathRule cosUploadPathRule = pathRules.get(key);
        final GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);

        Logger.d("UploadBySignature getDownloadUrl cosUploadPathRule = " + cosUploadPathRule
                + ", pathPrefix = " + pathPrefix + ", customFileName = " + fileName + ", businessType = " + businessType);
        // Without a path prefix the rule path is filled from the user info, so none gives no url.
        if (gameUserInfo == null && TextUtils.isEmpty(pathPrefix)) {
            if (callback != null) {
                callback.onUrlReady("");
            }
            return;
        }
        // On a miss the rule is fetched and cached before the directory is built, so a later call
        // with the same businessType takes the cached branch even when this one yields "".
        if (cosUploadPathRule == null) {
            CosRequestFactory.pathRuleRequest(businessType).request(new HttpCallback<String>() {
                @Override
                public void onResponse(String responseString) {
                    String url = "";
                    if (!TextUtils.isEmpty(responseString)) {
                        BaseHttpResponse<CosUploadPathRule> response = JsonUtils.fromJson(responseString, new TypeToken<BaseHttpResponse<CosUploadPathRule>>() {
                        }.getType());
                        Logger.d("UploadBySignature getDownloadUrl response = " + response);
                        if (response != null && response.getCode() == 0) {
                            Logger.d("UploadBySignature getDownloadUrl SUCCESS ");
                            Logger.d("UploadBySignature getDownloadUrl response.getResult() = " + response.getResult()
                                    + ", gameUserInfo = " + gameUserInfo);
                            if (response.getResult() != null) {
                                CosUploadPathRule tempPathRule = response.getResult();
                                // Stored as soon as the result is non-null, before the path checks
                                // below, as the upload methods do and unlike getCosUploadUrl.
                                pathRules.put(SdkConfig.getInstance().getAppId() + businessType, tempPathRule);
                                Logger.d("UploadBySignature getDownloadUrl pathPrefix = " + pathPrefix);
                                String pathRule = "";
                                // Same steps as normalizePath: "img/" becomes "/img", while "/"
                                // becomes "" and is then rejected by the emptiness check below.
                                if (!TextUtils.isEmpty(pathPrefix)) {
                                    pathRule = pathPrefix;
                                    if (!pathRule.startsWith("/")) {
                                        pathRule = "/" + pathRule;
                                    }
                                    if (pathRule.endsWith("/")) {
                                        pathRule = pathRule.substring(0, pathRule.length() - 1);
                                    }
                                } else {
                                    // gameUserInfo is non-null here, because the entry check
                                    // returns when both it and pathPrefix are missing.
                                    pathRule = replaceParams(tempPathRule.getPath(), gameUserInfo, businessType);
                                }
                                Logger.d("UploadBySignature getDownloadUrl pathRule = " + pathRule);
                                if (!TextUtils.isEmpty(pathRule)) {
                                    if (!pathRule.contains(openBrace) && !pathRule.contains(closeBrace)) {
                                        // Example: CDN host "c", directory "/img" and fileName
                                        // "a.png" give the https scheme followed by "c/img/a.png".
                                        url = "https://" + tempPathRule.getCdnHost() + pathRule + "/" + fileName;
                                        Logger.d("UploadBySignature downloadImage getDownloadUrl url = " + url);
                                        if (callback != null) {
                                            callback.onUrlReady(url);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // url is still "" here, so every rejected response is reported as an empty
                    // URL.
                    if (callback != null) {
                        callback.onUrlReady(url);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    Logger.e("UploadBySignature getDownloadUrl getUploadUrlHttpEngine onError.");
                    if (callback != null) {
                        // A failed request also yields "", so the callback sees no difference
                        // between a request error and an unresolvable path.
                        callback.onUrlReady("");
                    }
                }
            });
        } else {
            String resolvedPath = "";
            Logger.d("UploadBySignature getDownloadUrl pathPrefix = " + pathPrefix);
            if (!TextUtils.isEmpty(pathPrefix)) {
                // The cached branch uses the shared helper for the prefix, which gives the same
                // result as the inline steps in the fetched branch.
                resolvedPath = normalizePath(pathPrefix);
            } else {
                // Filled from the current user info, which the entry check guarantees is non-null
                // when pathPrefix is empty.
                resolvedPath = replaceParams(cosUploadPathRule.getPath(), gameUserInfo, businessType);
            }
            // As in the fetched branch, an empty path or one with a placeholder left gives "".
            String url = TextUtils.isEmpty(resolvedPath) || resolvedPath.contains(openBrace) || resolvedPath.contains(closeBrace)
                    ? "" : "https://" + cosUploadPathRule.getCdnHost() + resolvedPath + "/" + fileName;
            Logger.d("UploadBySignature downloadImage getDownloadUrl url = " + url);
            if (callback != null) {
                callback.onUrlReady(url);
            }
        }
    }

    /**
     * Ensures a leading slash and drops one trailing slash: "a/b/" gives "/a/b", "/a" stays "/a",
     * "/" gives "", and "a//" gives "/a/" because only one slash is removed. Null or empty input
     * returns "".
     */
    private String normalizePath(String path) {
        String pathRule = "";
        if (!TextUtils.isEmpty(path)) {
            pathRule = path;
            if (!pathRule.startsWith("/")) {
                pathRule = "/" + pathRule;
            }
            if (pathRule.endsWith("/")) {
                pathRule = pathRule.substring(0, pathRule.length() - 1);
            }
        }
        return pathRule;
    }

    /**
     * Uploads a video under the rule for businessType. A cached rule is used without a request;
     * otherwise the rule is fetched and cached first. With uploadUrl set, the target is the
     * rule's upload host plus the normalized uploadUrl. Without it, the rule's pathRule field
     * must resolve with no braces left, or the upload fails with -501.
     */
    public void uploadVideoBySignature(final Context context, final String businessType, final String fileName,
                                       final String signature, final String uploadUrl, final String uuid, final String filePath,
                                       final String contentMD5, long contentLength, final ICosUploadVideoCallback callback) {
        Logger.d("UploadBySignature CosManager uploadVideoBySignature businessType = " + businessType
                + ", customFileName = " + fileName + ", uploadUrl = " + uploadUrl);
        // This is the identifier used in the failure callbacks raised in this method:
        // uuid when it is set, otherwise fileName.
        final String reportedId = !TextUtils.isEmpty(uuid) ? uuid : fileName;
        // Same key shape as getPathRule and every write to pathRules.
        final String key = SdkConfig.getInstance().getAppId() + businessType;
        final CosUploadPathRule cosUploadPathRule = pathRules.get(key);
        // Read once here and captured by the fetch callback, so the placeholders are filled from
        // the user info current at call time, not at response time.
        final GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
        // With a cached rule the target is built and the upload is started before this method
        // returns.
        if (cosUploadPathRule != null) {
            String target = "";
            RuleConfig ruleConfig = null;
            // A caller-supplied uploadUrl replaces the rule's path entirely; no placeholders are
            // filled in it.
            if (!TextUtils.isEmpty(uploadUrl)) {
                Logger.d("UploadBySignature uploadVideoBySignature check upload url.");
                // Full URLs are refused, so uploadUrl must be a path relative to the rule's upload
                // host. Only these two lowercase scheme prefixes are tested.
                if (uploadUrl.startsWith("https://") || uploadUrl.startsWith("http://")) {
                    if (callback != null) {
                        callback.onFail(reportedId, -501, "uploadImageBySignature uploadUrl params error.");
                    }
                    return;
                }
                // Example: host "u" and uploadUrl "v/clip/" give the https scheme followed by
                // "u/v/clip".
                target = "https://" + cosUploadPathRule.getHost() + normalizePath(uploadUrl);
                Logger.d("UploadBySignature uploadVideoBySignature target = " + target);
                ruleConfig = toRuleConfig(cosUploadPathRule);
            } else {
                // Uploads resolve the rule's pathRule field, whereas getCosUploadUrl and
                // getDownloadUrl resolve its path field.
                String pathRule = replaceParams(cosUploadPathRule.getPathRule(), gameUserInfo, businessType);
                Logger.d("UploadBySignature uploadVideoBySignature check upload url. pathRule = " + pathRule);
                // Any brace left fails the upload with -501 before CosManager is called.
                if (pathRule.contains(openBrace) || pathRule.contains(closeBrace)) {
                    Logger.e("UploadBySignature uploadVideoBySignature fail. pathRule = " + pathRule);
                    if (callback != null) {
                        callback.onFail(reportedId, -501, "uploadVideoBySignature fail.");
                    }
                    return;
                } else {
                    Logger.d("UploadBySignature uploadVideoBySignature rule pass. filePath = " + filePath);
                    target = "https://" + cosUploadPathRule.getHost()  + normalizePath(pathRule);
                    Logger.d("UploadBySignature uploadVideoBySignature target = " + target);
                    ruleConfig = toRuleConfig(cosUploadPathRule);
                }
            }
            // The cached branch passes uuid unchanged, so the final callbacks carry the caller's
            // uuid even when it is empty, while the early failures above use reportedId.
            doUploadVideo(context, businessType, fileName, signature, target, uuid, filePath, contentMD5, contentLength, ruleConfig, callback);
            return;
        }
        Logger.d("UploadBySignature uploadVideoBySignature getUploadUrlHttpEngine.");
        // Cache miss: the rule is fetched, and the upload starts from inside the response
        // callback.
        CosRequestFactory.pathRuleRequest(businessType).request(new HttpCallback<String>() {
            @Override
            public void onResponse(String responseString) {
                Logger.d("UploadBySignature CosManager uploadVideoByPrimaryKey onResponse result = " + responseString);
                if (!TextUtils.isEmpty(responseString)) {
                    BaseHttpResponse<CosUploadPathRule> response = JsonUtils.fromJson(responseString, new TypeToken<BaseHttpResponse<CosUploadPathRule>>() {
                    }.getType());
                    Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine response = " + response);
                    // Code 0 with a non-null result is the only way to reach an upload; anything
                    // else falls to the failure after these blocks.
                    if (response != null && response.getCode() == 0) {
                        Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine SUCCESS ");
                        Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine response.getResult() = " + response.getResult()
                                + ", gameUserInfo = " + gameUserInfo);
                        if (response.getResult() != null) {
                            // The rule is cached before the uploadUrl and path checks. Later
                            // calls reuse it even when this call fails below.
                            pathRules.put(SdkConfig.getInstance().getAppId() + businessType, response.getResult());
                            String target = "";
                            RuleConfig ruleConfig = null;
                            String uploadKey;
                            if (!TextUtils.isEmpty(uploadUrl)) {
                                // Same relative-path check as the cached branch. The rule is
                                // already cached at this point, so a retry with a corrected
                                // uploadUrl takes the cached branch.
                                if (uploadUrl.startsWith("https://") || uploadUrl.startsWith("http://")) {
                                    if (callback != null) {
                                        callback.onFail(reportedId, -501, "uploadImageBySignature uploadUrl params error.");
                                    }
                                    return;
                                }
                                target = "https://" + response.getResult().getHost() + normalizePath(uploadUrl);
                                Logger.d("UploadBySignature target = " + target);
                                ruleConfig = toRuleConfig(response.getResult());
                                // In the uploadUrl branch the upload is reported under
                                // uuid as given. In the rule branch it is reported under
                                // the fallback key, so the id seen by the final callbacks depends
                                // on the branch.
                                uploadKey = uuid;
                            } else {
                                // Filled with the gameUserInfo captured before the request was
                                // sent.
                                String curRule = replaceParams(response.getResult().getPathRule(), gameUserInfo, businessType);
                                Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine pathRule = " + curRule);
                                if (curRule.contains(openBrace) || curRule.contains(closeBrace)) {
                                    if (callback != null) {
                                        callback.onFail(reportedId, -501, "uploadVideoByPrimaryKey error.");
                                    }
                                    return;
                                } else {
                                    Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine rule pass. filePath = " + filePath);
                                    target = "https://" + response.getResult().getHost() + normalizePath(curRule);
                                    Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine rule pass. target = " + target);
                                    ruleConfig = toRuleConfig(response.getResult());
                                    uploadKey = reportedId;
                                }
                            }
                            doUploadVideo(context, businessType, fileName, signature, target, uploadKey, filePath,
                                    contentMD5, contentLength, ruleConfig, callback);
                            return;
                        }
                    }
                }
                // An empty body, a null parse result, a non-zero code or a null result all end
                // here with -501 under reportedId.
                if (callback != null) {
                    callback.onFail(reportedId, -501, "uploadVideoByPrimaryKey error.");
                }
            }

            @Override
            public void onError(Throwable error) {
                // Request errors are reported with -501 and the throwable's message, under
                // reportedId.
                Logger.e("UploadBySignature CosManager uploadVideoByPrimaryKey onResponse throwable = " + error.getMessage());
                if (callback != null) {
                    callback.onFail(reportedId, -501, "CosManager uploadVideoByPrimaryKey onResponse throwable = " + error.getMessage());
                }
            }
        });
    }

    /**
     * Uploads an image from filePath or bytes under the rule for businessType. The rule is taken
     * from the cache or fetched first. With uploadUrl set, the target is the upload host plus
     * that relative path. Otherwise it is the upload host plus the resolved pathRule field, which
     * must contain no braces.
     */
    public void uploadImageBySignature(final Context context, final String businessType, final String fileName,
                                       final String signature, final String uploadUrl, final String uuid, final String filePath,
                                       final String contentMD5, long contentLength, final byte[] bytes, final ICosUploadCallback callback) {
        Logger.d("UploadBySignature CosManager uploadImageByPrimaryKey businessType = " + businessType
                + ", customFileName = " + fileName + ", uploadUrl = " + uploadUrl);
        // Id for early failures: uuid when non-empty, otherwise fileName, so an empty uuid with
        // fileName "a.jpg" reports "a.jpg".
        final String reportedId = !TextUtils.isEmpty(uuid) ? uuid : fileName;
        final String key = SdkConfig.getInstance().getAppId() + businessType;
        final CosUploadPathRule cosUploadPathRule = pathRules.get(key);
        final GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
        // The rule's placeholders and the upload request both need the user info.
        if (gameUserInfo == null) {
            if (callback != null) {
                callback.onFail(reportedId, -501, "gameUserInfo is null.");
            }
            return;
        }
        // Cached rule: the target is built now and doUploadImage starts before this method
        // returns.
        if (cosUploadPathRule != null) {
            String target = "";
            RuleConfig ruleConfig = null;
            if (!TextUtils.isEmpty(uploadUrl)) {
                Logger.d("UploadBySignature uploadImageBySignature check upload url.");
                // Relative paths only; an http or https prefix fails with -501 before any upload
                // starts.
                if (uploadUrl.startsWith("https://") || uploadUrl.startsWith("http://")) {
                    if (callback != null) {
                        callback.onFail(reportedId, -501, "uploadImageBySignature uploadUrl params error.");
                    }
                    return;
                }
                // The target uses the rule's upload host, not the CDN host that getDownloadUrl
                // uses.
                target = "https://" + cosUploadPathRule.getHost() + normalizePath(uploadUrl);
                Logger.d("UploadBySignature uploadImageBySignature target = " + target);
                ruleConfig = toRuleConfig(cosUploadPathRule);
            } else {
                // Resolves the pathRule field; the user info is non-null here because of the check
                // above.
                String pathRule = replaceParams(cosUploadPathRule.getPathRule(), gameUserInfo, businessType);
                Logger.d("UploadBySignature uploadImageBySignature check upload url. pathRule = " + pathRule);
                if (pathRule.contains(openBrace) || pathRule.contains(closeBrace)) {
                    Logger.e("UploadBySignature uploadImageBySignature fail. pathRule = " + pathRule);
                    if (callback != null) {
                        callback.onFail(reportedId, -501, "uploadImageBySignature fail.");
                    }
                    return;
                } else {
                    Logger.d("UploadBySignature uploadImageBySignature rule pass. filePath = " + filePath);
                    // With no uploadUrl, the image target is the upload host followed by the
                    // resolved rule path.
                    target = "https://" + cosUploadPathRule.getHost() + normalizePath(pathRule);
                    Logger.d("UploadBySignature uploadImageBySignature rule pass. target = " + target);
                    ruleConfig = toRuleConfig(cosUploadPathRule);
                }
            }
            // This branch passes uuid as given rather than reportedId, so doUploadImage reports
            // success or failure under the caller's uuid even when it is empty.
            doUploadImage(context, businessType, fileName, signature, target, uuid, filePath, contentMD5, contentLength, bytes, ruleConfig, callback);
            return;
        }
        Logger.d("UploadBySignature uploadImageBySignature getUploadUrlHttpEngine.");
        // Cache miss: the rule is fetched and stored, and the upload runs inside the response
        // callback.
        CosRequestFactory.pathRuleRequest(businessType).request(new HttpCallback<String>() {
            @Override
            public void onResponse(String responseString) {
                Logger.d("UploadBySignature CosManager uploadImageByPrimaryKey onResponse result = " + responseString);
                if (!TextUtils.isEmpty(responseString)) {
                    BaseHttpResponse<CosUploadPathRule> response = JsonUtils.fromJson(responseString, new TypeToken<BaseHttpResponse<CosUploadPathRule>>() {
                    }.getType());
                    Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine response = " + response);
                    if (response != null && response.getCode() == 0) {
                        Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine SUCCESS uploadUrl = " + uploadUrl);
                        Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine response.getResult() = " + response.getResult()
                                + ", gameUserInfo = " + gameUserInfo);
                        if (response.getResult() != null) {
                            // Stored before the uploadUrl and brace checks, so later calls use it
                            // from cache even if this call fails below.
                            pathRules.put(SdkConfig.getInstance().getAppId() + businessType, response.getResult());
                            String target = "";
                            RuleConfig ruleConfig = null;
                            // Same relative-path check as the cached branch.
                            if (!TextUtils.isEmpty(uploadUrl)) {
                                if (uploadUrl.startsWith("https://") || uploadUrl.startsWith("http://")) {
                                    if (callback != null) {
                                        callback.onFail(reportedId, -501, "uploadImageBySignature uploadUrl params error.");
                                    }
                                    return;
                                }
                                // The host comes from the freshly fetched result, which is also
                                // the entry just put into the cache.
                                target = "https://" + response.getResult().getHost() + normalizePath(uploadUrl);
                                Logger.d("UploadBySignature target = " + target);
                                ruleConfig = toRuleConfig(response.getResult());
                                // This branch uploads and reports under uuid as passed,
                                // while the rule branch below passes the fallback key instead.
                                doUploadImage(context, businessType, fileName, signature, target, uuid, filePath, contentMD5, contentLength, bytes, ruleConfig, callback);
                                return;
                            } else {
                                // The rule branch resolves the pathRule field with the
                                // gameUserInfo captured before the request.
                                String curRule = replaceParams(response.getResult().getPathRule(), gameUserInfo, businessType);
                                Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine pathRule = " + curRule);
                                if (curRule.contains(openBrace) || curRule.contains(closeBrace)) {
                                    if (callback != null) {
                                        callback.onFail(reportedId, -501, "uploadImageByPrimaryKey fail.");
                                    }
                                    return;
                                } else {
                                    Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine rule pass. filePath = " + filePath);
                                    target = "https://" + response.getResult().getHost() + normalizePath(curRule);
                                    Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine rule pass. target = " + target);
                                    ruleConfig = toRuleConfig(response.getResult());
                                }
                            }
                            // Only the rule branch reaches this call, because the uploadUrl branch
                            // has already uploaded and returned.
                            doUploadImage(context, businessType, fileName, signature, target, reportedId, filePath, contentMD5, contentLength, bytes, ruleConfig, callback);
                            return;
                        }
                    }
                }
                // Any rejected or unparsed response falls through to this -501 failure under
                // reportedId.
                if (callback != null) {
                    callback.onFail(reportedId, -501, "uploadImageByPrimaryKey fail.");
                }
            }

            @Override
            public void onError(Throwable error) {
                // Request errors are reported with -501 and the throwable's message, under
                // reportedId.
                Logger.e("UploadBySignature CosManager uploadImageByPrimaryKey onResponse throwable = " + error.getMessage());
                if (callback != null) {
                    callback.onFail(reportedId, -501, "CosManager uploadImageByPrimaryKey onResponse throwable = " + error.getMessage());
                }
            }
        });
    }

    /**
     * Uploads a generic file from filePath or bytes under the rule for businessType. It uses the
     * same cache, fetch and uploadUrl checks as the image and video uploads.
     */
    public void uploadFileBySignature(final Context context, final String businessType, final String fileName,
                                      final String signature, final String uploadUrl, final String uuid, final String filePath,
                                      final String contentMD5, long contentLength, final byte[] bytes, final ICosUploadCallback callback) {
        Logger.d("UploadBySignature CosManager uploadFileByPrimaryKey businessType = " + businessType
                + ", customFileName = " + fileName + ", uploadUrl = " + uploadUrl);
        // Every id reported by this method, including the one passed to both doUploadFile calls,
        // is this value; the image and video uploads pass uuid on some paths instead.
        final String reportedId = !TextUtils.isEmpty(uuid) ? uuid : fileName;
        final String key = SdkConfig.getInstance().getAppId() + businessType;
        final CosUploadPathRule cosUploadPathRule = pathRules.get(key);
        final GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
        // The rule's placeholders and the upload request both need the user info.
        if (gameUserInfo == null) {
            if (callback != null) {
                callback.onFail(reportedId, -501, "gameUserInfo is null.");
            }
            return;
        }
        // Cached rule: the target is built now and the file upload starts before this method
        // returns.
        if (cosUploadPathRule != null) {
            String target = "";
            RuleConfig ruleConfig = null;
            if (!TextUtils.isEmpty(uploadUrl)) {
                Logger.d("UploadBySignature uploadFileBySignature check upload url.");
                // Relative paths only; an absolute http or https address fails before any upload.
                if (uploadUrl.startsWith("https://") || uploadUrl.startsWith("http://")) {
                    if (callback != null) {
                        callback.onFail(reportedId, -501, "uploadImageBySignature uploadUrl params error.");
                    }
                    return;
                }
                target = "https://" + cosUploadPathRule.getHost() + normalizePath(uploadUrl);
                Logger.d("UploadBySignature uploadFileBySignature target = " + target);
                ruleConfig = toRuleConfig(cosUploadPathRule);
            } else {
                // Resolves the rule's pathRule field with the non-null user info checked above.
                String pathRule = replaceParams(cosUploadPathRule.getPathRule(), gameUserInfo, businessType);
                Logger.d("UploadBySignature uploadFileBySignature check upload url. pathRule = " + pathRule);
                if (pathRule.contains(openBrace) || pathRule.contains(closeBrace)) {
                    Logger.e("UploadBySignature uploadImageBySignature fail. pathRule = " + pathRule);
                    if (callback != null) {
                        callback.onFail(reportedId, -501, "uploadImageBySignature fail.");
                    }
                    return;
                } else {
                    Logger.d("UploadBySignature uploadImageBySignature rule pass. filePath = " + filePath);
                    // Example: host "u" and resolved path "docs/7/" give the https scheme followed
                    // by "u/docs/7".
                    target = "https://" + cosUploadPathRule.getHost() + normalizePath(pathRule);
                    Logger.d("UploadBySignature uploadFileBySignature target = " + target);
                    ruleConfig = toRuleConfig(cosUploadPathRule);
                }
            }
            // Passes reportedId, so an empty uuid is reported as fileName by the upload callbacks
            // too.
            doUploadFile(context, businessType, fileName, signature, target, reportedId, filePath, contentMD5, contentLength, bytes, ruleConfig, callback);
            return;
        }
        Logger.d("UploadBySignature uploadFileBySignature getUploadUrlHttpEngine.");
        // Cache miss: the rule is fetched and the upload continues in the response callback.
        CosRequestFactory.pathRuleRequest(businessType).request(new HttpCallback<String>() {
            @Override
            public void onResponse(String responseString) {
                Logger.d("UploadBySignature CosManager uploadFileByPrimaryKey onResponse result = " + responseString);
                if (!TextUtils.isEmpty(responseString)) {
                    BaseHttpResponse<CosUploadPathRule> response = JsonUtils.fromJson(responseString, new TypeToken<BaseHttpResponse<CosUploadPathRule>>() {
                    }.getType());
                    Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine response = " + response);
                    if (response != null && response.getCode() == 0) {
                        Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine SUCCESS ");
                        Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine response.getResult() = " + response.getResult()
                                + ", gameUserInfo = " + gameUserInfo);
                        if (response.getResult() != null) {
                            // Stored before the uploadUrl and brace checks, so later calls reuse
                            // it even when this call fails below.
                            pathRules.put(SdkConfig.getInstance().getAppId() + businessType, response.getResult());
                            String target = "";
                            RuleConfig ruleConfig = null;
                            if (!TextUtils.isEmpty(uploadUrl)) {
                                // Same relative-path check as the cached branch.
                                if (uploadUrl.startsWith("https://") || uploadUrl.startsWith("http://")) {
                                    if (callback != null) {
                                        callback.onFail(reportedId, -501, "uploadImageBySignature uploadUrl params error.");
                                    }
                                    return;
                                }
                                target = "https://" + response.getResult().getHost() + normalizePath(uploadUrl);
                                Logger.d("UploadBySignature target = " + target);
                                ruleConfig = toRuleConfig(response.getResult());
                            } else {
                                // Filled with the gameUserInfo captured before the request was
                                // sent.
                                String curRule = replaceParams(response.getResult().getPathRule(), gameUserInfo, businessType);
                                Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine pathRule = " + curRule);
                                if (curRule.contains(openBrace) || curRule.contains(closeBrace)) {
                                    if (callback != null) {
                                        callback.onFail(reportedId, -501, "uploadFileByPrimaryKey error.");
                                    }
                                    return;
                                } else {
                                    Logger.d("UploadBySignature getPrimaryKeyUploadHttpEngine rule pass. filePath = " + filePath);
                                    target = "https://" + response.getResult().getHost() + normalizePath(curRule);
                                    Logger.d("UploadBySignature uploadFileBySignature target = " + target);
                                    ruleConfig = toRuleConfig(response.getResult());
                                }
                            }
                            // Both branches reach this call with target and ruleConfig set, unlike
                            // the image fetch path, which uploads inside its uploadUrl branch.
                            doUploadFile(context, businessType, fileName, signature, target, reportedId,
                                    filePath, contentMD5, contentLength, bytes, ruleConfig, callback);
                            return;
                        }
                    }
                }
                // An empty body, a null parse result, a non-zero code or a null result all end
                // here with -501.
                if (callback != null) {
                    callback.onFail(reportedId, -501, "uploadFileByPrimaryKey error.");
                }
            }

            @Override
            public void onError(Throwable error) {
                // Request errors are reported with -501 and the throwable's message, under
                // reportedId.
                Logger.e("UploadBySignature CosManager uploadFileByPrimaryKey onResponse throwable = " + error.getMessage());
                if (callback != null) {
                    callback.onFail(reportedId, -501, "CosManager uploadFileByPrimaryKey onResponse throwable = " + error.getMessage());
                }
            }
        });
    }

    /**
     * Receives the result of getDownloadUrl; having only this method, it gets "" for every failure
     * case.
     */
    interface DownloadUrlCallback {
        void onUrlReady(String url);
    }

    /**
     * Starts the video upload through CosManager with parameters built from the current user info.
     * Progress is only logged and is not passed on to callback. Both success and failure report
     * uuid as given by the caller.
     */
    private void doUploadVideo(final Context context, final String businessType, final String fileName,
                               final String signature, final String absolutePath, final String uuid,
                               final String filePath, final String contentMD5, long contentLength,
                               RuleConfig ruleConfig, final ICosUploadVideoCallback callback) {
        // Read again from the holder at upload time and passed into the upload parameters, so the
        // value is the one current when the upload starts.
        final GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
        Logger.d("UploadBySignature cosUploadVideo uploadVideo start.");
        // Parameters come from CosTransferManager.buildUploadParam with absolutePath as the target
        // built by the caller plus the rule config; the video is read from filePath, as this
        // method has no byte-array form.
        CosManager.getInstance().uploadVideo(context, CosTransferManager.getInstance()
                .buildUploadParam(businessType, gameUserInfo, fileName, signature, absolutePath, contentMD5, contentLength, 0, ruleConfig),
                filePath, new CosTaskCallBack<UploadVideoResult>() {

                    @Override
                    public void onSuccess(UploadVideoResult uploadResult) {
                        Logger.d("UploadBySignature uploadImage uploadVideoByPrimaryKey.uploadResult = " + uploadResult);
                        if (callback != null) {
                            // A null result or an empty field becomes "", so the callback always
                            // receives non-null strings for the cover and the access URL.
                            String videoCover = (uploadResult == null || TextUtils.isEmpty(uploadResult.videoCover))
                                    ? "" : uploadResult.videoCover;
                            String videoUrl = (uploadResult == null || TextUtils.isEmpty(uploadResult.accessUrl))
                                    ? "" : uploadResult.accessUrl;
                            Logger.d("UploadBySignature CosManager uploadVideoByPrimaryKey videoCover = "
                                    + videoCover + ", videoUrl = " + videoUrl + ", uuid = " + uuid);
                            // The cover URL is passed before the access URL.
                            callback.onSuccess(uuid, videoCover, videoUrl);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // CosManager's own code and message are passed on, unlike the -501 used
                        // for failures raised before the upload.
                        Logger.e("UploadBySignature CosManager uploadVideoByPrimaryKey onFail i = " + code + ", s = " + msg);
                        if (callback != null) {
                            callback.onFail(uuid, code, "uploadVideoByPrimaryKey onFail. s = " + msg);
                        }
                    }

                    @Override
                    public void onProgress(long complete, long total) {
                        // Progress is only logged; the callback receives no progress events from
                        // this method.
                        Logger.d("UploadBySignature cosUploadVideo onProgress complete= " + complete
                                + ", target = " + total + ", uuid = " + uuid);
                    }
                });
    }

    /**
     * Starts the image upload through CosManager. Both outcomes report uuid as passed in, which
     * callers may have replaced with the fallback key. Progress is only logged.
     */
    private void doUploadImage(final Context context, final String businessType, final String fileName,
                               final String signature, final String absolutePath,
                               final String uuid, final String filePath, final String contentMD5,
                               long contentLength, byte[] bytes, RuleConfig ruleConfig, final ICosUploadCallback callback) {
        // Read again from the holder at upload time, so the upload parameters use the user info
        // current now.
        final GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
        // A non-empty filePath takes precedence; bytes are used only when filePath is null or
        // empty.
        if (!TextUtils.isEmpty(filePath)) {
            Logger.d("UploadBySignature cosUploadVideo uploadImage filePath start.");
            // Uploads from the file on disk with the parameters built for the caller's target and
            // rule config.
            CosManager.getInstance().uploadImage(context, CosTransferManager.getInstance()
                            .buildUploadParam(businessType, gameUserInfo, fileName, signature, absolutePath, contentMD5, contentLength, 0, ruleConfig),
                    filePath, new CosTaskCallBack<UploadResult>() {

                        @Override
                        public void onSuccess(UploadResult uploadResult) {
                            // accessUrl is passed on only when present; otherwise the callback
                            // receives "".
                            String tempUrl = "";
                            if (uploadResult != null && !TextUtils.isEmpty(uploadResult.accessUrl)) {
                                tempUrl = uploadResult.accessUrl;
                                Logger.d("UploadBySignature uploadImage uploadImageByPrimaryKey.accessUrl = " + uploadResult.accessUrl);
                            }
                            Logger.d("UploadBySignature CosManager uploadImageByPrimaryKey uploadResult = "
                                    + uploadResult + ", uuid = " + uuid);
                            if (callback != null) {
                                callback.onSuccess(uuid, tempUrl);
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            Logger.e("UploadBySignature CosManager uploadImageByPrimaryKey onFail i = " + code + ", s = " + msg);
                            if (callback != null) {
                                // CosManager's code is passed through and its message prefixed,
                                // under the same uuid as success.
                                callback.onFail(uuid, code, "uploadImageByPrimaryKey onFail. s = " + msg);
                            }
                        }

                        @Override
                        public void onProgress(long complete, long total) {
                            Logger.d("UploadBySignature cosUploadImage onProgress complete= " + complete
                                    + ", target = " + total + ", uuid = " + uuid);
                        }
                    });
        } else {
            // Bytes branch: same parameters and callbacks as the file branch, only the source
            // differs.
            Logger.d("UploadBySignature cosUploadVideo uploadImage bytes start.");
            CosManager.getInstance().uploadImage(context, CosTransferManager.getInstance()
                            .buildUploadParam(businessType, gameUserInfo, fileName, signature, absolutePath, contentMD5, contentLength, 0, ruleConfig),
                    bytes, new CosTaskCallBack<UploadResult>() {

                        @Override
                        public void onSuccess(UploadResult uploadResult) {
                            String tempUrl = "";
                            if (uploadResult != null && !TextUtils.isEmpty(uploadResult.accessUrl)) {
                                tempUrl = uploadResult.accessUrl;
                                Logger.d("UploadBySignature uploadImage uploadImageByPrimaryKey.accessUrl = " + uploadResult.accessUrl);
                            }
                            Logger.d("UploadBySignature CosManager uploadImageByPrimaryKey tempUrl"
                                    + uploadResult + ", uuid = " + uuid);
                            if (callback != null) {
                                callback.onSuccess(uuid, tempUrl);
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            Logger.e("UploadBySignature CosManager uploadImageByPrimaryKey onFail i = " + code + ", s = " + msg);
                            if (callback != null) {
                                callback.onFail(uuid, code, "uploadImageByPrimaryKey onFail. s = " + msg);
                            }
                        }

                        @Override
                        public void onProgress(long complete, long total) {
                            Logger.d("UploadBySignature cosUploadImage onProgress complete= " + complete
                                    + ", target = " + total + ", uuid = " + uuid);
                        }
                    });
        }
    }

    /**
     * Starts the file upload through CosManager. It follows the same filePath-before-bytes rule as
     * doUploadImage, and reports both outcomes under uuid as passed in.
     */
    private void doUploadFile(final Context context, final String businessType, final String fileName,
                              final String signature, final String absolutePath, final String uuid,
                              final String filePath, final String contentMD5, long contentLength, final byte[] bytes,
                              RuleConfig ruleConfig, final ICosUploadCallback callback) {
        // Read again from the holder at upload time, as in the image and video uploads.
        final GameUserInfo gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context);
        // A non-empty filePath takes precedence; bytes are used only when filePath is null or
        // empty.
        if (!TextUtils.isEmpty(filePath)) {
            Logger.d("UploadBySignature cosUploadVideo uploadFile filePath start.");
            // Calls uploadFile rather than uploadImage, with parameters built exactly as for
            // images.
            CosManager.getInstance().uploadFile(context, CosTransferManager.getInstance()
                            .buildUploadParam(businessType, gameUserInfo, fileName, signature, absolutePath, contentMD5, contentLength, 0, ruleConfig),
                    filePath, new CosTaskCallBack<UploadResult>() {
                        @Override
                        public void onSuccess(UploadResult uploadResult) {
                            String tempUrl = "";
                            if (uploadResult != null && !TextUtils.isEmpty(uploadResult.accessUrl)) {
                                tempUrl = uploadResult.accessUrl;
                                Logger.d("UploadBySignature uploadImage uploadFileByPrimaryKey.accessUrl = " + uploadResult.accessUrl);
                            }
                            Logger.d("UploadBySignature CosManager uploadFileByPrimaryKey tempUrl"
                                    + uploadResult + ", uuid = " + uuid);
                            if (callback != null) {
                                callback.onSuccess(uuid, tempUrl);
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            Logger.e("UploadBySignature CosManager uploadFileByPrimaryKey onFail i = " + code + ", s = " + msg);
                            if (callback != null) {
                                callback.onFail(uuid, code, "uploadFileByPrimaryKey onFail. s = " + msg);
                            }
                        }

                        @Override
                        public void onProgress(long complete, long total) {
                            Logger.d("UploadBySignature cosUploadFile onProgress complete= " + complete
                                    + ", target = " + total + ", uuid = " + uuid);
                        }
                    });
        } else {
            Logger.d("UploadBySignature cosUploadVideo uploadFile bytes start.");
            CosManager.getInstance().uploadFile(context, CosTransferManager.getInstance()
                            .buildUploadParam(businessType, gameUserInfo, fileName, signature, absolutePath, contentMD5, contentLength, 0, ruleConfig),
                    bytes, new CosTaskCallBack<UploadResult>() {

                        @Override
                        public void onSuccess(UploadResult uploadResult) {
                            String tempUrl = "";
                            if (uploadResult != null && !TextUtils.isEmpty(uploadResult.accessUrl)) {
                                tempUrl = uploadResult.accessUrl;
                                Logger.d("UploadBySignature uploadImage uploadFileByPrimaryKey.accessUrl = " + uploadResult.accessUrl);
                            }
                            Logger.d("UploadBySignature CosManager uploadFileByPrimaryKey tempUrl"
                                    + uploadResult + ", uuid = " + uuid);
                            if (callback != null) {
                                callback.onSuccess(uuid, tempUrl);
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            Logger.e("UploadBySignature CosManager uploadFileByPrimaryKey onFail i = " + code + ", s = " + msg);
                            if (callback != null) {
                                // As with images, CosManager's code is passed on and its message
                                // prefixed, under the uuid given to this method.
                                callback.onFail(uuid, code, "uploadFileByPrimaryKey onFail. s = " + msg);
                            }
                        }

                        @Override
                        public void onProgress(long complete, long total) {
                            Logger.d("UploadBySignature cosUploadFile onProgress complete= " + complete
                                    + ", target = " + total + ", uuid = " + uuid);
                        }
                    });
        }
    }

}
