/*
 * Shows a consent dialog for the user agreement and personal-information policy, and reports the
 * result to the caller through IUserTermListener. openUserTerm reads a JSON resource from the
 * classpath and looks up its sdkName in CHANNEL_NAME_ID_MAP to get a channel id. If consent is
 * already known, in memory or in SharedPreferences, it calls agree at once. Otherwise it builds a
 * dialog showing that channel's HTML text. Channels 9 and 154 agree on the first tap; every other
 * channel first shows a second page. The disagree button opens an exit prompt, and closing the
 * main dialog without agreeing becomes a disagree callback. All state lives on one singleton
 * shared by the click handlers, so only one dialog flow is tracked at a time.
 */
package com.brimemex.secret.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;

public class UserTermManager {

    private static final String TAG = "UserTerm";

    /**
     * Channel ids whose agree button records consent on the first tap, skipping the second
     * information page. Both values are also case labels in getContentPartByChannel.
     */
    private static final int LAOHU_CHANNEL_ID = 9;
    private static final int YXFJH_CHANNEL_ID = 154;

    /**
     * Used only in the log line in openUserTerm. It is not part of the stored preference key, so
     * changing it does not make users who already agreed see the dialog again.
     */
    private static final String USER_TERM_VERSION_NAME = "USER_TERM_VERSION_NAME_1.22";

    // save user term agree cache
    private static final String USER_TERM_CACHE_FILE = "sp_fatigue_user_term_cache_file";
    /**
     * Boolean key in the private preferences file above. This class only ever writes true to it
     * and never clears it, so once a user agrees on a device the dialog is skipped in every later
     * process.
     */
    private static final String USER_TERM_CACHE_KEY = "sp_fatigue_user_term_agree_key";

    // 默认渠道文案
    private static final String USER_TERM_CONTENT_FIRST =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用星河互娱游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#F23232'><a href=\"https://policy.publisher.example/www/contract.html\" target=\"_blank\"><u>星河互娱游戏用户协议</u></a></font>和<font color='#F23232'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>星河互娱游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过通过联运渠道方账号登录和使用我们的手游服务，该渠道方通过我们的服务收集的个人信息可参见<u><font color='#F23232'><a href=\"https://policy.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河互娱渠道方信息收集与分享情况表\">这里</a></font></u>，并适用该第三方的隐私政策。</p>\n" +
                    "</body>";

    /**
     * Each USER_TERM_CONTENT_FIRST_* string is HTML rendered through Html.fromHtml in
     * loadRequestData. The numeric suffix matches the channel id that selects it in
     * getContentPartByChannel. Link colour comes from the font tags, and the anchors become
     * tappable because loadRequestData sets LinkMovementMethod.
     */
    private static final String USER_TERM_CONTENT_FIRST_233LY_181 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用星河互娱游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#5A90D4'><a href=\"https://policy.publisher.example/www/contract.html\" target=\"_blank\"><u>星河互娱游戏用户协议</u></a></font>和<font color='#5A90D4'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>星河互娱游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过233乐园渠道使用我们的服务，233乐园所收集的您的个人信息参见<u><font color='#5A90D4'><a href=\"https://policy.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河互娱渠道方信息收集与分享情况表\">这里</a></font></u>，并适用233乐园<u><font color='#5A90D4'><a href=\"https://www.233leyuan.com/yhxy.html\" target=\"_blank\" t=\"233乐园用户协议\">用户协议</a></font></u>、<u><font color='#5A90D4'><a href=\"https://www.233leyuan.com/policy.html\" target=\"_blank\" t=\"233乐园隐私政策\">隐私政策</a></font></u>。</p>\n" +
                    "</body>";

    private static final String USER_TERM_CONTENT_FIRST_HONOR_182 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用星河互娱游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#5A90D4'><a href=\"https://policy.publisher.example/www/contract.html\" target=\"_blank\"><u>星河互娱游戏用户协议</u></a></font>和<font color='#5A90D4'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>星河互娱游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过荣耀渠道使用我们的服务，荣耀所收集的您的个人信息参见<u><font color='#5A90D4'><a href=\"https://policy.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河互娱渠道方信息收集与分享情况表\">这里</a></font></u>，并适用<u><font color='#5A90D4'><a href=\"https://agreement.itsec.hihonor.com/asm/agrFile/getHtmlFile?agrNo=1183&country=cn&branchId=0&langCode=zh-cn\" target=\"_blank\" t=\"《荣耀游戏服务用户协议》\">《荣耀游戏服务用户协议》</a></font></u>、<u><font color='#5A90D4'><a href=\"https://agreement.itsec.hihonor.com/asm/agrFile/getHtmlFile?agrNo=1184&country=cn&branchId=0&langCode=zh-cn\" target=\"_blank\" t=\"《关于荣耀游戏服务与隐私的声明》\">《关于荣耀游戏服务与隐私的声明》</a></font></u>。</p>\n" +
                    "</body>";

