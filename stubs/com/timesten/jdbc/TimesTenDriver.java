/*
 * Stand-in for the TimesTen JDBC driver class, which the tool loads by name; TimesTen cannot
 * be had here. Connections to a node come from TimesTenDataSource.
 */
package com.timesten.jdbc;

public class TimesTenDriver {
}
