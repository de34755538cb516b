/*
 * Client whose request path suffix is /ResendAuth, adding nothing else.
 */
package com.brirebex.salienteyecommon;

public final class ResendAuthClient extends SEClient {
    @Override
    public final String getSuffix() {
        return "/ResendAuth";
    }
}