    /**
     * Text for channel 154, which also uses the single-tap agree path. It links only to that
     * operator's own three documents, not to the shared channel table used by most other variants.
     */
    private static final String USER_TERM_CONTENT_FIRST_YXFJH_154 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用青石科技的服务！在您使用我们的服务前，请您审慎阅读<font color='#F23232'><a href=\"https://protocol.partner-one.example/protocol?recordUuid=8d9d27f9-aff5-4598-8272-5376a0989982\" target=\"_blank\" t=\"青石科技用户协议</\">青石科技用户协议</a></font>、<font color='#F23232'><a href=\"https://protocol.partner-one.example/protocol?recordUuid=adc2d417-0701-4f28-9e43-648c91a6042d\" target=\"_blank\" t=\"青石科技个人信息保护政策\">青石科技个人信息保护政策</a></font>和<font color='#F23232'><a href=\"https://protocol.partner-one.example/protocol?recordUuid=f75bfedc-931f-4d46-906d-bd80e297c75a\" target=\"_blank\" t=\"青石科技儿童个人信息保护指引\">青石科技儿童个人信息保护指引</a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过通过联运渠道方账号登录和使用我们的手游服务，该渠道方通过我们的服务收集的个人信息适用第三方的隐私政策。</p>\n" +
                    "</body>";

    /**
     * Second page, shown in place of the first after the first agree tap on every channel except 9
     * and 154. It is the same for all channels, and only a second agree tap after it records
     * consent.
     */
    private static final String USER_TERM_CONTENT_SECOND =
            "<body> <!-- 温馨提示2-2 --> <p>在您使用<b>当前账号</b>（指您当前使用的<b>游戏分发平台或应用商店账号</b>）登录和充值时，该账号方会通过接入我们服务中的SDK或其他方式获取您的登录和充值信息、设备信息、相关系统权限（如您授权），具体可参见《<font color='#F23232'><a href=\"https://www.publisher.example/safestatic/channelprivacy.html#t2\" target=\"_blank\"><u>安卓渠道方处理个人信息列表</u></a></font>》中<b>关于该渠道方的规定</b>。 <p>如您不同意，您将无法使用<b>当前账号</b>登录游戏。</p> </body>";

    private static final String USER_TERM_CONTENT_FIRST_360_3 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用星河互娱游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#F23232'><a href=\"https://policy.publisher.example/www/contract.html\" target=\"_blank\"><u>星河互娱游戏用户协议</u></a></font>和<font color='#F23232'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>星河互娱游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过360渠道使用我们的服务，360渠道SDK所收集的您的个人信息参见<u><font color='#F23232'><a href=\"https://policy.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河互娱渠道方信息收集与分享情况表\">这里</a></font></u>，并适用<u><font color='#F23232'><a href=\"https://sqhd.u.360.cn/prod_use_agreement.html\" target=\"_blank\" t=\"360手游SDK用户协议\">360手游SDK用户协议</a></font></u>、<u><font color='#F23232'><a href=\"http://sqhd.u.360.cn/ue_plan.html\" target=\"_blank\" t=\"360手游SDK隐私政策\">隐私政策</a></font></u>。</p>\n" +
                    "</body>";

    private static final String USER_TERM_CONTENT_FIRST_4399_23 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用星河互娱游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#F23232'><a href=\"https://policy.publisher.example/www/contract.html\" target=\"_blank\"><u>星河互娱游戏用户协议</u></a></font>和<font color='#F23232'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>星河互娱游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过4399渠道使用我们的服务，4399渠道SDK所收集的您的个人信息参见<u><font color='#F23232'><a href=\"https://policy.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河互娱渠道方信息收集与分享情况表\">这里</a></font></u>，并适用<u><font color='#F23232'><a href=\"https://ptlogin.4399.com/www_resource/protocol.html\" target=\"_blank\" t=\"4399通行证用户服务协议\">4399通行证用户服务协议</a></font></u>。</p>\n" +
                    "</body>";

    private static final String USER_TERM_CONTENT_FIRST_BBS_29 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用星河互娱游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#F23232'><a href=\"https://policy.publisher.example/www/contract.html\" target=\"_blank\"><u>星河互娱游戏用户协议</u></a></font>和<font color='#F23232'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>星河互娱游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过爱奇艺渠道使用我们的服务，爱奇艺SDK所收集的您的个人信息参见<u><font color='#F23232'><a href=\"https://policy.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河互娱渠道方信息收集与分享情况表\">这里</a></font></u>，并适用<u><font color='#F23232'><a href=\"http://sale.game.iqiyi.com/news-template/?cmsId=10520191028175615700&newsId=18\" target=\"_blank\" t=\"爱奇艺游戏隐私政策\">爱奇艺游戏隐私政策</a></font></u>。</p>\n" +
                    "</body>";

