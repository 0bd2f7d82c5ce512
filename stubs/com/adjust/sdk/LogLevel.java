// Stand-in for the Adjust SDK's LogLevel (com.adjust.sdk, not served).
package com.adjust.sdk;

public enum LogLevel {
	ERROR
}
