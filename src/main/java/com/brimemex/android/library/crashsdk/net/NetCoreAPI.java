/*
 * Single-instance network layer of the crash SDK, where one OkHttpClient with retry, logging and
 * platform TLS checks carries every request. CrashCore.sUserStrategy must hold the app ID before
 * this class loads. initNet then sets the start and attach URLs, and initApp posts device data to
 * start and keeps the temporary COS credentials and bucket settings in shared fields. reportCrash
 * PUTs a crash file to COS with a signed Authorization header. CosUploadCallback continues with
 * uploadExtraFile for the env file, and PostUploadCallback then posts the attach request linking
 * the uploaded paths to the report.
 */
package com.brimemex.android.library.crashsdk.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.squareup.moshi.Moshi;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.brimemex.android.library.crashsdk.log.Logger;
import com.brimemex.android.library.crashsdk.net.json.CosCredentialsJSON;
import com.brimemex.android.library.crashsdk.net.json.PostInitJSON;
import com.brimemex.android.library.crashsdk.net.json.ResponseJSON;
import com.brimemex.android.library.crashsdk.sys.CrashCore;
import com.brimemex.android.library.crashsdk.utils.CodecUtils;
import com.brimemex.android.library.crashsdk.utils.DeviceUtils;
import com.brimemex.android.library.crashsdk.utils.EnvironmentUtils;
import com.brimemex.android.library.crashsdk.utils.FileUtils;
import com.brimemex.android.library.crashsdk.utils.HashUtils;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * CrashSDK网络接口底层接口
 */
public enum NetCoreAPI {

    INSTANCE;

    /**
     * Package-visible so CosUploadCallback and PostUploadCallback log under the same tag.
     */
    static Logger logger = Logger.getLogger("CrashSDK." + NetCoreAPI.class.getSimpleName());

    /**
     * Built once when the class initializes, so the app ID must already be set in
     * CrashCore.sUserStrategy, and a later change to it is not picked up.
     */
    private static String appQuery = "?appId=" + CrashCore.sUserStrategy.getAppID();
    /**
     * Both URLs stay null until initNet runs; attachUrl is package-visible because
     * PostUploadCallback posts to it.
     */
    private static String startUrl;
    static String attachUrl;


    // 请求体类型
    public static final MediaType MEDIA_TYPE_OCTETSTREAM = MediaType.parse("application/octet-stream");
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");


    /**
     * Shared with PostUploadCallback, which enqueues the attach request on this same client.
     */
    OkHttpClient mOkHttpClient;
    /**
     * Set only when initApp receives a non-empty credential string; the signing methods and the
     * security-token header read it, so uploads depend on a successful init.
     */
    CosCredentialsJSON cosCredentialsJSON;
    /**
     * Written by reportCrash for each report and read afterwards by the signature and by
     * uploadExtraFile, so an extra file goes to the host of the most recent report.
     */
    String host;
    /**
     * Holds cosCredential, storagePath, region and bucketName; initApp writes all four together,
     * so a non-null bucketName means cosCredentialsJSON was set.
     */
    private final HashMap<String, Object> cosUserData = new HashMap<>();

    /**
     * Both branches use the same timeouts, interceptors and TLS specs. On API 21 and above the
     * platform trust manager and hostname check are wired directly; below that,
     * PlatformTrustManager forwards every check to the same platform trust manager.
     */
    NetCoreAPI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // RetryInterceptor is an application interceptor wrapping the whole call, while
            // NetLoggingInterceptor is a network interceptor, so each retry attempt is logged on
            // its own.
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .writeTimeout(15, TimeUnit.SECONDS)//设置写的超时时间
                    .readTimeout(15, TimeUnit.SECONDS)//设置读取超时时间


                    .addNetworkInterceptor(new NetLoggingInterceptor()) //日志拦截器
                    .addInterceptor(new RetryInterceptor(3))  //重试拦截器