    private static final String USER_TERM_CONTENT_FIRST_BILIBILI_123 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用星河互娱游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#F23232'><a href=\"https://policy.publisher.example/www/contract.html\" target=\"_blank\"><u>星河互娱游戏用户协议</u></a></font>和<font color='#F23232'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>星河互娱游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过bilibili渠道登录和使用我们的手游服务时，bilibili渠道SDK通过我们的服务所收集的个人信息可以参见<u><font color='#F23232'><a href=\"https://policy.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河互娱渠道方信息收集与分享情况表\">这里</a></font></u>，并适用bilibili<u><font color='#F23232'><a href=\"https://game.bilibili.com/yhxy/\" target=\"_blank\" t=\"哔哩哔哩游戏中心用户协议\">游戏中心用户协议</a></font></u>、<u><font color='#F23232'><a href=\"https://www.bilibili.com/blackboard/privacy-h5.html\" target=\"_blank\" t=\"哔哩哔哩隐私政策\">隐私政策</a></font></u>。</p>\n" +
                    "</body>";

    private static final String USER_TERM_CONTENT_FIRST_DOUYU_126 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用星河互娱游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#F23232'><a href=\"https://policy.publisher.example/www/contract.html\" target=\"_blank\"><u>星河互娱游戏用户协议</u></a></font>和<font color='#F23232'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>星河互娱游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过斗鱼渠道使用我们的服务，斗鱼SDK所收集的您的个人信息参见<u><font color='#F23232'><a href=\"https://policy.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河互娱渠道方信息收集与分享情况表\">这里</a></font></u>，并适用<u><font color='#F23232'><a href=\"https://www.douyu.com/cms/ptgz/202007/31/16102.shtml\" target=\"_blank\" t=\"斗鱼用户注册协议\">斗鱼用户注册协议</a></font></u>、<u><font color='#F23232'><a href=\"https://www.douyu.com/cms/ptgz/202008/06/16154.shtml\" target=\"_blank\" t=\"斗鱼隐私权协议\">斗鱼隐私权协议</a></font></u>。</p>\n" +
                    "</body>";

    private static final String USER_TERM_CONTENT_FIRST_HUYA_166 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用星河互娱游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#F23232'><a href=\"https://policy.publisher.example/www/contract.html\" target=\"_blank\"><u>星河互娱游戏用户协议</u></a></font>和<font color='#F23232'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>星河互娱游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过虎牙渠道使用我们的服务，虎牙联运SDK所收集的您的个人信息参见<u><font color='#F23232'><a href=\"https://policy.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河互娱渠道方信息收集与分享情况表\">这里</a></font></u>，并适用<u><font color='#F23232'><a href=\"https://hd.huya.com/huyaDIYzt/6811/pc/index.html#diySetTab=1\" target=\"_blank\" t=\"虎牙游戏联运SDK隐私政策\">虎牙游戏联运SDK隐私政策</a></font></u>。</p>\n" +
                    "</body>";

    private static final String USER_TERM_CONTENT_FIRST_JINLI_43 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用星河互娱游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#F23232'><a href=\"https://policy.publisher.example/www/contract.html\" target=\"_blank\"><u>星河互娱游戏用户协议</u></a></font>和<font color='#F23232'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>星河互娱游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过金立渠道使用我们的服务，金立渠道SDK所收集的您的个人信息参见<u><font color='#F23232'><a href=\"https://policy.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河互娱渠道方信息收集与分享情况表\">这里</a></font></u>，并适用金立<u><font color='#F23232'><a href=\"https://dev-game.gionee.com/help/page/id/174.html\" target=\"_blank\" t=\"金立SDK隐私政策\">隐私政策</a></font></u>。</p>\n" +
                    "</body>";

    private static final String USER_TERM_CONTENT_FIRST_KUPAI_44 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用星河互娱游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#F23232'><a href=\"https://policy.publisher.example/www/contract.html\" target=\"_blank\"><u>星河互娱游戏用户协议</u></a></font>和<font color='#F23232'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>星河互娱游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过酷派渠道使用我们的服务，酷派SDK所收集的您的个人信息参见<u><font color='#F23232'><a href=\"https://policy.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河互娱渠道方信息收集与分享情况表\">这里</a></font></u>，并适用<u><font color='#F23232'><a href=\"https://static.coolpad.com/help/coolpad_agreement.html\" target=\"_blank\" t=\"酷派用户协议\">酷派用户协议</a></font></u>、<u><font color='#F23232'><a href=\"https://static.coolpad.com/help/coolpad_privacy.html\" target=\"_blank\" t=\"酷派SDK隐私政策\">酷派隐私政策</a></font></u>。</p>\n" +
                    "</body>";

    private static final String USER_TERM_CONTENT_FIRST_OPPO_8 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用星河互娱游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#F23232'><a href=\"https://policy.publisher.example/www/contract.html\" target=\"_blank\"><u>星河互娱游戏用户协议</u></a></font>和<font color='#F23232'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>星河互娱游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过欢太渠道登录和使用我们的手游服务时，欢太渠道SDK通过我们的服务所收集的个人信息可以参见<u><font color='#F23232'><a href=\"https://policy.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河互娱渠道方信息收集与分享情况表\">这里</a></font></u>，并适用欢太<u><font color='#F23232'><a href=\"https://ie-activity-cn.heytapimage.com/ie-activity/staticActivity/kpmYVr/htmls/kpmYVr.html\" target=\"_blank\" t=\"合作游戏SDK个人信息保护政策\">合作游戏SDK个人信息保护政策</a></font></u>。</p>\n" +
                    "</body>";

