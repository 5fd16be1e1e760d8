package com.belberen.hdkt;

import android.app.Activity;
import android.os.Bundle;

import socket.SocketComm;

/**
 * The app's start: keeps its instance for getInstance() and starts the socket layer that the
 * screens send through.
 */
public class LaunchActivity extends Activity {
	private static LaunchActivity instance;
	public SocketComm socketComm;

	public static LaunchActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		socketComm = new SocketComm(this);
		socketComm.StartSocket();
	}
}
