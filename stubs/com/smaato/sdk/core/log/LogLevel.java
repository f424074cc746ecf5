// Stand-in for the Smaato SDK.
package com.smaato.sdk.core.log;

public enum LogLevel {
    DEBUG, INFO, WARNING, ERROR
}
