/*
 * Checks that starting the app makes LaunchActivity and App reachable through getInstance and
 * leaves both socket threads running. It also checks that posting a ClassInfo on EventBus makes
 * the app connect over TCP and report MESSAGE_CONNECT_OK.
 */
package com.belberen.hdkt;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pub.App;
import socket.DataTypeEnum;

public class LaunchActivityTest extends StartedApp {
    @Test
    public void startsWithItsSocketLayerRunning() throws Exception {
        assertSame(app, LaunchActivity.getInstance());
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertTrue(socThread.isAlive());
        assertTrue(((Thread) ReflectionHelpers.getField(app.socketComm, "udpsocketThread")).isAlive());
        // A loopback listener on a free port, with a backlog of one, acts as the teacher. Its 15 s
        // timeout keeps accept from hanging the test.
        try (ServerSocket teacher = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            teacher.setSoTimeout(15000);
            EventBus.getDefault().post(classAt(teacher.getLocalPort()));
            try (Socket client = teacher.accept()) {
                awaitEvent(DataTypeEnum.MESSAGE_CONNECT_OK, "");
            }
        }
    }
}
