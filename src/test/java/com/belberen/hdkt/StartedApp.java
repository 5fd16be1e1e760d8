package com.belberen.hdkt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import entitys.ClassInfo;
import entitys.EventBusMessage;

import helper.Constant;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import socket.DataTypeEnum;
import socket.SocThread;

/**
 * Starts the app as its manifest does (pub.App, then LaunchActivity), gathers what it posts on
 * EventBus, and stops its socket thread afterwards so that no test's connection outlives it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp {
    public final List<EventBusMessage> events = new CopyOnWriteArrayList<>();
    public LaunchActivity app;
    public SocThread socThread;

    @Subscribe
    public void onEvent(EventBusMessage message) {
        events.add(message);
    }

    @Before
    public void startApp() {
        ReflectionHelpers.setStaticField(Constant.class, "toast", null);
        EventBus.getDefault().register(this);
        app = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        socThread = ReflectionHelpers.getField(app.socketComm, "socketThread");
    }

    @After
    public void stopApp() {
        EventBus.getDefault().unregister(this);
        app.socketComm.StopSocket();
        EventBus.getDefault().unregister(socThread);
    }

    /** Runs the main looper until the condition holds, for 15 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The class that the teacher holds on 127.0.0.1:port. */
    public static ClassInfo classAt(int port) {
        ClassInfo info = new ClassInfo();
        info.setIp("127.0.0.1");
        info.setPort(port);
        return info;
    }

    public boolean posted(DataTypeEnum type, String text) {
        return events.stream().anyMatch(e -> e.getType() == type.value() && e.getStrData().equals(text));
    }

    public void awaitEvent(DataTypeEnum type, String text) throws InterruptedException {
        waitFor(() -> posted(type, text));
    }
}