    /**
     * Text for channel 153. It names a different operator and its own two agreements, and has no
     * channel-table link.
     */
    private static final String USER_TERM_CONTENT_FIRST_QUICK_153 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用远山游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#F23232'><a href=\"https://www.partner-two.example/nd.jsp?id=9#_np=102_460\" target=\"_blank\"><u>远山游戏用户协议</u></a></font>和<font color='#F23232'><a href=\"https://www.partner-two.example/nd.jsp?id=10#_np=102_460\" target=\"_blank\"><u>远山游戏隐私协议</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过通过联运渠道方账号登录和使用我们的手游服务，该渠道方通过我们的服务收集的个人信息适用第三方的隐私政策。</p>\n" +
                    "</body>";

    private static final String USER_TERM_CONTENT_FIRST_TIGER_9 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用星河互娱游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#F23232'><a href=\"https://policy.publisher.example/www/contract.html\" target=\"_blank\"><u>星河互娱游戏用户协议</u></a></font>和<font color='#F23232'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>星河互娱游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过通过联运渠道方账号登录和使用我们的手游服务，该渠道方通过我们的服务收集的个人信息可参见<u><font color='#F23232'><a href=\"https://policy.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河互娱渠道方信息收集与分享情况表\">这里</a></font></u>，并适用该第三方的隐私政策。</p>\n" +
                    "</body>";

    private static final String USER_TERM_CONTENT_FIRST_TT_78 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用星河互娱游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#F23232'><a href=\"https://policy.publisher.example/www/contract.html\" target=\"_blank\"><u>星河互娱游戏用户协议</u></a></font>和<font color='#F23232'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>星河互娱游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过TT玩加渠道使用我们的服务，TT玩加SDK所收集的您的个人信息参见<u><font color='#F23232'><a href=\"https://policy.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河互娱渠道方信息收集与分享情况表\">这里</a></font></u>，并适用<u><font color='#F23232'><a href=\"http://tg.ttwanjia.com/tt/yisi20210316.html\" target=\"_blank\" t=\"TT玩加隐私保护指引\">TT玩加隐私保护指引</a></font></u>。</p>\n" +
                    "</body>";

    private static final String USER_TERM_CONTENT_FIRST_XIAOMI_6 =
            "<body>\n" +
                    "<!-- 用户协议和个人信息保护政策-1 -->\n" +
                    "<p>欢迎使用星河互娱游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#F23232'><a href=\"https://policy.publisher.example/www/contract.html\" target=\"_blank\"><u>星河互娱游戏用户协议</u></a></font>和<font color='#F23232'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>星河互娱游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
                    "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
                    "如您通过小米渠道使用我们的服务，小米SDK所收集的您的个人信息参见<u><font color='#F23232'><a href=\"https://policy.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河互娱渠道方信息收集与分享情况表\">这里</a></font></u>，并适用<u><font color='#F23232'><a href=\"https://privacy.mi.com/xiaomigame-sdk/zh_CN/\" target=\"_blank\" t=\"小米游戏服务隐私政策\">小米游戏服务隐私政策</a></font></u>。</p>\n" +
                    "</body>";

    /**
     * Maps the sdkName read from the channel resource to a channel id stored as a decimal string.
     * openUserTerm parses the value with Integer.parseInt. A name missing from the map leaves
     * mChannelId unchanged. Each of the 16 ids here has its own case in getContentPartByChannel;
     * for example, a name mapped to "153" becomes 153 and selects
     * USER_TERM_CONTENT_FIRST_QUICK_153.
     */
    private static HashMap<String, String> CHANNEL_NAME_ID_MAP = new HashMap<>();

