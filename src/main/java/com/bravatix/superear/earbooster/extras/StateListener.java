package com.bravatix.superear.earbooster.extras;

 public interface StateListener {

		/**
		 * Callback reporting whether the audio is running and whether it is amplified.
		 */
		public void onStateChanged (boolean isRunning, boolean isAmplifying);
}
