/*
 * Checks that a game's resource update URLs can be reached and sends their MD5 values to the
 * server for verification, then reports one result code through a callback. startCheck stores the
 * ids and queues runCheck on the executor. runCheck fetches a game id, then the update config with
 * up to three URLs, and passes each URL to checkDomain. checkDomain resolves hosts that are not IP
 * literals and hands the URL to checkUrl, which downloads the body, records an UrlCheckResult and,
 * while everything has succeeded, adds its MD5 to md5List. The shared allReachable flag decides
 * whether those MD5s are sent for verification before notifyResult posts the outcome through the
 * handler.
 */
package com.tortatix.dfga.sdk.netcheck.task;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.bean.UrlCheckResult;
import com.tortatix.dfga.sdk.common.SignUtil;
import com.tortatix.dfga.sdk.http.ApiClient;
import com.tortatix.dfga.sdk.http.HttpRequest;
import com.tortatix.dfga.sdk.netcheck.bean.GameIdBean;
import com.tortatix.dfga.sdk.netcheck.bean.GameUpdateCfgBean;
import com.tortatix.dfga.sdk.netcheck.bean.ResponseBean;
import com.tortatix.dfga.sdk.netcheck.dns.DnsResolver;
import com.tortatix.dfga.sdk.util.Logger;
import com.tortatix.dfga.sdk.util.Md5Util;
import com.tortatix.dfga.sdk.util.NetworkUtil;
import com.tortatix.dfga.sdk.util.StringUtil;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 资源更新地址域名的连通性及MD5检测任务
 */
public class UrlCheckTask extends BaseCheckTask {
    /**
     * Collects each address text that resolveDomain produces; a cached host's addresses are
     * appended again each time it is reused.
     */
    private List<String> hostAddresses = new ArrayList<>();
    /**
     * Filled by the DNS lookup of resolvedHost and reused only for that same host; another host
     * is looked up anew.
     */
    private InetAddress[] resolvedAddresses;
    /**
     * Set after every fresh lookup, even one that returned no addresses; the cache is used only
     * when resolvedAddresses is also non-null, so a host that failed is looked up again.
     */
    private String resolvedHost;
    /**
     * Created anew at the start of each runCheck, so one run's MD5s never mix with another's;
     * checkUrl adds to it only while allReachable holds, in the order the URLs are checked.
     */
    private List<String> md5List;
    /**
     * Holds one entry per URL that reached checkUrl, reachable or not, and this same list is
     * handed to the callback; it is not recreated per run.
     */
    private List<UrlCheckResult> checkResults = new ArrayList<>();
    /**
     * Starts true and is only ever set to false; one unresolved host, empty body or DNS error
     * makes the run end with 9000012 and stops MD5 collection for every later URL.
     */
    private boolean allReachable = true;
    private CheckCallback callback;

    /**
     * result is 9000000 when the verification call answers with code 0, 9000013 when it answers
     * with another code, and 9000012 when a URL failed or the verification call returned null.
     */
    public interface CheckCallback {
        void onCheckFinished(Context context, int gameType, String gameName, int result, List<UrlCheckResult> checkResults);
    }

    public UrlCheckTask(Context context) {
        super(context);
    }

