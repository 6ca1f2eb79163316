/*
 * Empty interface serving as the endpoint type for PayApi's Retrofit service.
 */
package com.lorrelix.pay.sdk.publish.api;

interface PayApiEndpoint {
}
