/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.lorrelix.pay.sdk.publish.api.model;

public class StatAddRoleReq {

}
