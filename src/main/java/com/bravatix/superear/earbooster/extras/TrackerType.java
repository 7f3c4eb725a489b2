/*
 * Keys for App.getTracker's cache; ECOMMERCE_TRACKER reuses the global tracker configuration.
 */
package com.bravatix.superear.earbooster.extras;

public enum TrackerType 
{
	APP_TRACKER,
	GLOBAL_TRACKER, 
	ECOMMERCE_TRACKER
}
