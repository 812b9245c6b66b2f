package com.lorredex.push;

/**
 * Commands the connection service listens for on the event bus; none is defined yet.
 */
public enum ServiceCommand {
}
