/*
 * Calls the AndToUnity bridge methods and reads back what UnityPlayer recorded as game object,
 * method name and payload triples, checking the Unity-side method names and the JSON built from
 * the arguments. The recorded list is cleared before each test so counts start from zero.
 */
package com.brimemex.secret.one;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndToUnityTest {

    @Before
    public void clearInbox() {
        UnityPlayer.clearReceivedMessages();
    }

    @Test
    public void eventsReachSdkObjectInOrderUnderTheirUnityNames() {
        // Arguments map positionally to userId, token, ChannelId, ChannelName, MainChannelId,
        // SubChannelId, BIName and UUID; the numeric ones stay JSON numbers.
        AndToUnity.onLoginSucceed("u1", "tk", 3, "360", 1, 2, "bi", "uuid-1");
        AndToUnity.onPaySucceed("order-7");
        AndToUnity.onLogoutSucceed();
        AndToUnity.OnGetCertifyInfo(2);
        // The code is sent as the string "5", not as a number.
        AndToUnity.OnCertifyIntent(5, "true");
        AndToUnity.OnKey("back");
        // Both outcomes use the same Unity method and differ only in the result field; the failure
        // text goes into value.
        AndToUnity.OnGetUserRoleInfoListFinish("success", "[]");
        AndToUnity.OnGetUserRoleInfoListFail("timeout");

        List<String[]> got = UnityPlayer.receivedMessages();
        assertEquals(8, got.size());
        assertArrayEquals(new String[]{"SdkObject", "onLoginSucceed",
                "{\"userId\":\"u1\",\"token\":\"tk\",\"ChannelId\":3,\"ChannelName\":\"360\",\"MainChannelId\":1,"
                        + "\"SubChannelId\":2,\"BIName\":\"bi\",\"UUID\":\"uuid-1\"}"}, got.get(0));
        assertArrayEquals(new String[]{"SdkObject", "onPaySucceed", "order-7"}, got.get(1));
        assertArrayEquals(new String[]{"SdkObject", "onLogoutSucceed", ""}, got.get(2));
        assertArrayEquals(new String[]{"SdkObject", "getCertifyInfo", "2"}, got.get(3));
        assertArrayEquals(new String[]{"SdkObject", "OnCertifyIntent", "{\"code\":\"5\",\"isLogin\":\"true\"}"}, got.get(4));
        assertArrayEquals(new String[]{"SdkObject", "OnKeyEvent", "back"}, got.get(5));
        assertArrayEquals(new String[]{"SdkObject", "onGetUserRoleInfoListResult",
                "{\"result\":\"success\",\"value\":\"[]\"}"}, got.get(6));
        assertArrayEquals(new String[]{"SdkObject", "onGetUserRoleInfoListResult",
                "{\"result\":\"fail\",\"value\":\"timeout\"}"}, got.get(7));
    }

    @Test
    public void fatigueResultSendsNullTextsAsStringsAndNoResultSendsNothing() {
        // A null info object sends no message at all, which is why only one message is recorded.
        AndToUnity.fobidGame(null, "app-1");
        // A null bannedReason is written as the string "null", and the second argument lands in
        // isCallback.
        AndToUnity.fobidGame(new FatigueManageBaseInfo(1, 2, 1, null, "rest", 3600L, 17), "app-1");

        List<String[]> got = UnityPlayer.receivedMessages();
        assertEquals(1, got.size());
        assertArrayEquals(new String[]{"SdkObject", "fobidGame",
                "{\"status\":1,\"bannedType\":2,\"realUser\":1,\"bannedReason\":\"null\",\"breakNotice\":\"rest\","
                        + "\"dayOnlineDuration\":3600,\"age\":17,\"isCallback\":\"app-1\"}"}, got.get(0));
    }
}
