// Stand-in for the ads SDK's Ad (ad services are not rebuilt here): what a listener is told about.
package com.google.ads;

public interface Ad {
}
