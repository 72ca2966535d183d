package com.tortatix.push.base.service;

import android.content.Context;

import com.tortatix.push.base.exception.PushClientInitException;

/** A check the agent runs before a client registers. */
public interface ClientService {
    void check(Context context) throws PushClientInitException;
}
