/*
 * Holds a single public, mutable static base URL that ends in a query separator.
 */
package com.belrilix.raltafen.config;

public class AdapterConfig {

    public static String adapterUrl = "http://203.0.113.10:31634/MIS-Adapter/openJqAdapter.action?";

}
