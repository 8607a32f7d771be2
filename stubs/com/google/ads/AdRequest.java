// Stand-in for the ads SDK's AdRequest (ad services are not rebuilt here).
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST
	}
}
