/*
 * Keeps a reference to the plug-in and defines no operations.
 */
package com.jalmelor.core.linking;

import com.jalmelor.core.JalmeLor;

public class AccountLinkManager {

    private final JalmeLor plugin;

    public AccountLinkManager(JalmeLor plugin) {
        this.plugin = plugin;
    }
}
