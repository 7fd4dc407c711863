/*
 * Stand-in, with AuthService, for the licence service: the functions that need a licence.
 */
package com.brametix.model.auth;

public enum BRAMETIXFunction {
	VideoMerge
}
