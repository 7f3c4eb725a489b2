package com.bravatix.superear.earbooster.extras;

 public interface StateListener {

		/**
		 * Callback reporting the new active flag, with saveAudioState passed alongside it.
		 */
		public void onStateChanged (boolean active, boolean saveAudioState);
}