    public void startCheck(int appId, final String gameName, final CheckCallback callback) {
        // appId holds the id derived by SignUtil, while gameType keeps the caller's raw value as
        // text; notifyResult parses gameType back to an int for the callback.
        this.appId = String.valueOf(SignUtil.getAppId(context, appId));
        this.gameType = String.valueOf(appId);
        this.callback = callback;
        this.gameName = gameName;
        // runCheck does network and DNS work that waits for replies, so it runs on the executor
        // rather than on the caller's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runCheck();
            }
        });
    }

    private void runCheck() {
        ResponseBean<GameIdBean> gameIdBeanResponseBean = ApiClient.requestGameId(context, appId, gameType);
        // When the game id or the update config cannot be fetched, only a log line is written and
        // the callback is never invoked.
        if (null != gameIdBeanResponseBean && null != gameIdBeanResponseBean.getData()) {
            gameId = gameIdBeanResponseBean.getData().getGameId();
            ResponseBean<GameUpdateCfgBean> updCfgResponseBean = ApiClient.requestGameUpdateConfig(context, gameId);
            if (null != updCfgResponseBean && null != updCfgResponseBean.getData()) {
                GameUpdateCfgBean gameUpdateCfgBean = updCfgResponseBean.getData();
                String urlHead = gameUpdateCfgBean.getFirstUrl();
                String urlSec = gameUpdateCfgBean.getSecondUrl();
                String urlThird = gameUpdateCfgBean.getThirdUrl();
                md5List = new ArrayList<String>();
                // An empty URL is skipped with no result entry, so md5List can hold fewer than
                // three values.
                checkDomain(urlHead);
                checkDomain(urlSec);
                checkDomain(urlThird);

                if (allReachable) {
                    ResponseBean<Object> objectResponseBean = ApiClient.verifyMd5(context, gameId, md5List);
                    if (null != objectResponseBean) {
                        Logger.error(objectResponseBean.toString());
                        if (objectResponseBean.getCode() == 0 && allReachable) {
                            // 成功
                            notifyResult(9000000);
                        } else {
                            notifyResult(9000013);
                        }
                    } else {
                        notifyResult(9000012);
                    }
                } else {
                    notifyResult(9000012);
                }
            } else {
                Logger.error("get game update config failed");
            }
        } else {
            Logger.error("get gameId failed");
        }
    }

    private void checkDomain(String url) {
        if (!TextUtils.isEmpty(url)) {
            String currentHost = StringUtil.getHost(url);
            Logger.debug("GetFileMD5Task host: " + currentHost);
            // IP-literal hosts skip resolution and go straight to checkUrl.
            if (!StringUtil.isIpAddress(currentHost)) {
                String currentHostAddr = resolveDomain(currentHost);
                if (TextUtils.isEmpty(currentHostAddr)) {
                    Logger.error(" 域名解析有问题，请联系ISP供应商客服");
                    // The run goes on with the remaining URLs and ends unverified (9000012), with
                    // its one callback.
                    allReachable = false;
                    return;
                }
            }
            checkUrl(url);
        }
    }

    // 解析域名
    private String resolveDomain(String currentHost) {

        StringBuilder sBuilder = new StringBuilder();
        StringBuilder sBuilder_err = new StringBuilder();// dns 错误和web 错误导致未解析出数据
        String firstAddress = null;
        // Reuses the previous lookup when the same host comes again, so two config URLs on one
        // host are resolved only once.
        if (resolvedAddresses != null && currentHost.equals(resolvedHost)) {
            for (InetAddress addr : resolvedAddresses) {
                hostAddresses.add(addr.getHostAddress());
                sBuilder.append(addr.getHostAddress());
                sBuilder.append(",");
            }
            // Dropping the last character removes the trailing comma: "a,b," becomes "a,b", whose
            // first element is returned.
            String addresses = sBuilder.substring(0, sBuilder.length() - 1);
            Logger.debug("domain---------" + currentHost + "\tDNS parse result:  " + addresses);
            sBuilder_err.append(addresses);

            if (addresses != null && addresses.split(",").length > 0) {
                firstAddress = addresses.split(",")[0];
            }
        } else {
            // A fresh lookup stores its addresses and host so that the cache branch above can
            // serve the next call for this host.
            Map<String, Object> dnsMap = DnsResolver.resolve(currentHost);
            String dnsParseTime = (String) dnsMap.get("useTime");
            resolvedAddresses = (InetAddress[]) dnsMap.get("remoteInet");

            Map<String, Object> dnsMap2 = DnsResolver.resolve(currentHost);
            String dnsParseTime2 = (String) dnsMap2.get("useTime");
            resolvedAddresses = (InetAddress[]) dnsMap2.get("remoteInet");
            resolvedHost = currentHost;

            if (resolvedAddresses != null) {
                for (InetAddress addr : resolvedAddresses) {
                    hostAddresses.add(addr.getHostAddress());
                    sBuilder.append(addr.getHostAddress());
                    sBuilder.append(",");
                }
                String addresses = sBuilder.substring(0, sBuilder.length() - 1);
                if (addresses != null && addresses.split(",").length > 0) {
                    firstAddress = addresses.split(",")[0];
                }
            } else {

                // With no addresses firstAddress stays null, which checkDomain treats as a
                // resolution failure.
                sBuilder_err.append("DNS error");
                Logger.error("parseDomain ---- " + "域名解析有问题，请联系ISP供应商客服" + "111");
            }

        }
        Logger.debug("dns check parse domain-----------" + sBuilder_err.toString());
        return firstAddress;
    }

    private void checkUrl(String url) {
        HttpRequest request = new HttpRequest(url, HttpRequest.HttpMethod.GET);
        String responseUrlRemote = request.setContext(context).execute();
        Logger.error("" + (responseUrlRemote == null ? 0 : responseUrlRemote.length()));
        // A null or empty body counts as unreachable, but the URL is still resolved and recorded
        // below.
        if (TextUtils.isEmpty(responseUrlRemote)) {
            allReachable = false;

        }
        String url_resolve_ip = resolveUrlIps(url);
        if (TextUtils.equals(url_resolve_ip, "DNS error")) {
            allReachable = false;
        }
        // An IP-based URL already contains its own address, and a malformed one may have no host,
        // so no separate resolved IP is reported for either.
        if (url_resolve_ip == null || url.contains(url_resolve_ip)) {
            url_resolve_ip = "";
        }
        // Once any URL has failed, this URL and every later one get an empty MD5, and md5List
        // stops growing.
        if (!allReachable) {
            // 不可达时MD5置空
            checkResults.add(new UrlCheckResult(url, url_resolve_ip, ""));
        } else {
            String md5 = Md5Util.getMd5(responseUrlRemote);
            Logger.debug("url:\t " + url + "\tMd5:" + md5);
            md5List.add(md5);
            checkResults.add(new UrlCheckResult(url, url_resolve_ip, md5));
        }
    }

    /**
     * Returns the host itself for an IP URL, "DNS error" when the host cannot be resolved, the
     * extractHost result (possibly null) for a malformed URL, or else every resolved address
     * joined by StringUtil.join.
     */
    private String resolveUrlIps(String url) {
        Logger.debug("url: [" + url + "]");
        InetAddress[] array;
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(url)) {
            URL urlRemote = null;
            try {
                urlRemote = new URL(url);
                Logger.debug("url URL.getHost()-------" + urlRemote.getHost());
                if (StringUtil.isIpAddress(urlRemote.getHost())) {
                    return urlRemote.getHost();
                } else {
                    array = InetAddress.getAllByName(urlRemote.getHost());
                    Logger.debug("array: [" + Arrays.toString(array) + "]");
                }

            } catch (UnknownHostException e) {
                e.printStackTrace();
                return "DNS error";
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return extractHost(url);
            }
            if (array != null) {
                for (InetAddress inetAddress : array) {

                    list.add(extractHost(urlRemote.getProtocol() + "://" + inetAddress.getHostAddress()));
                }
            }
        }
        Logger.debug("getIpOfUrl list --------" + list.toString());
        Logger.debug("getIpOfUrl list result ---------" + StringUtil.join(list));
        return StringUtil.join(list);
    }

    /**
     * Cuts a URL down to scheme, host and optional port before parsing it with URL, and returns
     * that host, or null when the parse fails.
     */
    private String extractHost(String url) {
        // 正则匹配  提取host
        String regex = "((http|ftp|https)://)(([a-zA-Z0-9._-]+)|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}))(([a-zA-Z]{2,6})|(:[0-9]{1,4})?)";
        // http://wwww.baidu.com
        // zhidao.baidu.com/s
        // 127.0.0.1:8080/baidu/index.html
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);
        if (!matcher.matches()) {
            String[] arr_url = url.split(regex);
            if (arr_url.length > 1) {
                url = url.substring(0, url.length() - arr_url[1].length());
            } else {
                url = arr_url[0];
            }
        }
        URL remoteUrl = null;
        try {
            remoteUrl = new URL(url);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        if (remoteUrl != null) {
            return remoteUrl.getHost();
        }
        return null;
    }

    /**
     * Nothing is delivered while the device is offline, so the caller then gets no callback;
     * otherwise the callback runs through the handler with the accumulated checkResults.
     */
    private void notifyResult(final int result) {
        if (NetworkUtil.isConnected(context)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCheckFinished(context, Integer.parseInt(gameType), gameName, result, checkResults);
                }
            });
        }
    }
}
