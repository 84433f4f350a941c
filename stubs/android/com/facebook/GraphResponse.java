/*
 * Stand-in for Facebook's GraphResponse: the profile itself is handed on beside it.
 */
package com.facebook;

public class GraphResponse {
}
