/*
 * An empty type with no fields or methods; it carries no data.
 */
package com.zalnenor.opendrive.network.pojo.session;

public class AuthyLoginResponse {
}
