/* Stand-in for the egame manager: no egame server is reached, so the pay channel is 0 until set. */
package cn.play.egamemanager;

public class GameManager {
	private static final GameManager instance = new GameManager();
	public final GameConfig gameConfig = new GameConfig();

	public static GameManager getInstance() {
		return instance;
	}

	public static class GameConfig {
		private int payChannel = 0;

		/** The channel the egame server set: 1 sends China Mobile pay through egame. */
		public int getPayChannel() {
			return payChannel;
		}

		public void setPayChannel(int payChannel) {
			this.payChannel = payChannel;
		}
	}
}
