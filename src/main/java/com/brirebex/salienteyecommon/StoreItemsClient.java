/*
 * Client whose request path suffix is /StoreItems, with no further behaviour.
 */
package com.brirebex.salienteyecommon;

public final class StoreItemsClient extends SEClient {
    @Override
    public final String getSuffix() {
        return "/StoreItems";
    }
}
