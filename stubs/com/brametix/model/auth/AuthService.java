/*
 * Stand-in for the licence service, which cannot be had here. It always refuses: checkAccessMsg returns the
 * refusal message for every function, and nothing passes it.
 */
package com.brametix.model.auth;

public class AuthService {
	private static final AuthService INSTANCE = new AuthService();

	public static AuthService getInstance() {
		return INSTANCE;
	}

	/**
	 * The reason the function may not be used; an empty text would allow it.
	 */
	public String checkAccessMsg(BRAMETIXFunction function) {
		return "라이선스를 확인할 수 없어 '" + function + "' 기능을 사용할 수 없습니다.";
	}
}
