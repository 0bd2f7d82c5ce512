// Stand-in for the Vungle SDK's AdConfig (com.vungle.warren, not served).
package com.vungle.warren;

public class AdConfig {
}
