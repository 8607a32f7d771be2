// Stand-in for the ads SDK's AdSize (ad services are not rebuilt here): a banner's size in dp.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_BANNER = new AdSize(468, 60);

	final int nWidth;
	final int nHeight;

	private AdSize(int nWidth, int nHeight) {
		this.nWidth = nWidth;
		this.nHeight = nHeight;
	}
}
