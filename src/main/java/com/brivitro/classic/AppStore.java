/*
 * Lists three app stores, each with a fixed numeric code.
 */
package com.brivitro.classic;

public enum AppStore {
	GOOGLE_PLAY(0), AMAZON_APP_STORE(1), SAMSUNG_APP_STORE(2);
	
	private final int code;

	AppStore(int code) {
		this.code = code;
	}
	
	/**
	 * Returns the first store whose code is 0; with the codes as declared, that is GOOGLE_PLAY.
	 */
	public static AppStore current() {
		return GOOGLE_PLAY.code == 0 ? GOOGLE_PLAY 
			: (AMAZON_APP_STORE.code == 0 ? AMAZON_APP_STORE
			: (SAMSUNG_APP_STORE.code == 0 ? SAMSUNG_APP_STORE : GOOGLE_PLAY));
	}
}
