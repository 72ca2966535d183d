/*
 * Keeps one process-wide agent holding the latest push client and a list of checks. checkClient
 * stores the client, then runs the checks in list order. The first check that throws stops the
 * rest and reports its code; otherwise the callback gets a PushClientInfo, which is then passed to
 * register. getPushClient throws until checkClient has run at least once.
 */
package com.tortatix.push.base;

import android.content.Context;

import com.tortatix.push.base.exception.PushClientInitException;
import com.tortatix.push.base.service.ClientService;

import java.util.ArrayList;
import java.util.List;

/** Fronts the chosen push client: checks it with the client services, then makes it register. */
public class SupportPushClientAgent {

    private static final SupportPushClientAgent instance = new SupportPushClientAgent();

    private final List<ClientService> clientServices = new ArrayList<>();

    private ISupportPushClient pushClient;

    public static SupportPushClientAgent getInstance() {
        return instance;
    }

    public ISupportPushClient getPushClient() throws PushClientInitException {
        if (pushClient == null) {
            // Error code 10001 means checkClient has never stored a client.
            throw new PushClientInitException(10001, "no push client has been checked");
        }
        return pushClient;
    }

    public void clearClientServices() {
        clientServices.clear();
    }

    public void setClientServices(List<ClientService> services) {
        // Adds to the list instead of replacing it; without clearClientServices first, the same
        // checks can run twice.
        clientServices.addAll(services);
    }

    /** Keeps the client, runs every service's check and hands on the client to register. */
    public void checkClient(Context context, ISupportPushClient client, ResultCallback callback) {
        // The client is stored before the checks, so getPushClient returns it even when a check
        // fails.
        pushClient = client;
        try {
            for (ClientService service : clientServices) {
                service.check(context);
            }
        } catch (PushClientInitException e) {
            callback.onFailed(e.getErrorCode(), e.getMessage());
            return;
        }
        callback.onSuccess(new PushClientInfo(context, client));
    }

    public void register(PushClientInfo clientInfo) throws PushClientInitException {
        clientInfo.getClient().register(clientInfo.getContext());
    }

    public interface ResultCallback {
        void onFailed(int errorCode, String errorMsg);

        void onSuccess(PushClientInfo clientInfo);
    }
}
