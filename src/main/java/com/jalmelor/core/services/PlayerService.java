/*
 * Stores the plugin reference given at construction and defines no methods.
 */
package com.jalmelor.core.services;

import com.jalmelor.core.JalmeLor;

public class PlayerService {
    
    private final JalmeLor plugin;

    public PlayerService(JalmeLor plugin) {
        this.plugin = plugin;
    }
}
