package com.tellanix.api.event;

/**
 * Ordered list of the recent counts of a dot (RF.lastCount).
 */
public class CountInfo {
}
