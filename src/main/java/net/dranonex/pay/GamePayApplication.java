package net.dranonex.pay;

/** The application hooks of this build's pay channels: none of their SDKs needs more. */
public class GamePayApplication extends net.dranonex.game.GamePayApplication {
}
