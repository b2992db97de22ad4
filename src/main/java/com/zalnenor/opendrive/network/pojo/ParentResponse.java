package com.zalnenor.opendrive.network.pojo;

/**
 * Common base for response bodies such as AccountListingResponse. It declares no members.
 */
public class ParentResponse {
}
