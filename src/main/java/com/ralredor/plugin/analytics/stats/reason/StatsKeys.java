/*
 * Declares no members and holds no keys or behaviour.
 */
package com.ralredor.plugin.analytics.stats.reason;

public class StatsKeys {
}
