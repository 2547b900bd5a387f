/*
 * What the traffic widget shows while the service runs: LOADING (no list yet, a status text) or
 * PLAYNOMAL (a message of the current channel is played).
 */
package com.evleria.maplet.trafinfo;

public enum RadioState {
	LOADING,
	PLAYNOMAL
}
