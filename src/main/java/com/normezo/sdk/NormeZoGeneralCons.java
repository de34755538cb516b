package com.normezo.sdk;

/**
 * Declares no members, so implementing it adds no constants or methods.
 */
public interface NormeZoGeneralCons {
}
