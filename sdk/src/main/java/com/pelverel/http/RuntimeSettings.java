/*
 * Holds a single shared instance whose public flag any code may change; getInstance always returns
 * that same object.
 */
package com.pelverel.http;

/**
 * Settings a game may change while the SDK runs.
 */
public class RuntimeSettings {
    private static final RuntimeSettings instance = new RuntimeSettings();

    /**
     * Read on every request: true installs PlatformTrust, which checks certificates and host names
     * with the platform's trust.
     */
    public boolean ignoreSslErrors;

    public static RuntimeSettings getInstance() {
        return instance;
    }
}
