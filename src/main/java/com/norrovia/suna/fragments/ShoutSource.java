/*
 * Names the three shout feeds; each selects a different list URL.
 */
package com.norrovia.suna.fragments;

public enum ShoutSource {
	COUNTRY, MILITARY, FRIENDS
}
