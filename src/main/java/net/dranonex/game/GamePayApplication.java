package net.dranonex.game;

/** The pay channels' hooks into the application's start. */
public class GamePayApplication {
	public void onApplicationCreate() {
	}

	public void onApplicationAttachBaseContext() {
	}
}