    static {
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_360", "3");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_小米", "6");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_老虎", "9");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_酷派", "44");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_52tt", "78");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_斗鱼", "126");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_虎牙", "166");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_哔哩哔哩", "123");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_爱奇艺", "29");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_游戏fan(聚合)", "154");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_4399", "23");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_oppo", "8");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_金立", "43");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_QuickSDK", "153");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_233乐园", "181");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_荣耀", "182");
    }

    /**
     * Receives the outcome. It is replaced on each openUserTerm call that gets past the in-memory
     * check, and the dialog handlers, saveAgree and saveDisAgree all call through this field
     * rather than a captured argument.
     */
    private IUserTermListener mUserTermListener;

    /**
     * Static in-memory consent flag. Only saveAgree sets it true. Once it is true, openUserTerm
     * calls agree straight away without reading the channel file or preferences. The dismiss
     * listener reads it to tell an agreed close from a refusal.
     */
    private static boolean mAgree = false;
    /**
     * While true, the next agree tap on a two-page channel shows USER_TERM_CONTENT_SECOND instead
     * of agreeing. openUserTerm resets it to true, and so does the exit prompt's confirm button,
     * so each new attempt starts on page one.
     */
    private boolean mNeedShowSecond = true;
    private boolean isDisagree = false;

    /**
     * Set before the dialog is dismissed by code, so the dismiss listener does not turn that
     * dismissal into a disagree callback. The listener clears it after every dismissal.
     */
    private boolean mAutoDismiss = false;
    /**
     * The current consent dialog. The exit prompt's confirm button dismisses whatever this field
     * holds, so it must refer to the dialog that is showing.
     */
    private Dialog mDialog;

    /**
     * Starts at 0, which has no case and selects the default text. It is assigned only when a
     * channel name resolves, so a later call whose lookup fails keeps the id from an earlier call.
     */
    private int mChannelId;

    /**
     * True sizes the dialog 540 dp wide and full height; false makes it full width and 540 dp
     * high. See showUserTermDialog.
     */
    private boolean mIsLandscape = true;

    /**
     * First-page HTML, chosen in getUserTerm just before the dialog is built and read by
     * initTextView.
     */
    private String mContentPart1;

    /**
     * disagree is called only from saveDisAgree, which runs when the main dialog is dismissed
     * without consent. agree is called when consent is already recorded, when the user agrees, or
     * when building the dialog throws an Exception.
     */
    public interface IUserTermListener {
        void agree();

        void disagree();
    }

    private UserTermManager() {
    }

    /**
     * Holder-class singleton: INSTANCE is created the first time getInstance touches this class,
     * and the JVM's class initialization makes that creation happen once even across threads.
     */
    private static class UserTermManagerHolder {
        private static final UserTermManager INSTANCE = new UserTermManager();
    }

    public static UserTermManager getInstance() {
        return UserTermManagerHolder.INSTANCE;
    }

    /**
     * Same as the three-argument form with isLandscape set to true.
     */
    public void openUserTerm(Activity context, IUserTermListener listener) {
        openUserTerm(context, true, listener);
    }

    /**
     * Entry point; the listener must not be null, or a RuntimeException is thrown. mIsLandscape is
     * stored before that check. The call either completes at once with agree or leaves a dialog
     * showing whose buttons produce the callback later.
     */
    public void openUserTerm(Activity context, boolean isLandscape, IUserTermListener listener) {
        mIsLandscape = isLandscape;

        if (listener == null) {
            throw new RuntimeException("IUserTermCallback can't be NULL!!!!");
        }

        // Fast path: it returns before the listener field is replaced and before any channel
        // lookup or preference read.
        if (mAgree) {
            listener.agree();
            return;
        }

        try {
            String channelName = getChannelName();
            Log.d(TAG, "channelName=" + channelName);
            // Both the sdkName and its mapped id must be non-empty. Any failure here, such as a
            // missing resource, invalid JSON or an unknown name, is logged and the flow continues
            // with the current mChannelId.
            if (!TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(CHANNEL_NAME_ID_MAP.get(channelName))) {
                mChannelId = Integer.parseInt(CHANNEL_NAME_ID_MAP.get(channelName));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } catch (Error e) {
            Log.e(TAG, e.getMessage());
        }

        Log.d(TAG, "USER_TERM_VERSION_NAME=" + USER_TERM_VERSION_NAME);

        // Every new attempt starts on the first page, even if an earlier dialog had already
        // switched to the second.
        mNeedShowSecond = true;

        // Must be set before getUserTerm, because getUserTerm and every dialog handler report
        // through this field.
        mUserTermListener = listener;

        // If reading preferences or building the dialog throws an Exception, the listener is told
        // agree so that the caller is not left waiting for a dialog that never appeared.
        try {
            getUserTerm(context);
        } catch (Exception e) {
            e.printStackTrace();
            if (mUserTermListener != null) {
                mUserTermListener.agree();
            }
            Log.e(TAG, "openUserTerm Exception:" + e.getMessage());
        } catch (Error e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * A stored agreement calls agree without showing anything. It does not set mAgree, so each
     * later openUserTerm call reads the preference again. Otherwise it picks the channel text and
     * builds the dialog.
     */
    private void getUserTerm(Context context) {
        if (isUserTermCacheAgree(context)) {
            if (mUserTermListener != null) {
                mUserTermListener.agree();
            }
        } else {
            mContentPart1 = getContentPartByChannel();
            showUserTermDialog(context);
        }
    }

    /**
     * Chooses the first-page HTML by mChannelId. Ids 0 and any id without a case get
     * USER_TERM_CONTENT_FIRST. For example, mChannelId 9 matches the LAOHU_CHANNEL_ID case and
     * returns USER_TERM_CONTENT_FIRST_TIGER_9.
     */
    private String getContentPartByChannel() {
        String content = "";
        switch (mChannelId) {
            case 3: // 360
                content = USER_TERM_CONTENT_FIRST_360_3;
                break;
            case 6: // 小米
                content = USER_TERM_CONTENT_FIRST_XIAOMI_6;
                break;
            case 43: // 金立
                content = USER_TERM_CONTENT_FIRST_JINLI_43;
                break;
            case 23: // 4399
                content = USER_TERM_CONTENT_FIRST_4399_23;
                break;
            case 29: // 爱奇艺
                content = USER_TERM_CONTENT_FIRST_BBS_29;
                break;
            case 78: // 52TT
                content = USER_TERM_CONTENT_FIRST_TT_78;
                break;
            case 8: // oppo
                content = USER_TERM_CONTENT_FIRST_OPPO_8;
                break;
            case 126: // douyu
                content = USER_TERM_CONTENT_FIRST_DOUYU_126;
                break;
            case 123: // bilibili
                content = USER_TERM_CONTENT_FIRST_BILIBILI_123;
                break;
            case 166: // huya
                content = USER_TERM_CONTENT_FIRST_HUYA_166;
                break;
            case 44: // 酷派
                content = USER_TERM_CONTENT_FIRST_KUPAI_44;
                break;
            case LAOHU_CHANNEL_ID:
                content = USER_TERM_CONTENT_FIRST_TIGER_9;
                break;
            case 153: // quick
                content = USER_TERM_CONTENT_FIRST_QUICK_153;
                break;
            case 181: // 233乐园
                content = USER_TERM_CONTENT_FIRST_233LY_181;
                break;
            case YXFJH_CHANNEL_ID:
                content = USER_TERM_CONTENT_FIRST_YXFJH_154;
                break;
            case 182: // 荣耀
                content = USER_TERM_CONTENT_FIRST_HONOR_182;
                break;
            default:
                content = USER_TERM_CONTENT_FIRST;
        }
        return content;
    }

    // 用户选择同意
    private void saveAgree(Context context) {
        // The flag is set before the caller dismisses the dialog, so the dismiss listener sees
        // mAgree true and does not report disagree. The preference is committed before the
        // listener runs.
        mAgree = true;
        isDisagree = false;

        saveUserTermCacheAgree(context);

        if (mUserTermListener != null) {
            mUserTermListener.agree();
        }
    }

    // 用户选择不同意
    private void saveDisAgree() {
        // Nothing is persisted on refusal, so the next openUserTerm call shows the dialog again.
        mAgree = false;
        isDisagree = false;

        if (mUserTermListener != null) {
            mUserTermListener.disagree();
        }
    }

    /**
     * @brief 第一次针对服务协议展示的展示框
     */
    private void showUserTermDialog(Context context) {
        try {
            // A dialog that is already showing is dismissed and rebuilt on the new context when
            // that context is a live Activity; otherwise the old dialog is kept and this call
            // returns. mAutoDismiss is set first so that dismissing the old dialog does not report
            // disagree.
            if (mDialog != null && mDialog.isShowing()) {
                mAutoDismiss = true;
                if (isActivityAlive(TAG, context)) {
                    mDialog.dismiss();
                    mDialog = null;
                } else {
                    Log.d(TAG, "showUserTermDialog dismiss context not invalid!!!");
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A Dialog needs an Activity context to show. Other contexts are rejected later by
        // isActivityAlive.
        mDialog = new Dialog(context);
        // The layout, the view ids and the animation style are all looked up by name through
        // getResId, so they must exist in the host app's resources. A missing layout makes inflate
        // throw, and a missing view id leaves a null view that fails on first use. Either
        // exception reaches openUserTerm's catch, which reports agree.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogInfo = LayoutInflater.from(context).inflate(getResId(context, "lib_tip_textview_user_term", "layout"), null);
        Button disagreeBtn = dialogInfo.findViewById(getResId(context, "lib_tip_serveTerms_disagreeButton", "id"));
        Button agreeBtn = dialogInfo.findViewById(getResId(context, "lib_tip_serveTerms_agreeButton", "id"));
        TextView textView = dialogInfo.findViewById(getResId(context, "lib_tip_textview", "id"));
        TextView titleText = dialogInfo.findViewById(getResId(context, "lib_tip_title_text", "id"));
        // Body text size is set in dp, so it scales with screen density the same way the dialog
        // width does.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleText.setText("用户协议和个人信息保护政策");

        // Fills the body from mContentPart1, which getUserTerm set just before this method ran.
        initTextView(textView);

        // The handlers capture this dialog and context, and they read mChannelId and
        // mNeedShowSecond when clicked rather than when they are attached.
        initDialogListener(agreeBtn, disagreeBtn, textView, titleText, mDialog, context);

        mDialog.setContentView(dialogInfo);
        // Only outside taps are blocked. The dialog stays cancelable, so the back key still closes
        // it, and that close goes through the dismiss listener below and becomes disagree.
        mDialog.setCanceledOnTouchOutside(false);
        // 对话框关闭且未同意时视为不同意
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Three cases: after saveAgree, mAgree is true and nothing is reported. After the
                // exit prompt's confirm, both flags are false and disagree is sent. When a showing
                // dialog is being replaced, mAutoDismiss is true and nothing is sent.
                if (!mAgree) {
                    if (!mAutoDismiss) {
                        saveDisAgree();
                    }
                }
                // Cleared on every dismissal so the next close is judged on its own.
                mAutoDismiss = false;
            }
        });

        // If the context is not a live Activity, the method returns before sizing the window, and
        // the listener gets no callback from this call.
        if (isActivityAlive(TAG, context)) {
            mDialog.show();
        } else {
            Log.d(TAG, "showUserTermDialog show context not invalid!!!");
            return;
        }

        // The window's current attributes are copied first, so only the size below changes and the
        // theme's other settings stay in place.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = mDialog.getWindow();
        if (window != null) {
            params.copyFrom(window.getAttributes());
            if(mIsLandscape) {
                // For example, at density 2.0, 540 dp gives 2.0 * 540 + 0.5 = 1080.5, which
                // truncates to 1080 px.
                params.width = getPixelByDIP(context, 540);
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
            else {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = getPixelByDIP(context, 540);
            }
            window.setAttributes(params);
            // Requests a fullscreen window, so the status bar is hidden while the dialog shows.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setWindowAnimations(getResId(context, "LibTipDialog_EnterAnimationDialog", "style"));
        }
    }

    /**
     * loadRequestData leaves the text unchanged when mContentPart1 is empty.
     * getContentPartByChannel always returns one of the non-empty constants, though.
     */
    private void initTextView(TextView textView) {
        loadRequestData(textView, mContentPart1);
    }

    /**
     * Attaches the agree and disagree handlers. Agree works through the page state in
     * mNeedShowSecond, while disagree always goes through the exit prompt rather than refusing
     * directly.
     */
    private void initDialogListener(final View agreeBtn, final View disagreeBtn, final TextView textView, final TextView titleText, final Dialog dialog, final Context context) {
        agreeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d(TAG, "agreeBtn mChannelId=" + mChannelId + ", mNeedShowSecond=" + mNeedShowSecond);
                if (mChannelId == LAOHU_CHANNEL_ID || mChannelId == YXFJH_CHANNEL_ID) {
                    // Agreement is saved and the dialog closed only while the Activity is alive.
                    // Otherwise the click is ignored.
                    if (isActivityAlive(TAG, context)) {
                        saveAgree(context);
                        dialog.dismiss();
                    } else {
                        Log.d(TAG, "initDialogListener agreeBtn context not invalid!!!");
                    }
                } else {
                    // Two-page flow: the first tap swaps the title and body to the second page and
                    // clears the flag. Only the next tap records consent and closes the dialog. If
                    // the Activity is finishing by then, nothing is saved and the second page
                    // stays.
                    if (mNeedShowSecond) {
                        titleText.setText("个人信息共享提示");
                        loadRequestData(textView, USER_TERM_CONTENT_SECOND);
                        mNeedShowSecond = false;
                    } else {
                        if (isActivityAlive(TAG, context)) {
                            saveAgree(context);
                            dialog.dismiss();
                        } else {
                            Log.d(TAG, "initDialogListener disagreeBtn context not invalid!!!");
                            return;
                        }
                    }
                }
            }

        });

        disagreeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d(TAG, "disagreeBtn mChannelId=" + mChannelId);
                // context is the Activity the main dialog was built with.
                showExitDialog(context);
            }
        });

    }

    /**
     * Builds a confirmation prompt in code. Confirming closes the prompt, resets the page state
     * and dismisses mDialog; because mAgree is still false, the dismiss listener then reports
     * disagree. The other button only closes the prompt and leaves the main dialog on whatever
     * page it was showing. It relies on mDialog having been created by showUserTermDialog.
     */
    public void showExitDialog(Context context) {
        // Uses white link colour, unlike the red or blue links in the main dialog texts.
        String ptOneUserTerm = "<body> 我们尊重并保护用户个人信息，并将按照<font color='#FFFFFF'><a href=\"https://policy.publisher.example/www/privacy.html\" target=\"_blank\"><u>《星河互娱游戏个人信息保护政策》</u></a></font>处理您的个人信息。如您不同意该政策，很遗憾我们将无法为您提供服务。</body>";
        TextView messageView = new TextView(context);
        messageView.setText(Html.fromHtml(ptOneUserTerm));
        // LinkMovementMethod makes the policy anchor tappable. Without it, Html.fromHtml only
        // renders the link as styled text.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        // These padding values are raw pixels, not dp, so the spacing looks smaller on denser
        // screens.
        messageView.setPadding(20, 0, 20, 20);

        TextView title= new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setGravity(Gravity.CENTER);
        title.setText("温馨提示");

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setView(messageView)
                .setPositiveButton("退出APP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Resets the page state before the dismissal, so a later dialog for this
                        // flow starts from the first page.
                        mNeedShowSecond = true;
                        // This dismissal of the main dialog is what produces the disagree
                        // callback.
                        mDialog.dismiss();
                    }
                })
                .setNegativeButton("再次查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Null or empty info leaves the TextView unchanged. Otherwise the HTML replaces the current
     * text, which is how the second page overwrites the first in the same view.
     */
    private void loadRequestData(TextView tv, String info) {
        if (!TextUtils.isEmpty(info)) {
            tv.setText(Html.fromHtml(info));
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * @brief Json转换成java对象
     * @param json
     * @param type
     * @return
     */
    private <T> T fromJson(String json, Type type) {
        T t = null;
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            t = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * True only for a non-null Activity that is not finishing. Application or Service contexts
     * return false, which blocks showing and dismissing the dialogs as well as recording consent.
     */
    private boolean isActivityAlive(String tag, Context context) {
        boolean isAlive = false;
        if (null != context) {
            if (context instanceof Activity) {
                Activity activity = (Activity)context;
                if (!activity.isFinishing()) {
                    isAlive = true;
                }
                else {
                    Log.d(tag, "isActivityAlive " + context.getClass().getName() + " is finishing!!!");
                }
            }
            else {
                Log.d(tag, "isActivityAlive " + context.getClass().getName() + " is Not Activity!!!");
            }
        }
        else {
            Log.d(tag, "isActivityAlive context is NULL!!!");
        }
        return isAlive;
    }

    /**
     * A null context counts as not agreed, which sends getUserTerm to the dialog path. The
     * application context is used, so the same preferences file is read whichever Activity is
     * passed.
     */
    private boolean isUserTermCacheAgree(Context context) {
        if (context == null) {
            Log.d(TAG, "isUserTermCacheAgree context null!");
            return false;
        }

        Log.d(TAG, "isUserTermCacheAgree");
        boolean isLocalAgree = false;
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(USER_TERM_CACHE_FILE, Context.MODE_PRIVATE);
        if (sp != null) {
            isLocalAgree = sp.getBoolean(USER_TERM_CACHE_KEY, false);
            Log.d(TAG, "isUserTermCacheAgree isLocalAgree=" + isLocalAgree);
        }
        else {
            Log.d(TAG, "isUserTermCacheAgree sharedPreferences null.");
        }
        return isLocalAgree;
    }

    /**
     * commit writes synchronously, so the agreement is already stored when saveAgree calls the
     * listener. A null context skips the write but still lets saveAgree report agree.
     */
    private void saveUserTermCacheAgree(Context context) {
        if (context == null) {
            Log.d(TAG, "saveUserTermCacheAgree context null!");
            return;
        }

        Log.d(TAG, "saveUserTermCacheAgree");
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(USER_TERM_CACHE_FILE, Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putBoolean(USER_TERM_CACHE_KEY, true).commit();
            Log.d(TAG, "saveUserTermCacheAgree isLocalAgree=true");
        }
    }

    /**
     * Returns the sdkName field of the channel resource, or null when the file is empty, cannot be
     * parsed or has no sdkName. A file holding {"sdkName": "X"} returns X, which openUserTerm then
     * looks up in CHANNEL_NAME_ID_MAP.
     */
    private String getChannelName() {
        String channelJson = readChannelFile();
        if(TextUtils.isEmpty(channelJson)) {
            Log.d(TAG, "oneChannel");
        }
        try {
            if (!TextUtils.isEmpty(channelJson)) {
                // The anonymous TypeToken subclass captures OneChannelTxt as a reflective Type for
                // Gson.
                OneChannelTxt channelTxt = fromJson(channelJson, new TypeToken<OneChannelTxt>(){}.getType());
                if (null != channelTxt) {
                    return channelTxt.getSdkName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the whole classpath resource, adding "\n" after each line. If the resource is absent,
     * getResourceAsStream returns null and the InputStreamReader constructor throws. The exception
     * is caught, and the method returns an empty string. A read error partway through returns only
     * the lines read so far.
     */
    private String readChannelFile() {
        StringBuilder sb = new StringBuilder();
        InputStream inputStream = UserTermManager.class.getResourceAsStream("/wpsdk/sdk/ver_onesdk_channel.txt");
        String line;
        try {
            InputStreamReader in = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(in);
            while((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            // 关闭流
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Gson target for the channel resource. Only sdkName is read by this class.
     */
    @SuppressWarnings("unused")
    public static class OneChannelTxt {
        @Expose
        @SerializedName("sdkName")
        private String sdkName;

        public String getSdkName() {
            return sdkName;
        }

        public void setSdkName(String sdkName) {
            this.sdkName = sdkName;
        }
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the app's package,
     * and callers pass that 0 straight to inflate, findViewById or setWindowAnimations.
     */
    private static int getResId(Context context, String name, String type) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        
        return resources.getIdentifier(name, type, packageName);
    }

    /**
     * Converts dp to pixels by scaling with display density, then adds 0.5 so the int cast rounds
     * to the nearest pixel instead of always down.
     */
    private int getPixelByDIP(Context context, int value) {
        return (int)(context.getResources().getDisplayMetrics().density * value + 0.5f);
    }
}