                    .connectionSpecs(Arrays.asList(
                            ConnectionSpec.MODERN_TLS,
                            ConnectionSpec.COMPATIBLE_TLS))
                    .sslSocketFactory(createSSLSocketFactory(), createTrustManager())//系统默认证书校验
                    .hostnameVerifier(createHostnameVerifier())//系统默认域名校验

                    .build();

        } else {
            // One instance goes both to the SSL context and to OkHttp, so the socket and OkHttp
            // check certificates with the same trust manager.
            final PlatformTrustManager platformTrustManager = new PlatformTrustManager();

            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .writeTimeout(15, TimeUnit.SECONDS)//设置写的超时时间
                    .readTimeout(15, TimeUnit.SECONDS)//设置读取超时时间


                    .addNetworkInterceptor(new NetLoggingInterceptor()) //日志拦截器
                    .addInterceptor(new RetryInterceptor(3))  //重试拦截器

                    .connectionSpecs(Arrays.asList(
                            ConnectionSpec.MODERN_TLS,
                            ConnectionSpec.COMPATIBLE_TLS))
                    .sslSocketFactory(createPlatformSSLFactory(platformTrustManager), platformTrustManager)
                    .hostnameVerifier(createPlatformHostnameVerifier())

                    .build();


        }


    }

    /**
     * 初始化：向服务器请求 COS 上传配置
     *
     * @param context  context
     * @param callback InitCallback 接口回调
     */

    public void initApp(Context context, final InitCallback callback) {

        // startUrl comes from initNet, which has to run before this method.
        PostInitJSON bodyJSON = JSONAPI.generatePostInitJSON(context);

        Request request = new Request.Builder()
                .url(startUrl)
                .post(FormBody.create(MEDIA_TYPE_JSON,
                        JSONAPI.generatePostInitJSON2String(bodyJSON)))
                .build();

        // The call runs asynchronously; both callback methods run on an OkHttp worker thread, not
        // the caller's thread.
        mOkHttpClient.newCall(request)
                .enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        logger.error("/Init.OkHttpClient.onFailure：" + e.getMessage());
                        callback.onFailure(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // A non-2xx status is closed and reported as a failure.
                        if (!response.isSuccessful()) {
                            response.close();
                            // Going through onFailure passes the status message on to
                            // callback.onFailure, the same way as a network error.
                            onFailure(call, new IOException("/Init.Unexpected code " + response.message()));
                            return;
                        }

                        // string() reads the whole body and closes it, so the body cannot be read
                        // a second time below.
                        final String result = response.body().string();

                        // 响应体包含临时密钥，不写入日志
                        logger.log("/Init.OkHttpClient.onResponse：" + response.code());

                        ResponseJSON responseJSON = new Moshi.Builder().build().adapter(ResponseJSON.class).fromJson(result);

                        // A non-zero code is a server-side rejection: the server's message becomes
                        // the failure reason and no credentials are stored.
                        if (responseJSON.getCode() != 0) {
                            callback.onFailure(responseJSON.getMessage());
                            return;
                        }

                        String cosCredential = responseJSON.getData().getCosCredential();
                        // Without a credential string the COS settings are left as they were, yet
                        // onSuccess is still called; on a first init this leaves bucketName unset,
                        // so a later reportCrash sends nothing.
                        if (!TextUtils.isEmpty(cosCredential)) {
                            cosCredentialsJSON = new Moshi.Builder().build().adapter(CosCredentialsJSON.class).fromJson(cosCredential);

                            logger.log("/Init.CosCredentialString：******");

                            cosUserData.put("cosCredential", cosCredentialsJSON);
                            cosUserData.put("storagePath", responseJSON.getData().getStoragePath());
                            cosUserData.put("region", responseJSON.getData().getRegion());
                            cosUserData.put("bucketName", responseJSON.getData().getBucketName());

                        } else {
                            logger.log("/Init.CosConfig：NULL or ERROR.");
                        }

                        callback.onSuccess(responseJSON);
                    }
                });
    }


    /**
     * Builds both endpoints from the chosen region as base + "/start" + appQuery and base +
     * "/attach" + appQuery; with app ID A1 the start URL ends in "/start?appId=A1".
     */
    public void initNet(Net net) {
        startUrl = net.getURL() + "/start" + appQuery;
        attachUrl = net.getURL() + "/attach" + appQuery;
    }

    /**
     * Builds the COS object key for the crash file, signs a PUT with the temporary credentials and
     * enqueues it; CosUploadCallback handles the response and carries map, envFile and eventType
     * on to the extra upload.
     */
    public void reportCrash(final Context context, final int eventType, File file, final File envFile, final Map<String, Object> map, final InitCallback callback) {

        String bucket = (String) cosUserData.get("bucketName");
        String region = (String) cosUserData.get("region");

        // The first eight characters of the file name become a path segment; a name shorter than
        // eight characters makes substring throw StringIndexOutOfBoundsException.
        String prefixString = file.getName().substring(0, 8);
        String postfixString = FileUtils.getFileSuffix(file);
        // logId depends only on app ID, device ID and file name, so the same file from the same
        // device yields the same object key.
        String logId = HashUtils.hash(CrashCore.sUserStrategy.getAppID() + DeviceUtils.getDeviceId(context) + file.getName());
        // storagePath is joined with no separator, so it must end with one. With storagePath
        // "logs/", file "abcdefgh.txt", event type 2 and app ID A1, the key is
        // "logs/android/abcdefgh/2/A1/" + logId + the suffix from FileUtils.getFileSuffix.
        String cosPath = cosUserData.get("storagePath")
                + "android" + File.separator
                + prefixString + File.separator
                + eventType + File.separator    /* 事件类型 */
                + CrashCore.sUserStrategy.getAppID()  /* appID */
                + File.separator + logId
                + postfixString;


        // Computed once because the same value goes into the Content-MD5 header and into the
        // signed header string, and the two must agree.
        String fileContentMD5 = CodecUtils.contentMd5(file);

        // Bucket and region exist only after an init that returned credentials; without them no
        // request is sent.
        if (null != bucket && null != region) {
            // Virtual-host style COS host, kept in the host field because buildStringToSign and
            // uploadExtraFile read it from there.
            host = "${bucket}.cos.${region}.myqcloud.com".replace("${bucket}", bucket).replace("${region}", region);

            Headers headers = new Headers.Builder()
                    .add("Host", host)
                    .add("Content-Type", MEDIA_TYPE_OCTETSTREAM.toString())
                    .add("Content-Length", "" + file.length())
                    .add("Content-MD5", fileContentMD5)

                    //构建签名
                    .add("Authorization", buildAuthorization(file, fileContentMD5, cosPath))
                    .add("x-cos-security-token", cosCredentialsJSON.getCredentials().getSessionToken())

                    .build();

            Request cosRequest = new Request.Builder()
                    .url("https://" + host + "/" + cosPath)
                    .headers(headers)
                    .put(FormBody.create(MEDIA_TYPE_OCTETSTREAM, file))
                    .build();


            // CosUploadCallback gets envFile as the extra file to upload once the crash file has
            // succeeded.
            mOkHttpClient.newCall(cosRequest)
                    .enqueue(new CosUploadCallback(this, map, cosPath, context, envFile, eventType, callback));
        }

    }

    /**
     * 第一步:生成SignKey
     */
    private String buildSignKey() {
        // The sign key is the HMAC of the sign time range keyed with the temporary secret key,
        // passed through CodecUtils.encode; it is null if the HMAC returns null.
        final String tmpSecretKey = cosCredentialsJSON.getCredentials().getTmpSecretKey();
        byte[] signKeyBytes = CodecUtils.hmac(getSignTimeRange(), tmpSecretKey);
        String signKey = null;
        if (signKeyBytes != null) {
            signKey = new String(CodecUtils.encode(signKeyBytes));
        }
        return signKey;
    }

    /**
     * SignTime
     */
    private String getSignTimeRange() {
        // Credential start and expiry joined by a semicolon, so 1000 and 4600 give "1000;4600"; it
        // serves as both q-sign-time and q-key-time.
        return cosCredentialsJSON.getStartTime() + ";" + cosCredentialsJSON.getExpiredTime();
    }


    /**
     * 第二步:对待签名字符串签名
     */
    private String hmacSha1Hex(String toSign, String signKey) {
        // Returns an empty string instead of null when the HMAC fails, so the Authorization header
        // can still be built.
        byte[] result = CodecUtils.hmac(toSign, signKey);
        String signature = "";
        if (result != null) {
            signature = new String(CodecUtils.encode(result));
        }
        return signature;
    }


    /**
     * 第三步:builderStringToSign
     */
    private String buildStringToSign(File file, String fileContentMD5, String cosPath) {
        StringBuilder formatString = new StringBuilder();
        // The string to sign has three newline-terminated lines: the algorithm, the time range,
        // and the digest of the HTTP string.
        formatString.append("sha1").append("\n");
        formatString.append(getSignTimeRange()).append("\n");

        String formatMethod = "put";
        // The object key is encoded with a leading slash because it is signed as a URI path.
        String formatURI = CodecUtils.encodePath("/" + cosPath);
        String formatParamList = "";
        // Header names are lowercase and in the same order as q-header-list in buildAuthorization.
        // Their values must equal what the request sends, so Content-Length, Content-MD5 and Host
        // here match the real headers.
        String formatHeaders = "content-length=" + file.length() + "&content-md5="
                + CodecUtils.urlEncode(fileContentMD5) + "&host=" + host;

        formatString.append(CodecUtils.digest(
                CodecUtils.digest(formatMethod + "\n" + formatURI + "\n" + formatParamList + "\n" + formatHeaders
                        + "\n"))).append("\n");

        return formatString.toString();
    }

    /**
     * 第四步:第二步+第三步 生成 cosSign
     */
    private String buildSignature(File file, String fileContentMD5, String cosPath) {
        // The string to sign is HMAC'd with the sign key; both come from the same
        // cosCredentialsJSON time range.
        String stringToSign = buildStringToSign(file, fileContentMD5, cosPath);
        String signKey = buildSignKey();
        return hmacSha1Hex(stringToSign, signKey);
    }

    /**
     * buildAuthorization
     */
    private String buildAuthorization(File file, String fileContentMD5, String cosPath) {
        // q-header-list names the headers signed in buildStringToSign, and q-url-param-list is
        // empty because the PUT carries no query parameters.
        return "q-sign-algorithm=sha1&q-ak=" + cosCredentialsJSON.getCredentials().getTmpSecretId()
                + "&q-sign-time=" + getSignTimeRange() + "&q-key-time=" + getSignTimeRange()
                + "&q-header-list=content-length;content-md5;host&q-url-param-list=&q-signature="
                + buildSignature(file, fileContentMD5, cosPath);
    }


    /**
     * Calls the listener once on every path; an env file that cannot be read counts as a failed
     * extra upload.
     */
    final void uploadExtraFile(Context context, File file, Map<String, Object> map, ExtraUploadListener listener) {
        // A null or missing file skips the upload and reports failure at once.
        if (null != file && file.exists()) {


            String prefixString = file.getName().substring(0, 8);
            FileUtils.getFileSuffix(file);
            String logId = HashUtils.hash(CrashCore.sUserStrategy.getAppID() + DeviceUtils.getDeviceId(context) + file.getName());

            String extraFileName;
            try {
                // The object's file name comes from the extraFileName field of the JSON read from
                // the map's "envFile" entry; a read or parse error reports failure without
                // uploading.
                extraFileName = EnvironmentUtils.readJson((File) map.get("envFile")).optString("extraFileName");
            } catch (Exception e) {
                e.printStackTrace();
                listener.onExtraUploaded(false);
                return;
            }
            // Laid out like the crash key but under an "extraFile" prefix, without the event type,
            // and with logId as a folder: storagePath + "extraFile/android/" + prefix + "/" +
            // appId + "/" + logId + "/" + extraFileName.
            String envFileUrl = cosUserData.get("storagePath") + "extraFile" + File.separator + "android" + File.separator + prefixString + File.separator + CrashCore.sUserStrategy.getAppID() + File.separator + logId + File.separator + extraFileName;


            String fileContentMD5 = CodecUtils.contentMd5(file);

            // host is the field set by reportCrash, so reportCrash must have run for this report
            // first.
            Headers headers = new Headers.Builder()
                    .add("Host", host)
                    .add("Content-Type", MEDIA_TYPE_OCTETSTREAM.toString())
                    .add("Content-Length", "" + file.length())
                    .add("Content-MD5", fileContentMD5)

                    //构建签名
                    .add("Authorization", buildAuthorization(file, fileContentMD5, envFileUrl))
                    .add("x-cos-security-token", cosCredentialsJSON.getCredentials().getSessionToken())

                    .build();

            Request cosRequest = new Request.Builder()
                    .url("https://" + host + "/" + envFileUrl)
                    .headers(headers)
                    .put(FormBody.create(MEDIA_TYPE_OCTETSTREAM, file))
                    .build();

            mOkHttpClient.newCall(cosRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    logger.log("/Upload.COS.Extra.Result：fail" + e.getMessage());
                    listener.onExtraUploaded(false);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Same success test as CosUploadCallback uses for the crash file.
                    if (response.isSuccessful() && response.header("x-cos-trace-id") == null) {
                        logger.log("/Upload.COS.Extra.Result：success");
                        // The path is added only on success, so the attach body built by
                        // PostUploadCallback holds extraFilePath only when this upload went
                        // through.
                        map.put("extraFilePath", envFileUrl);
                        listener.onExtraUploaded(true);
                    } else {
                        logger.log("/Upload.COS.Extra.Result：fail code = " + response.code() + " request id = " + response.header("x-cos-request-id") + " trace-id = " + response.header("x-cos-trace-id"));
                        listener.onExtraUploaded(false);
                    }
                }
            });

        } else {
            logger.log("/ExtraFile is null or !exists");
            listener.onExtraUploaded(false);
        }
    }

    /**
     * Forwards every check to the platform default X509 trust manager; if none was found, client
     * and server checks throw and no issuers are reported.
     */
    class PlatformTrustManager implements X509TrustManager {

        /**
         * Looked up once, when this manager is created.
         */
        private final X509TrustManager defaultTrustManager = createTrustManager();

        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                                       String authType) throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager available");
            }
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                       String authType) throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager available");
            }
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            if (defaultTrustManager == null) {
                return new X509Certificate[0];
            }
            return defaultTrustManager.getAcceptedIssuers();
        }
    }

    /**
     * Rejects empty host names and otherwise defers to HttpsURLConnection's default verifier.
     */
    private HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (TextUtils.isEmpty(hostname)) {//如果服务器返回的域名为空
                    return false;//不允许访问网络
                }

                // The list is empty, so contains is always false and the default verifier alone
                // decides.
                List<String> trustHostnames = Arrays.asList();
                return !trustHostnames.contains(hostname)
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * 系统默认的证书校验
     */
    private X509TrustManager createTrustManager() {
        // Returns the first X509TrustManager from a factory initialized with the system key store,
        // or null if there is none or setup throws.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default CA certificates.
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * TLS socket factory backed by the platform trust manager; returns null if the context cannot
     * be created or initialized.
     */
    private SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{createTrustManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

    /**
     * Keeps the same hostname rules on every API level.
     */
    protected HostnameVerifier createPlatformHostnameVerifier() {
        return createHostnameVerifier();
    }

    /**
     * Like createSSLSocketFactory but with the given wrapper, and any exception yields null.
     */
    protected SSLSocketFactory createPlatformSSLFactory(PlatformTrustManager platformTrustManager) {
        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{platformTrustManager}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }

    /**
     * Server regions whose base URL initNet uses to build the start and attach endpoints.
     */
    public enum Net {

        NET_MAINLAND("https://dlog.mainland.example"),
        NET_OVERSEA("https://dlog.overseas.example");

        private final String URL;

        Net(String URL) {
            this.URL = URL;
        }

        public String getURL() {
            return URL;
        }
    }

}
