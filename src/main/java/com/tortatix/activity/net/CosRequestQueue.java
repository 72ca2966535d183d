/*
 * A singleton queue that resolves download URLs for stored assets, submitting work to a fixed pool
 * of five threads. Each request is keyed by its url when downUrlAddress is set, and otherwise by
 * businessType followed by uuid. The public request either marks the key running and submits it,
 * or, once five keys are running, parks the callback in mReadyReq under that key, so repeat
 * requests share one entry. Every submitted task calls finish at its end. finish frees the key and
 * passes the most recently added waiting entry back to request. request and finish are
 * synchronized on the instance and are where both maps are changed.
 */
package com.tortatix.activity.net;

import android.text.TextUtils;
import android.util.Pair;

import com.tortatix.activity.bean.BaseHttpResponse;
import com.tortatix.activity.bean.open.CosDownloadBean;
import com.tortatix.activity.bean.open.DownloadResult;
import com.tortatix.activity.cos.CosRequestFactory;
import com.tortatix.activity.manager.DomainManager;
import com.tortatix.activity.manager.SdkConfig;
import com.tortatix.activity.models.GameUserInfoHolder;
import com.tortatix.activity.utils.JsonUtils;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.Md5Util;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CosRequestQueue {

    /**
     * 等待获取地址，的请求队列最大数值
     */
    private static final int READY_REQUEST = 100;
    /**
     * 同时请求的数量
     */
    private static final int RUNNING_CONNECTION = 5;

    /**
     * Core and maximum sizes are both 5, and the queue is an unbounded LinkedBlockingQueue, so
     * execute does not reject tasks. The 5-second keep-alive applies only to threads above the
     * core size.
     */
    private ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(RUNNING_CONNECTION, RUNNING_CONNECTION,
            5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Keys handed to the executor and not yet finished. Its size decides whether a new request
     * starts or waits.
     */
    private LinkedHashMap<String, CosDownloadBean> mRunningReq = new LinkedHashMap<>();

    /**
     * Waiting requests by key, each with all callbacks collected for it. Insertion order supplies
     * the oldest entry for eviction and the newest for getTail.
     */
    private LinkedHashMap<String, Pair<CosDownloadBean, List<DownloadCallback>>> mReadyReq = new LinkedHashMap<>();

    private CosRequestQueue() {

    }

    /**
     * 生成签名
     */
    private static String generateSign(Map<String, String> params) {
        // Values are concatenated in ascending key order, with null as empty and with no keys or
        // separators. The app key is appended and the whole string is hashed with MD5. For
        // example, {uuid=x, t=9} gives "9x" plus the app key.
        List<String> sortList = new ArrayList<>(params.keySet());
        Collections.sort(sortList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        StringBuilder builder = new StringBuilder();
        for (String key : sortList) {
            builder.append(params.get(key) == null ? "" : params.get(key));
        }
        String waitSign = builder.append(SdkConfig.getInstance().getAppKey()).toString();
        return Md5Util.md5(waitSign);
    }

    public static HttpEngine getDownloadHttpEngine(String uuid) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("uid", GameUserInfoHolder.getInstance().getGameUserInfoBean(SdkConfig.getInstance().getAppContext()).getUid());
        params.put("appId", SdkConfig.getInstance().getAppId());
        params.put("channel", String.valueOf(SdkConfig.getInstance().getMode()));
        params.put("t", String.valueOf(System.currentTimeMillis()));
        // sign is computed before it is put into the map, so it is not part of its own input. The
        // timestamp t makes each call's sign different.
        params.put("sign", generateSign(params));

        // A non-https asset URL is replaced with the COS host plus "/api/asset/get". Because the
        // field is static, the replacement also applies to all later calls.
        if(!CosRequestFactory.assetGetUrl.startsWith("https://")){
            CosRequestFactory.assetGetUrl = DomainManager.getInstance().getCosHost() + "/api/asset/get";
        }
        return new HttpEngine(CosRequestFactory.assetGetUrl
                , HttpEngine.Method.POST).setParams(params);
    }

    public static CosRequestQueue getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private <K, V> Map.Entry<K, V> getTailByReflection(LinkedHashMap<K, V> map) {
        try {
            Field tail = map.getClass().getDeclaredField("tail");
            tail.setAccessible(true);
            return (Map.Entry<K, V>) tail.get(map);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Used by finish to requeue a waiting entry together with its whole callback list. If slots
     * are still full, the list is merged into any entry already waiting under the same key.
     */
    private synchronized void request(final CosDownloadBean downloadBean, final List<DownloadCallback> callbacks) {
        if (callbacks == null || callbacks.size() == 0) {
            return;
        }
        // The key is the direct url for ready addresses, and otherwise businessType and uuid
        // joined as strings.
        String key = downloadBean.downUrlAddress ? downloadBean.url : downloadBean.businessType + downloadBean.uuid;
        if (mRunningReq.size() >= RUNNING_CONNECTION) {
            Pair<CosDownloadBean, List<DownloadCallback>> downloadBeanListPair = mReadyReq.get(key);
            if (downloadBeanListPair != null) {
                downloadBeanListPair.second.addAll(callbacks);
            } else {
                List<DownloadCallback> callbackList = new ArrayList<>(callbacks);
                mReadyReq.put(key, new Pair<>(downloadBean, callbackList));
            }
        } else {
            mRunningReq.put(key, downloadBean);
            startRequest(downloadBean, callbacks);
        }
    }

    /**
     * Runs on a pool thread. When downUrlAddress is set, each callback gets onSuccess("") and no
     * HTTP call is made. Otherwise a signed POST is sent, and each callback gets the returned url
     * or a failure.
     */
    private void startRequest(final CosDownloadBean downloadBean, final List<DownloadCallback> callbacks) {
        if (callbacks != null && callbacks.size() > 0) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!downloadBean.downUrlAddress) {
                            getDownloadHttpEngine(downloadBean.uuid).execute(new HttpCallback<String>() {
                                @Override
                                public void onResponse(String result) {
                                    Logger.e( "CosRequestQueue onResponse ---- thread name = " + Thread.currentThread().getName() + ", control = " + callbacks.size() + ", result = " + result);
                                    BaseHttpResponse<DownloadResult> downloadResultBaseHttpResponse = JsonUtils.fromJson(result, new TypeToken<BaseHttpResponse<DownloadResult>>() {
                                    }.getType());
                                    Logger.e("CosRequestQueue response = " + downloadResultBaseHttpResponse + ", response.getCode() = " + (downloadResultBaseHttpResponse == null ? null : downloadResultBaseHttpResponse.getCode()));
                                    // onSuccess is called only when the body parses, its code is 0
                                    // and its url is non-empty. Every other outcome gives
                                    // onFailure(null), and a transport error passes its Throwable.
                                    if (downloadResultBaseHttpResponse != null && downloadResultBaseHttpResponse.getCode() == 0) {
                                        Logger.e("CosRequestQueue response.getResult() = " + downloadResultBaseHttpResponse.getResult());
                                        if (downloadResultBaseHttpResponse.getResult() != null && !TextUtils.isEmpty(downloadResultBaseHttpResponse.getResult().getUrl())) {
                                            Logger.e("CosRequestQueue control = " + callbacks.size());

                                            for (DownloadCallback downloadCallback : callbacks) {
                                                downloadCallback.onSuccess(downloadResultBaseHttpResponse.getResult().getUrl());
                                            }

                                        } else {
                                            for (DownloadCallback downloadCallback : callbacks) {
                                                downloadCallback.onFailure(null);
                                            }
                                        }
                                    } else {
                                        for (DownloadCallback downloadCallback : callbacks) {
                                            downloadCallback.onFailure(null);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    for (DownloadCallback downloadCallback : callbacks) {
                                        downloadCallback.onFailure(t);
                                    }
                                }
                            });
                        } else {
                            for (DownloadCallback downloadCallback : callbacks) {
                                downloadCallback.onSuccess("");
                            }
                        }
                    } finally {
                        Logger.e("CosRequestQueue finally ---- thread name = " + Thread.currentThread().getName());
                        // Runs even if execute or a callback throws, so the key is always released
                        // and the next waiting entry is pulled.
                        finish(downloadBean);
                    }
                }
            });
        }
        // This logs even when no task was submitted because callbacks were empty.
        Logger.e("CosRequestQueuemExecutor -----" + mExecutor.getTaskCount());
    }

    /**
     * Computes the key the same way request does. It removes that key, then serves at most one
     * waiting entry. For example, with A to E running and F then G waiting, finishing A leaves
     * four running, so G starts before F.
     */
    public synchronized void finish(CosDownloadBean request) {
        String key = request.downUrlAddress ? request.url : request.businessType + request.uuid;
        if (mRunningReq.size() > 0) {
            mRunningReq.remove(key);
        }
        // If five or more keys are still marked running after the removal, every running mark is
        // dropped, so the next requests start at once.
        if (mRunningReq.size() >= RUNNING_CONNECTION) {
            mRunningReq.clear();
        }
        Logger.e( "CosRequestQueue finish---- mReadyReq.size() = " + mReadyReq.size() + ", mRunningReq.size() = " + mRunningReq.size());
        if (mReadyReq.size() > 0) {
            // getTail returns the most recently inserted waiting key. The entry is removed before
            // it is requeued; otherwise it would stay waiting and could be started a second time.
            Map.Entry<String, Pair<CosDownloadBean, List<DownloadCallback>>> newest = getTail(mReadyReq);
            if (newest != null) {
                mReadyReq.remove(newest.getKey());
                request(newest.getValue().first, newest.getValue().second);
            }
        }
    }

    /**
     * Counts the pool's threads that are actively running tasks, not the keys in mRunningReq.
     */
    public int getRunningTask() {
        return mExecutor.getActiveCount();
    }

    /**
     * 获取LinkedHashMap中的尾部元素
     */
    public <K, V> Map.Entry<K, V> getTail(LinkedHashMap<K, V> map) {
        // Walks the whole map to reach its last entry and returns null when the map is empty.
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        Map.Entry<K, V> tail = null;
        while (iterator.hasNext()) {
            tail = iterator.next();
        }
        return tail;
    }


    /**
     * A null callback is ignored. While five keys are running, a request for a key that is already
     * waiting only adds its callback to that key's list.
     */
    public synchronized void request(final CosDownloadBean downloadBean, DownloadCallback callback) {
        if (callback == null) {
            return;
        }
        String key = downloadBean.downUrlAddress ? downloadBean.url : downloadBean.businessType + downloadBean.uuid;
        Logger.e( "CosRequestQueue key = " + key + ", mRunningReq.size() = " + mRunningReq.size());
        if (mRunningReq.size() >= RUNNING_CONNECTION) {
            Pair<CosDownloadBean, List<DownloadCallback>> downloadBeanListPair = mReadyReq.get(key);
            if (downloadBeanListPair != null) {
                downloadBeanListPair.second.add(callback);
            } else {
                // With 100 keys already waiting, the oldest entry is removed first. Its callbacks
                // are told that it failed.
                if (mReadyReq.size() >= READY_REQUEST) {
                    // The first entry of the insertion-ordered map is the oldest. Its callbacks
                    // run on the caller's thread while the lock is held.
                    for (DownloadCallback dropped : mReadyReq.remove(
                            mReadyReq.entrySet().iterator().next().getKey()
                    ).second) {
                        dropped.onFailure(null);
                    }
                }
                List<DownloadCallback> callbackList = new ArrayList<>();
                callbackList.add(callback);
                mReadyReq.put(key, new Pair<>(downloadBean, callbackList));
            }
        } else {
            // The key is marked running before the task is submitted, so concurrent callers see
            // the slot as taken.
            mRunningReq.put(key, downloadBean);
            List<DownloadCallback> callbacks = new ArrayList<>();
            callbacks.add(callback);
            Logger.d("CosRequestQueue startRequest.");
            startRequest(downloadBean, callbacks);
        }
    }

    /**
     * onSuccess receives the resolved url, or "" when the bean already held its address. onFailure
     * receives the HTTP error, or null for a bad response or an evicted request.
     */
    public interface DownloadCallback {
        void onSuccess(String url);

        void onFailure(Throwable t);
    }

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final CosRequestQueue INSTANCE = new CosRequestQueue();
    }
}
