/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (old WeChat SDK, not on any registry): only the
 * type, which the app declares a field of and never uses (WeChat login goes through UMeng).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
